/*
 * Runs the account flows through Firebase Auth and Firestore inside Robolectric: sign-up, sign-in,
 * password reset, account deletion, the premium gate and the error toasts. setUp grants the pro
 * flag and makes AsyncTasks run on the calling thread, so a click's work and its toast are
 * finished after one looper idle. tearDown signs out so no user carries into the next test. fillDb
 * writes one row of each kind through the local databases; dump serializes them with Gson in the
 * order of CLOUD, and cloud reads the user's Firestore collections as the matching TYPES, so equal
 * strings mean the cloud holds the same rows in the same order.
 */
package com.talbetra.calculator.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.R;
import com.talbetra.calculator.bill.BillsItemCloud;
import com.talbetra.calculator.cashbook.*;
import com.talbetra.calculator.customer.*;
import com.talbetra.calculator.product.ProductItemCloud;

import java.util.*;

import database.*;
import models.BillRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * CLOUD and TYPES are parallel: index i names a collection under users/<uid> and the class its
     * documents are read as.
     */
    private static final String[] CLOUD = {"invoices", "customers", "customer_transactions", "items", "cashbook", "cashbook_categories"};
    private static final Class<?>[] TYPES = {BillsItemCloud.class, CustomerItemCloud.class, CTransactionItemCloud.class,
            ProductItemCloud.class, TransactionItemCloud.class, CategoryItem.class};
    /**
     * Six empty lists, which is what dump and cloud return when nothing is stored.
     */
    private static final String EMPTY = "[[],[],[],[],[],[]]";
    private final Context c = RuntimeEnvironment.getApplication();
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void setUp() {
        // Most tests need the pro flag; the two premium tests clear the preferences first.
        c.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0).edit().putBoolean("pro_upgrade", true).commit();
        // SignUpActivity's SyncTask runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // FirebaseAuth is a shared instance, so a signed-in user would otherwise carry into the
        // next test.
        auth.signOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String s(int id) {
        return c.getString(id);
    }

    private static String next(Activity a) {
        // Fails with a NullPointerException if the activity started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Types into two fields, clicks the button and returns the latest toast. */
    private static String submit(Activity a, int f1, String s1, int f2, String s2, int button) {
        ((EditText) a.findViewById(f1)).setText(s1);
        ((EditText) a.findViewById(f2)).setText(s2);
        a.findViewById(button).performClick();
        idle();
        // The click handler posts its toast, so the looper is idled before reading it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends the forgot-password dialog of the sign-in screen. */
    private static String reset(SignInActivity a, String email) {
        a.findViewById(R.id.forgot_password_view).performClick();
        idle();
        // The dialog is found by its fragment tag once idling has committed its show.
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Reset Password")).requireView();
        ((EditText) v.findViewById(R.id.reset_email_input)).setText(email);
        v.findViewById(R.id.reset_send_button).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Wraps Arrays.asList, which is fixed-size, in an ArrayList, the type the save methods
        // take.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A bill with an item, a customer with two transactions, a product, a cashbook entry, a category. */
    private void fillDb() {
        // The customer balance 50 equals its last entry, 80 - 30.
        new BillDatabase(c).saveBill(new BillRecord(0, "Ann", "1/1", 0, 20, 0, 0, 0, 20), list(new ItemsListItem(0, 1, "Tea", 0, 2, 10)));
        new LocalDatabase(c).saveCustomers(list(new CustomerItemCloud(1, "Ann", "555", 50)));
        new LocalDatabase(c).saveCustomerTransactions(list(new CTransactionItemCloud(1, 1, 80, 0, 80, "a", "d"),
                new CTransactionItemCloud(2, 1, 30, 1, 50, "b", "d")));
        new ProductDatabase(c).saveProducts(list(new ProductItemCloud(1, "Tea", 10, 8, 5, 1, 0)));
        new CashbookDatabase(c).saveTransactions(list(new TransactionItemCloud(1, 5, "d", 0, 1, "n", 0)));
        new CashbookDatabase(c).saveCategories(list(new CategoryItem(1, "Food")));
    }

    /** Every local row in the cloud's form, in the order of CLOUD. */
    private String dump() {
        LocalDatabase l = new LocalDatabase(c);
        CashbookDatabase cb = new CashbookDatabase(c);
        // Five of the lists come from ForCloud methods; categories come from getCategories.
        return new Gson().toJson(List.of(new BillDatabase(c).getInvoicesForCloud(), l.getCustomersForCloud(),
                l.getCustomerTransactionsForCloud(), new ProductDatabase(c).getProductsForCloud(),
                cb.getTransactionsForCloud(), cb.getCategories()));
    }

    /** Every cloud document of the user, in the same form. */
    private static String cloud(String uid) {
        List<List<Object>> all = new ArrayList<>();
        for (int i = 0; i < CLOUD.length; i++) {
            List<Object> docs = new ArrayList<>();
            // getResult is read at once, so each query task must already be complete; toObject
            // maps every document to the collection's class.
            for (QueryDocumentSnapshot d : com.google.firebase.firestore.FirebaseFirestore.getInstance()
                    .collection("users").document(uid).collection(CLOUD[i]).get().getResult()) {
                docs.add(d.toObject(TYPES[i]));
            }
            all.add(docs);
        }
        return new Gson().toJson(all);
    }

    private SignUpActivity signUp(String email) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Sign-up must report success by its toast before the caller goes on.
        assertEquals(s(R.string.account_created_toast), submit(a, R.id.e_mail, email, R.id.password, "secret", R.id.sign_up_button));
        return a;
    }

    @Test
    public void signUpUploadsLocalData() {
        fillDb();
        SignUpActivity a = signUp("up@x.com");
        assertEquals("up@x.com", auth.getCurrentUser().getEmail());
        // Comparing straight after sign-up shows the upload finished within that click.
        assertEquals(dump(), cloud(auth.getCurrentUser().getUid()));
        assertEquals(AccountActivity.class.getName(), next(a));
    }

    @Test
    public void signInRestoresCloudData() {
        fillDb();
        signUp("in@x.com");
        String before = dump();
        auth.signOut();
        // Deleting the database file wipes every local table, as the EMPTY dump confirms, so the
        // later match can only come from the restore.
        c.deleteDatabase("bill_calculator.db");
        assertEquals(EMPTY, dump());
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The reset dialog accepts a registered address before anyone is signed in.
        assertEquals(s(R.string.email_sent_message), reset(a, "in@x.com"));
        assertEquals(s(R.string.text_logged_in),
                submit(a, R.id.email_input, "in@x.com", R.id.password_input, "secret", R.id.sign_in_button));
        // Sign-in restores every collection to the rows seen before the wipe.
        assertEquals(before, dump());
        assertEquals(AccountActivity.class.getName(), next(a));
    }

    @Test
    public void accountSendsResetAndDeletesAccount() {
        fillDb();
        signUp("del@x.com");
        String uid = auth.getCurrentUser().getUid();
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.account_list_view);
        // Row 0 of the account list shows the signed-in email; clicking row 1 sends a password
        // reset and row 2 asks to delete the account.
        TextView email = lv.getAdapter().getView(0, null, lv).findViewById(R.id.one_line_row_detail);
        assertEquals("del@x.com", email.getText().toString());
        lv.performItemClick(null, 1, 1);
        idle();
        assertEquals(s(R.string.email_sent_message), ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the deletion first requires signing in again through SignUpActivity.
        Intent reauth = shadowOf(a).getNextStartedActivity();
        SignUpActivity u = Robolectric.buildActivity(SignUpActivity.class, reauth).setup().get();
        assertEquals(s(R.string.credential_invalid_text), submit(u, R.id.e_mail, "del@x.com", R.id.password, "wrong1", R.id.sign_up_button));
        // A wrong password leaves the cloud data as it was.
        assertEquals(dump(), cloud(uid));
        // The account goes as soon as the cloud deletes are done, with no fixed wait.
        assertEquals(s(R.string.account_deleted_text), submit(u, R.id.e_mail, "del@x.com", R.id.password, "secret", R.id.sign_up_button));
        // With the right password the cloud collections are emptied, the user is signed out, the
        // credentials stop working and the app moves to SignInActivity.
        assertEquals(EMPTY, cloud(uid));
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("del@x.com", "secret").isSuccessful());
        assertEquals(SignInActivity.class.getName(), next(u));
    }

    @Test
    public void withoutProThePremiumDialogClosesSignIn() {
        // Clearing the preferences removes the pro flag, so sign-in opens the premium_feature
        // dialog.
        c.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0).edit().clear().commit();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("premium_feature");
        assertTrue(d.getDialog().isShowing());
        // The dialog is not cancelable, and its upgrade button finishes sign-in with result code 4
        // without granting the pro flag.
        assertFalse(d.isCancelable());
        d.requireView().findViewById(R.id.premium_upgrade_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(4, shadowOf(a).getResultCode());
        assertFalse(c.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0).contains("pro_upgrade"));
    }

    @Test
    public void thePremiumDialogRestoredAfterATurnClosesSignIn() {
        c.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0).edit().clear().commit();
        // recreate destroys and rebuilds the activity, so the dialog comes back through the
        // fragment manager.
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().recreate().get();
        idle();
        // the first one is the dialog the fragment manager restored, without a listener set
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The restored dialog must also finish sign-in with code 4.
        d.requireView().findViewById(R.id.premium_upgrade_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(4, shadowOf(a).getResultCode());
    }

    @Test
    public void signUpAndSignInErrorsShowTheirToasts() {
        // Creates an account whose address is then taken, and signs out so sign-up starts with no
        // user.
        auth.createUserWithEmailAndPassword("taken@x.com", "secret");
        auth.signOut();
        SignUpActivity u = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(s(R.string.collision_text), submit(u, R.id.e_mail, "taken@x.com", R.id.password, "secret", R.id.sign_up_button));
        // Each bad input gives its own toast: a taken email, a short password, a malformed email,
        // then empty fields; none of them creates a user.
        assertEquals(s(R.string.password_weak_text), submit(u, R.id.e_mail, "new@x.com", R.id.password, "abc", R.id.sign_up_button));
        assertEquals(s(R.string.credential_invalid_text), submit(u, R.id.e_mail, "new.x.com", R.id.password, "secret", R.id.sign_up_button));
        assertEquals(s(R.string.bad_sign_toast), submit(u, R.id.e_mail, "", R.id.password, "", R.id.sign_up_button));
        assertNull(auth.getCurrentUser());
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(s(R.string.invalid_password_message),
                submit(a, R.id.email_input, "taken@x.com", R.id.password_input, "wrong1", R.id.sign_in_button));
        // After a failed sign-in the progress bar is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(s(R.string.enter_email_password_message),
                submit(a, R.id.email_input, "", R.id.password_input, "", R.id.sign_in_button));
        // The reset dialog rejects an empty address and reports failure for an unregistered one.
        assertEquals(s(R.string.reset_email_empty_message), reset(a, ""));
        assertEquals(s(R.string.reset_email_failed_message), reset(a, "nobody@x.com"));
        assertNull(auth.getCurrentUser());
    }
}
