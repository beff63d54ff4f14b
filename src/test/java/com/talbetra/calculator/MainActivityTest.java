/*
 * Tests the bill-making screen end to end. Items are typed into the inputs and added; discount,
 * tax and customer are set; then the shown total, the toast and the rows saved in BillDatabase are
 * checked. One test reopens a saved bill through the bill_id extra, edits it and saves again,
 * checking that the record is updated rather than a second one added. The others check lenient
 * number parsing, refusal of incomplete bills and the targets of the menu items.
 */
package com.talbetra.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.talbetra.calculator.bill.BillHistoryActivity;
import com.talbetra.calculator.settings.SignInActivity;
import database.BillDatabase;
import java.util.ArrayList;
import models.BillRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the name, quantity and rate inputs, then clicks add. The tests expect an empty name or
     * quantity to add nothing.
     */
    private static void addItem(MainActivity a, String name, String qty, String rate) {
        type(a, R.id.item_name_input, name);
        type(a, R.id.item_quantity_input, qty);
        type(a, R.id.item_rate_input, rate);
        a.findViewById(R.id.add_item_button).performClick();
    }

    private static String total(MainActivity a) {
        return ((TextView) a.findViewById(R.id.total_view)).getText().toString();
    }

    @Test
    public void makesAndEditsABill() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        addItem(a, "Tea", "2", "10");
        addItem(a, "Cake", "1", "30");
        type(a, R.id.discount_input, "10");
        type(a, R.id.tax_input, "5");
        type(a, R.id.customer_name_input, "Ann");
        // Items 2×10 and 1×30 make 50. The 10% discount leaves 45, and 5% tax on that gives 47.25.
        assertEquals("47.25", total(a));
        a.findViewById(R.id.save_bill_button).performClick();
        assertEquals(a.getString(R.string.bill_saved_message), ShadowToast.getTextOfLatestToast());
        // After a save the form is reset: the total shows 0.00 and the item list is empty.
        assertEquals("0.00", total(a));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.bill_items_list)).getAdapter().getItemCount());

        BillDatabase db = new BillDatabase(a);
        BillRecord bill = db.getBillsForCustomer("Ann").get(0);
        assertEquals(47.25, bill.getAmount(), 1e-9);
        assertEquals(0, bill.getCashOrCredit());

        // Passing the saved id as bill_id opens that bill for editing instead of a blank form.
        Intent edit = new Intent(a, MainActivity.class).putExtra("bill_id", bill.getId());
        MainActivity e = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        assertEquals("Ann", ((EditText) e.findViewById(R.id.customer_name_input)).getText().toString());
        assertEquals("47.25", total(e));
        // Adding Pie at 10 makes the subtotal 60, which is 54 after discount and 56.7 after tax.
        // Entering 60 received turns the saved bill's cashOrCredit from 0 to 1.
        addItem(e, "Pie", "1", "10");
        type(e, R.id.amount_received_input, "60");
        e.findViewById(R.id.save_bill_button).performClick();

        // An empty customer filter returns every bill. A single row here proves the edit updated
        // the bill in place and kept its original date.
        ArrayList<BillRecord> bills = db.getBillsForCustomer("");
        assertEquals(1, bills.size());
        assertEquals(56.7, bills.get(0).getAmount(), 1e-9);
        assertEquals(bill.getDate(), bills.get(0).getDate());
        assertEquals(1, bills.get(0).getCashOrCredit());
        assertEquals(60, bills.get(0).getAmountReceived(), 1e-9);
        assertEquals(3, db.getItems(bill.getId(), false).size());
    }

    @Test
    public void aLoneDotCountsAsZero() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        addItem(a, "Tea", "2", "10");
        // A lone dot counts as a discount of 0, so 2×10 stays 20.00. ".5" is 0.5%, giving 19.90.
        type(a, R.id.discount_input, ".");
        assertEquals("20.00", total(a));
        type(a, R.id.discount_input, ".5");
        assertEquals("19.90", total(a));
    }

    @Test
    public void refusesABillWithoutCustomerOrItem() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither add succeeds (first no name, then no quantity), so saving with a customer but no
        // items must be refused.
        addItem(a, "", "2", "10");
        addItem(a, "Tea", "", "10");
        type(a, R.id.customer_name_input, "Ann");
        a.findViewById(R.id.save_bill_button).performClick();
        assertEquals(a.getString(R.string.bill_incomplete_message), ShadowToast.getTextOfLatestToast());

        addItem(a, "Tea", "2", "10");
        type(a, R.id.customer_name_input, "");
        // Clearing the toasts ensures the next assertion sees a toast from the second save, not
        // the first.
        ShadowToast.reset();
        a.findViewById(R.id.save_bill_button).performClick();
        assertEquals(a.getString(R.string.bill_incomplete_message), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may leave a row in the database.
        assertEquals(0, new BillDatabase(a).getBillsForCustomer("").size());
    }

    @Test
    public void menuOpensTheOtherScreens() {
        // Signing out first makes the account item go to SignInActivity.
        FirebaseAuth.getInstance().signOut();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.item_menu_bill_history);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BillHistoryActivity.class.getName(), started.getComponent().getClassName());
        // History opened from the menu carries no extras, so it lists every customer's bills.
        assertEquals(null, started.getExtras());
        shadowOf(a).clickMenuItem(R.id.item_menu_account);
        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.item_menu_calculator);
        assertEquals(BasicCalculatorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
