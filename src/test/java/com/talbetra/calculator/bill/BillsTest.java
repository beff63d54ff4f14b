/*
 * Tests the bill history, the bill view, sharing and BillDatabase together under Robolectric,
 * using the real database and the app's shared preferences. seed stores three bills that come back
 * with ids 1, 2 and 3. history opens the history screen, optionally for one customer. rows lays
 * out a RecyclerView and flattens each row's texts into one string, so whole rows compare as
 * strings. The tests cover search, the five sort options, swipe to delete and edit, one bill's
 * totals, sharing with its permission step and free-share limit, and the round trip of cloud
 * invoices.
 */
package com.talbetra.calculator.bill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.MainActivity;
import com.talbetra.calculator.R;
import database.BillDatabase;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import models.BillRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    Application app = RuntimeEnvironment.getApplication();
    BillDatabase db = new BillDatabase(app);
    /**
     * This is the same preferences file the app reads. setUp sets the currency to "$" so every
     * amount prints with that prefix.
     */
    SharedPreferences prefs = app.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0);

    @Before
    public void setUp() {
        prefs.edit().putString("currency", "$").commit();
    }

    /** Bob 30 (#1), Alice 500 (#2), then Bob 189 with 10% discount, 5% tax, cash 200 (#3). */
    void seed() {
        db.saveBill(new BillRecord(0, "Bob", "01/01/2024", 0, 30, 0, 0, 0, 0), new ArrayList<>());
        db.saveBill(new BillRecord(0, "Alice", "02/01/2024", 0, 500, 0, 0, 0, 0), new ArrayList<>());
        // Bill #3 has items of 100 each, so its subtotal is 200. The 10% discount leaves 180, 5%
        // tax brings it to 189, and 200 received leaves 11 change.
        db.saveBill(new BillRecord(0, "Bob", "03/01/2024", 0, 189, 10, 5, 1, 200), List.of(
                new ItemsListItem(0, 4, "Rice", 1, 2, 50), new ItemsListItem(0, 5, "Eggs", 7, 1, 100)));
    }

    BillHistoryActivity history(String customer) {
        Intent i = new Intent(app, BillHistoryActivity.class);
        // A null customer leaves the extra out, so the activity shows every bill and its search
        // field.
        if (customer != null) i.putExtra("customer_name", customer);
        return Robolectric.buildActivity(BillHistoryActivity.class, i).setup().get();
    }

    /** Each row's texts joined by "|", in adapter order. */
    static List<String> rows(RecyclerView rv) {
        // Idling and then measuring and laying out by hand make the RecyclerView create row views.
        // Without this step, findViewByPosition would find no views.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(0, 0);
        // The 1000×2000 bounds leave room for every row here, since only positions that were laid
        // out have views.
        rv.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            ViewGroup row = (ViewGroup) rv.getLayoutManager().findViewByPosition(p);
            rows.add(texts(row));
        }
        return rows;
    }

    static String texts(View v) {
        // Each TextView adds its text plus "|", so even an empty text keeps its slot. Walking the
        // tree depth-first keeps the fields in layout order.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup g) for (int c = 0; c < g.getChildCount(); c++) s += texts(g.getChildAt(c));
        return s;
    }

    static String number(String row) {
        // The text before the first "|" is the row's bill number, for example "#2".
        return row.substring(0, row.indexOf('|'));
    }

    @Test
    public void historyListsSearchesAndSorts() {
        seed();
        BillHistoryActivity a = history(null);
        RecyclerView rv = a.findViewById(R.id.bill_history_list);
        assertEquals(List.of("#1|Bob|01/01/2024|$30.00|", "#2|Alice|02/01/2024|$500.00|",
                "#3|Bob|03/01/2024|$189.00|"), rows(rv));

        EditText search = a.findViewById(R.id.bill_history_search_field);
        // Search matches inside names regardless of case: "LI" finds Alice only.
        search.setText("LI");
        assertEquals(List.of("#2|Alice|02/01/2024|$500.00|"), rows(rv));
        search.setText("");
        assertEquals(3, rows(rv).size());

        // The seeded data makes each expected order distinct. "#2#1#3" puts Alice before both
        // Bobs, and "#1#3#2" and "#2#3#1" follow the amounts 30, 189 and 500 upward and downward.
        String[] expected = {"#2#1#3", "#3#2#1", "#1#2#3", "#1#3#2", "#2#3#1"};
        for (int mode = 0; mode < 5; mode++) {
            shadowOf(a).clickMenuItem(R.id.item_menu_sort);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Clicking an entry in the dialog's list selects that sort option, and the dialog is
            // expected to close afterwards.
            dialog.getListView().performItemClick(null, mode, mode);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(expected[mode], String.join("", rows(rv).stream().map(BillsTest::number).toList()));
        }
    }

    @Test
    public void swipeLeftDeletesAndSwipeRightEdits() {
        seed();
        BillHistoryActivity a = history(null);
        RecyclerView rv = a.findViewById(R.id.bill_history_list);
        rows(rv);
        ((EditText) a.findViewById(R.id.bill_history_search_field)).setText("Bob");
        // After filtering to Bob, adapter position 1 is bill #3, so the left swipe below deletes
        // it.
        rows(rv);
        BillItemTouchCallback callback = new BillItemTouchCallback(a, a);
        callback.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(List.of("#1"), rows(rv).stream().map(BillsTest::number).toList());

        // A fresh activity reads the database again. This shows #3 and its items were removed, not
        // just hidden from the list.
        a = history(null);
        rv = a.findViewById(R.id.bill_history_list);
        assertEquals(List.of("#1", "#2"), rows(rv).stream().map(BillsTest::number).toList());
        assertTrue(db.getItems(3, false).isEmpty());

        // Position 1 is now bill #2. The right swipe opens it in MainActivity through bill_id and
        // deletes nothing.
        new BillItemTouchCallback(a, a).onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("bill_id", 0));
        assertEquals(2, db.getBillsForCustomer("").size());
    }

    @Test
    public void oneCustomersBillsAndEmptyView() {
        // This runs before seed, so the empty database shows the empty view.
        assertEquals(View.VISIBLE, history(null).findViewById(R.id.empty_view_bill_history).getVisibility());
        seed();
        BillHistoryActivity a = history("Bob");
        // Opening the history for one customer hides the search field and lists only that
        // customer's bills, #1 and #3.
        assertEquals(View.GONE, a.findViewById(R.id.bill_history_search).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.empty_view_bill_history).getVisibility());
        assertEquals(List.of("#1", "#3"),
                rows(a.findViewById(R.id.bill_history_list)).stream().map(BillsTest::number).toList());
    }

    /** Seeds, opens the history and taps the third bill, as a person would. */
    BillViewActivity openBillView() {
        seed();
        BillHistoryActivity h = history(null);
        RecyclerView rv = h.findViewById(R.id.bill_history_list);
        rows(rv);
        // In the default order, position 2 is bill #3, the bill with items, discount, tax and
        // cash.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The intent started by the click is reused to build the bill view, so it opens with
        // whatever extras the history screen set.
        return Robolectric.buildActivity(BillViewActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
    }

    @Test
    public void billViewShowsTotalsAndItems() {
        BillViewActivity v = openBillView();
        int[] ids = {R.id.bill_view_date_field, R.id.bill_view_subtotal_field, R.id.bill_view_discount_label,
                R.id.bill_view_discount_field, R.id.bill_view_tax_label, R.id.bill_view_tax_field,
                R.id.bill_view_total_field, R.id.bill_view_amount_received_field, R.id.bill_view_change_field};
        String shown = "";
        for (int id : ids) {
            TextView t = v.findViewById(id);
            assertEquals(View.VISIBLE, t.getVisibility());
            shown += t.getText() + "|";
        }
        // The view shows the discount percent with two decimals (10.00%) but the tax float as is
        // (5.0%). The amounts are subtotal 200, discount 20, tax 9, total 189 and change 11.
        assertEquals("03/01/2024|$200.00|Discount (10.00%)|$20.00|Tax (5.0%)|$9.00|$189.00|$200.00|$11.00|", shown);
        assertEquals(List.of("Rice|2.0 kg × 50.0|$100.00|", "Eggs|1.0 dozen × 100.0|$100.00|"),
                rows(v.findViewById(R.id.bill_view_items_list)));
    }

    @Test
    public void shareAsksPermissionThenSharesWithinFreeLimit() throws Exception {
        prefs.edit().putString("business_name", "Acme").putString("business_contact", "555").commit();
        BillViewActivity v = openBillView();
        shadowOf(v).clickMenuItem(R.id.item_menu_share);
        // The first share only requests the permission, so no chooser may start yet.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(v).getNextStartedActivity().getAction());
        String[] perm = shadowOf(v).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, perm);

        shadowOf(app).grantPermissions(perm);
        // A result of 0 equals PERMISSION_GRANTED, after which the activity shares and starts the
        // chooser.
        v.onRequestPermissionsResult(1, perm, new int[]{0});
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text prints the discount percent as "10.0%", unlike the bill view's "10.00%".
        for (String line : new String[]{"Acme\n", "555\n", "Bill No: 1\n", "Customer: Bob\n", "Date: 03/01/2024\n",
                "Rice  2.0 kg × 50.0 = $100.00\n", "Eggs  1.0 dozen × 100.0 = $100.00\n", "Subtotal: $200.00\n",
                "Discount (10.0%): $20.00\n", "Tax (5.0%): $9.00\n", "Total: $189.00\n", "Amount received: $200.00\n",
                "Change: $11.00\n"}) {
            assertTrue(line, text.contains(line));
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "bill_1.txt");
        // The written file must hold exactly the text that was shared.
        assertEquals(text, Files.readString(file.toPath()));

        // With bills_shared at 10 and no upgrade, sharing stops with a toast. Setting pro_upgrade
        // lifts that limit.
        prefs.edit().putInt("bills_shared", 10).commit();
        shadowOf(v).clickMenuItem(R.id.item_menu_share);
        assertNull(shadowOf(v).getNextStartedActivity());
        assertEquals("Please upgrade to Premium to share unlimited bills.", ShadowToast.getTextOfLatestToast());
        prefs.edit().putBoolean("pro_upgrade", true).commit();
        shadowOf(v).clickMenuItem(R.id.item_menu_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(v).getNextStartedActivity().getAction());
    }

    @Test
    public void databaseFiltersDeletesAndRoundTripsCloudBills() {
        seed();
        assertEquals(3, db.getBillsForCustomer("").size());
        assertEquals(List.of(1, 3), db.getBillsForCustomer("Bob").stream().map(BillRecord::getId).toList());
        // Deleting a bill removes its header and its items, so both lookups come back empty.
        db.deleteBill(3);
        assertNull(db.getBill(3));
        assertTrue(db.getItems(3, true).isEmpty());

        String items = new Gson().toJson(List.of(new BillRowItemCloud(9, 4, "Rice", 1, 2, 50)));
        BillsItemCloud cloud = new BillsItemCloud(7, "Cara", "04/01/2024", 1, 100, 0, 0, 1, 100, items, 42);
        ArrayList<BillsItemCloud> list = new ArrayList<>(List.of(cloud));
        // Saving the same list twice still leaves one invoice 7, and the ids come back as strings
        // in ascending order.
        db.saveInvoices(list);
        db.saveInvoices(list);
        assertEquals(List.of("1", "2", "7"), db.getInvoiceIds());
        BillsItemCloud back = db.getInvoicesForCloud().get(2);
        // Comparing Gson output checks that every field round-trips, including the item JSON
        // string.
        assertEquals(new Gson().toJson(cloud), new Gson().toJson(back));
        // The cloud bill's item JSON is also stored as ordinary items of bill 7.
        ItemsListItem item = (ItemsListItem) db.getItems(7, false).get(0);
        assertEquals("Rice", item.getName());
        assertEquals(100, item.getAmount(), 0);
    }
}
