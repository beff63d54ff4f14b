/*
 * Drives the customer ledger screens through Robolectric against a LocalDatabase, checking that
 * adding, editing and deleting entries keeps every running balance and the customer's stored
 * balance in step. Tests start from seed, which stores Ann with an "in 100" entry followed by a
 * "credit 30" entry, and open then launches CustomerActivity on that customer. Dialogs are reached
 * by fragment tag through dialog, which idles the main looper first so the pending show has been
 * committed. enter fills one field, clicks and idles again, so toasts, list refreshes and database
 * writes are done before the asserts. The list is shown newest first: row 0 is the credit and row
 * 1 the first entry.
 */
package com.talbetra.calculator.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talbetra.calculator.MainActivity;
import com.talbetra.calculator.R;

import java.util.ArrayList;
import java.util.List;

import database.LocalDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {
    /**
     * Built on the Robolectric application context, so its reads see what the activities wrote
     * during the same test.
     */
    final LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());

    /** Ann (id 1, balance 70): in 100 (balance 100), then credit 30 (balance 70). */
    void seed(String contact) {
        // The stored balance 70 equals the last entry's balance, 100 - 30, so the seed starts
        // consistent.
        db.saveCustomers(new ArrayList<>(List.of(new CustomerItemCloud(1, "Ann", contact, 70))));
        db.saveCustomerTransactions(new ArrayList<>(List.of(
                new CTransactionItemCloud(1, 1, 100, 0, 100, "a", "01/01/2024 10:00"),
                new CTransactionItemCloud(2, 1, 30, 1, 70, "b", "02/01/2024 10:00"))));
    }

    /**
     * Seeds before launching so the activity finds both entries when it loads; the Customer extra
     * carries the same id, name, contact and balance as the stored row.
     */
    CustomerActivity open(String contact) {
        seed(contact);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class)
                .putExtra("customer", new Customer(1, "Ann", contact, 70));
        return Robolectric.buildActivity(CustomerActivity.class, i).setup().get();
    }

    static View dialog(FragmentActivity a, String tag) {
        // Fragment transactions for shown dialogs run on the main looper, so idling first lets
        // findFragmentByTag see the dialog; a missing tag ends in an exception instead of a silent
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    static void enter(View d, int field, String text, int button) {
        ((TextView) d.findViewById(field)).setText(text);
        d.findViewById(button).performClick();
        // Idles so the work the click posted, such as dismissing the dialog or refreshing the
        // list, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(CustomerActivity a) {
        return a.findViewById(R.id.list_customer_trans);
    }

    static CustomerTransaction row(CustomerActivity a, int i) {
        // Adapter items are the CustomerTransaction objects behind the rows, so balances are
        // checked without parsing view text.
        return (CustomerTransaction) list(a).getAdapter().getItem(i);
    }

    double balance() {
        return db.getCustomersForCloud().get(0).getBal();
    }

    static String listRow(ListView list, int i) {
        // Inflates a fresh row through the adapter, giving the text the list would show, e.g. "Ann
        // 0.00" for the name and the balance with two decimals.
        View r = list.getAdapter().getView(i, null, list);
        return ((TextView) r.findViewById(R.id.title)).getText() + " " + ((TextView) r.findViewById(R.id.subtitle)).getText();
    }

    @Test
    public void customersListAddsAndOpensACustomer() {
        // Follows the real navigation: the main menu opens the customers list, whose add menu
        // opens the add_customer dialog.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(m).clickMenuItem(R.id.item_menu_customers);
        CustomersActivity c = Robolectric.buildActivity(CustomersActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        shadowOf(c).clickMenuItem(R.id.mt_add);
        View d = dialog(c, "add_customer");
        enter(d, R.id.edit_customer_name, "Ann", R.id.btn_save_customer);
        ListView l = c.findViewById(R.id.list_view);
        assertEquals(1, l.getAdapter().getCount());
        // A new customer starts at balance 0.
        assertEquals("Ann 0.00", listRow(l, 0));

        l.performItemClick(null, 0, 0);
        // The row click starts CustomerActivity for a result, and the test builds that activity
        // from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        CustomerActivity a = Robolectric.buildActivity(CustomerActivity.class, started.intent).setup().get();
        assertEquals("Ann", a.getSupportActionBar().getTitle().toString());
        a.findViewById(R.id.btn_add_in_customer).performClick();
        enter(dialog(a, "add_transaction"), R.id.edit_transaction_amount, "100", R.id.btn_save_transaction);
        // Backing out sets the result code; handing it to the list with receiveResult makes it
        // reload, so the row then shows the 100 just added.
        a.onBackPressed();
        shadowOf(c).receiveResult(started.intent, shadowOf(a).getResultCode(), null);
        assertEquals("Ann 100.00", listRow(l, 0));
    }

    @Test
    public void addInAndCredit() {
        CustomerActivity a = open("555");
        a.findViewById(R.id.btn_add_in_customer).performClick();
        View d = dialog(a, "add_transaction");
        assertEquals(View.GONE, d.findViewById(R.id.btn_delete_transaction).getVisibility());
        // An empty amount is refused with a toast and the dialog stays open, so the next enter
        // reuses the same view d.
        enter(d, R.id.edit_transaction_amount, "", R.id.btn_save_transaction);
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        enter(d, R.id.edit_transaction_amount, "50", R.id.btn_save_transaction);
        a.findViewById(R.id.btn_add_cr_customer).performClick();
        enter(dialog(a, "add_transaction"), R.id.edit_transaction_amount, "20", R.id.btn_save_transaction);

        // Trace: 70 + in 50 = 120, then credit 20 gives 100; row 1 is the in entry at 120 and row
        // 0 the credit at 100.
        assertEquals(120, row(a, 1).getBalance(), 0);
        View r = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("Credit 20.00", ((TextView) r.findViewById(R.id.text_c_trans_amount)).getText().toString());
        assertEquals("Balance 100.00", ((TextView) r.findViewById(R.id.text_c_trans_balance)).getText().toString());
        assertEquals(100, balance(), 0);
        // Two seeded entries plus the two just added.
        assertEquals(4, db.getCustomerTransactions(1).size());

        // a new entry carries its stored id: editing it changes that row, with no copy
        list(a).performItemClick(null, 1, 0);
        enter(dialog(a, "transaction_dialog"), R.id.edit_transaction_amount, "40", R.id.btn_save_transaction);
        assertEquals(4, db.getCustomerTransactions(1).size());
        // Editing in 50 to 40 drops that entry from 120 to 110 and carries the -10 to the later
        // credit, 100 -> 90, and to the customer; get(0) is the newest stored entry, as in the
        // list.
        assertEquals(90, db.getCustomerTransactions(1).get(0).getBalance(), 0);
        assertEquals(90, balance(), 0);
    }

    @Test
    public void editTransaction() {
        CustomerActivity a = open("555");
        list(a).performItemClick(null, 1, 0);
        View d = dialog(a, "transaction_dialog");
        // The edit dialog is prefilled with the stored amount printed as a double, hence "100.0".
        assertEquals("100.0", ((TextView) d.findViewById(R.id.edit_transaction_amount)).getText().toString());
        enter(d, R.id.edit_transaction_amount, "80", R.id.btn_save_transaction);

        // Lowering in 100 to 80 sets its balance to 80 and moves the later credit and the customer
        // from 70 to 50, while the entry keeps its original date.
        assertEquals(80, row(a, 1).getBalance(), 0);
        assertEquals("01/01/2024 10:00", row(a, 1).getDateTime());
        assertEquals(50, balance(), 0);
        assertEquals(50, db.getCustomerTransactions(1).get(0).getBalance(), 0);
    }

    @Test
    public void deleteTransaction() {
        CustomerActivity a = open("555");
        // Row 0 is the credit 30; deleting it leaves only the in 100, and the customer returns to
        // 70 + 30 = 100.
        list(a).performItemClick(null, 0, 0);
        dialog(a, "transaction_dialog").findViewById(R.id.btn_delete_transaction).performClick();
        // The dismissal and list refresh are posted, so idle before counting rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals(100, row(a, 0).getBalance(), 0);
        assertEquals(100, balance(), 0);

        a.findViewById(R.id.btn_add_in_customer).performClick();
        enter(dialog(a, "add_transaction"), R.id.edit_transaction_amount, "5", R.id.btn_save_transaction);
        assertEquals(2, list(a).getAdapter().getCount());
    }

    @Test
    public void editAndDeleteCustomer() {
        CustomerActivity a = open("555");
        // Editing reuses the add_customer dialog, prefilled from the current customer.
        shadowOf(a).clickMenuItem(R.id.mt_edit);
        View d = dialog(a, "add_customer");
        assertEquals("555", ((TextView) d.findViewById(R.id.edit_customer_contact)).getText().toString());
        enter(d, R.id.edit_customer_name, "", R.id.btn_save_customer);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        enter(d, R.id.edit_customer_name, "Anna", R.id.btn_save_customer);
        assertEquals("Anna", a.getSupportActionBar().getTitle().toString());
        assertEquals("Anna", db.getCustomersForCloud().get(0).getName());
        // Renaming leaves the balance at 70.
        assertEquals(70, balance(), 0);

        shadowOf(a).clickMenuItem(R.id.mt_edit);
        d = dialog(a, "add_customer");
        assertEquals("Anna", ((TextView) d.findViewById(R.id.edit_customer_name)).getText().toString());
        d.findViewById(R.id.btn_delete_customer).performClick();
        // Deleting the customer finishes with result code 1 and the id under "customer_id", and
        // removes the customer together with its entries.
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("customer_id", 0));
        assertTrue(db.getCustomersForCloud().isEmpty());
        assertTrue(db.getCustomerTransactionsForCloud().isEmpty());
    }

    @Test
    public void callCustomer() {
        CustomerActivity a = open("555");
        shadowOf(a).clickMenuItem(R.id.mt_call_cus);
        // With a contact, the call item starts ACTION_DIAL on a tel: URI for that number.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:555", i.getDataString());

        // open reseeds with an empty contact; then the call item starts nothing and shows the
        // no_number toast.
        a = open("");
        shadowOf(a).clickMenuItem(R.id.mt_call_cus);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.no_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runningBalancesFollowEditsAndDeletes() {
        // Ann's later entry "in 10" (balance 80) and another customer's entry
        seed("");
        db.saveCustomerTransactions(new ArrayList<>(List.of(
                new CTransactionItemCloud(3, 1, 10, 0, 80, "c", "03/01/2024 10:00"),
                new CTransactionItemCloud(4, 2, 5, 0, 5, "x", "03/01/2024 11:00"))));

        // credit 30 -> 20 (customer 80 -> 90): the later entry of Ann rises by 10
        db.saveCustomerTransaction(1, "Ann", new CustomerTransaction(2, 1, 20, 1, 80, "b", "02/01/2024 10:00"), 90, 10);
        // The edited entry is passed with its own new balance 80 (100 - 20), with 90 for the
        // customer and 10 for the later entries; entries come back newest first, ids 3, 2, 1.
        ArrayList<CustomerTransaction> t = db.getCustomerTransactions(1);
        assertEquals(List.of(3, 2, 1), List.of(t.get(0).getId(), t.get(1).getId(), t.get(2).getId()));
        // Entry 3 moves 80 -> 90, entry 2 holds the passed 80, and entry 1 stays at 100.
        assertEquals(List.of(90.0, 80.0, 100.0), List.of(t.get(0).getBalance(), t.get(1).getBalance(), t.get(2).getBalance()));
        assertEquals(90, balance(), 0);

        // deleting the first "in 100" takes 100 off every later entry and off Ann only
        db.deleteCustomerTransaction(1, 100, 0, 1);
        t = db.getCustomerTransactions(1);
        // -10 = 90 - 100 and -20 = 80 - 100, while customer 2's entry is untouched at 5.
        assertEquals(List.of(-10.0, -20.0), List.of(t.get(0).getBalance(), t.get(1).getBalance()));
        assertEquals(-10, balance(), 0);
        assertEquals(5, db.getCustomerTransactions(2).get(0).getBalance(), 0);
    }

    @Test
    public void anAddAfterADeleteBuildsOnTheStoredBalance() {
        // Deleting the credit sets the stored balance to 100; the new in 10 must build on that,
        // 100 + 10 = 110, not on the 70 passed in the intent.
        CustomerActivity a = open("");
        list(a).performItemClick(null, 0, 0);
        dialog(a, "transaction_dialog").findViewById(R.id.btn_delete_transaction).performClick();
        a.findViewById(R.id.btn_add_in_customer).performClick();
        enter(dialog(a, "add_transaction"), R.id.edit_transaction_amount, "10", R.id.btn_save_transaction);

        assertEquals(110, row(a, 0).getBalance(), 0);
        assertEquals(110, db.getCustomerTransactions(1).get(0).getBalance(), 0);
        assertEquals(110, balance(), 0);
    }

    @Test
    public void aSecondEditStartsFromTheShiftedBalance() {
        // First edit: in 100 -> 80 moves the credit to 50. The second edit, credit 30 -> 20, must
        // start from that 50, giving 50 + 10 = 60 rather than a value based on the seeded 70.
        CustomerActivity a = open("");
        list(a).performItemClick(null, 1, 0);
        enter(dialog(a, "transaction_dialog"), R.id.edit_transaction_amount, "80", R.id.btn_save_transaction);
        assertEquals(50, row(a, 0).getBalance(), 0);
        list(a).performItemClick(null, 0, 0);
        enter(dialog(a, "transaction_dialog"), R.id.edit_transaction_amount, "20", R.id.btn_save_transaction);

        assertEquals(60, row(a, 0).getBalance(), 0);
        assertEquals(60, db.getCustomerTransactions(1).get(0).getBalance(), 0);
        assertEquals(60, balance(), 0);
    }
}
