/*
 * Checks the product editor on its own and when launched from the products list, by reading the
 * result it hands back. open starts AddEditProductActivity either with a Product and list position
 * 3 for editing or with no extras for adding. result asserts result code 1 and takes the saved
 * Product out of the result intent, while deletion is read from result code 2 with the product id
 * and position. edit runs a full round trip: start the editor from the list, act in it, and feed
 * its result back so the list and ProductDatabase can be checked.
 */
package com.talbetra.calculator.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talbetra.calculator.MainActivity;
import com.talbetra.calculator.R;

import database.ProductDatabase;
import helpers.BillShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEditProductActivityTest {

    static AddEditProductActivity open(Product p) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddEditProductActivity.class);
        // Without extras the activity adds a new product; position 3 lets tests check that it is
        // echoed back unchanged.
        if (p != null) {
            i.putExtra("product", p).putExtra("position", 3);
        }
        return Robolectric.buildActivity(AddEditProductActivity.class, i).setup().get();
    }

    static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Product result(AddEditProductActivity a) {
        // Code 1 marks a save, and the Product travels as a Serializable extra.
        assertEquals(1, shadowOf(a).getResultCode());
        return (Product) shadowOf(a).getResultIntent().getSerializableExtra("product");
    }

    @Test
    public void addProduct() {
        AddEditProductActivity a = open(null);
        View v = a.getWindow().getDecorView();
        // With the fields empty, saving is refused and the activity stays open.
        a.findViewById(R.id.btn_add_product).performClick();
        assertFalse(a.isFinishing());

        type(v, R.id.edit_pr_name, "Rice");
        type(v, R.id.edit_pr_s_price, "50");
        type(v, R.id.edit_pr_cp_price, "40");
        type(v, R.id.edit_stock, "10");
        type(v, R.id.edit_pr_low_stock, "2");
        ((Spinner) a.findViewById(R.id.edit_pr_unit)).setSelection(1);
        // Idles so whatever setSelection posted to the main looper has run before saving.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_add_product).performClick();

        Product p = result(a);
        // A new product comes back with position -1 instead of a list index.
        assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("position", 0));
        assertEquals("Rice", p.getName());
        assertArrayEquals(new double[]{50, 40, 10, 2},
                new double[]{p.getSellPrice(), p.getCostPrice(), p.getStock(), p.getLowStock()}, 0);
        // The unit is stored as the spinner index, 1 here.
        assertEquals(1, p.getUnit());
    }

    /** Under a comma-decimal locale, as German, the changed stock must still save. */
    @Test
    @Config(qualifiers = "de")
    public void editStock() {
        AddEditProductActivity a = open(new Product(7, "Salt", 3, 2.5, 10, 2, 1));
        View v = a.getWindow().getDecorView();
        // When editing, the stock input layout is hidden and stock changes only through the
        // add_stock dialog, whose current-stock line ends with the amount and the unit name at
        // index 1.
        assertEquals(View.GONE, a.findViewById(R.id.stock_layout).getVisibility());
        assertEquals("10.0", text(v, R.id.current_stock));

        a.findViewById(R.id.btn_add_stock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View d = a.getSupportFragmentManager().findFragmentByTag("add_stock").requireView();
        String kg = new BillShareHelper(a).getUnitNames().get(1);
        assertTrue(text(d, R.id.text_stock_dialog_current).endsWith("10.0 " + kg));
        d.findViewById(R.id.btn_ok_stock).performClick();
        // An empty amount keeps the dialog open and shows a toast.
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        type(d, R.id.edit_stock_amount, "5");
        d.findViewById(R.id.btn_ok_stock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("add_stock"));
        assertEquals("15.00", text(v, R.id.current_stock));
        // Adding 5 to 10 gives 15, and the stock value 15 × 2.5 = 37,50 appears with a German
        // decimal comma; the save below must still read the stock back as 15.
        assertEquals("37,50", text(v, R.id.stock_value));

        a.findViewById(R.id.btn_add_product).performClick();
        Product p = result(a);
        assertEquals(15, p.getStock(), 0);
        assertEquals(7, p.getId());
        // The edited product keeps id 7, and position 3 is returned unchanged.
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", 0));
    }

    static void answerDelete(AddEditProductActivity a, int button) {
        // Delete asks for confirmation through an AlertDialog; idling lets the button handler
        // finish before the caller asserts.
        shadowOf(a).clickMenuItem(R.id.mt_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteProduct() {
        AddEditProductActivity a = open(new Product(7, "Salt", 3, 2.5, 10, 2, 1));
        answerDelete(a, DialogInterface.BUTTON_NEGATIVE);
        // Negative leaves the editor open; positive then finishes it with code 2, the product id
        // and the position.
        assertFalse(a.isFinishing());

        answerDelete(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(7, shadowOf(a).getResultIntent().getIntExtra("product_id", 0));
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", 0));
    }

    /** Opens the editor from the list by the given action, lets it act, and hands its result back to the list. */
    static void edit(ProductsActivity list, Runnable open, java.util.function.Consumer<AddEditProductActivity> act) {
        // open must start the editor for a result, or getNextStartedActivityForResult has nothing
        // to return.
        open.run();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddEditProductActivity a = Robolectric.buildActivity(AddEditProductActivity.class, started.intent).setup().get();
        act.accept(a);
        // Passing the editor's own result code and intent lets the list apply the change as it
        // would on a real return.
        shadowOf(list).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void productsListAddsEditsAndDeletes() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(m).clickMenuItem(R.id.item_menu_products);
        ProductsActivity p = Robolectric.buildActivity(ProductsActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ListView l = p.findViewById(R.id.list_view);
        edit(p, () -> shadowOf(p).clickMenuItem(R.id.mt_add), a -> {
            View v = a.getWindow().getDecorView();
            type(v, R.id.edit_pr_name, "Rice");
            type(v, R.id.edit_pr_s_price, "50");
            type(v, R.id.edit_stock, "10");
            a.findViewById(R.id.btn_add_product).performClick();
        });
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("Rice", text(row, R.id.title));
        // A product saved without cost or low-stock values still appears; the row shows the price
        // with two decimals and the stock as a double.
        assertEquals("Selling price 50.00   Stock 10.0", text(row, R.id.subtitle));

        edit(p, () -> l.performItemClick(null, 0, 0), a -> {
            type(a.getWindow().getDecorView(), R.id.edit_pr_s_price, "60");
            a.findViewById(R.id.btn_add_product).performClick();
        });
        // The edit replaces row 0 instead of adding a second row; the stored price becomes 60 and
        // the stock stays 10.
        assertEquals(1, l.getAdapter().getCount());
        Product saved = new ProductDatabase(p).getProducts().get(0);
        assertEquals(60, saved.getSellPrice(), 0);
        assertEquals(10, saved.getStock(), 0);

        edit(p, () -> l.performItemClick(null, 0, 0), a -> answerDelete(a, DialogInterface.BUTTON_POSITIVE));
        // Deleting through the editor empties the list.
        assertEquals(0, l.getAdapter().getCount());
    }
}
