/*
 * Robolectric tests that drive three settings screens and check what each leaves behind. The
 * business-details test types into the four inputs, presses back and answers the resulting dialog
 * with each of its three buttons in turn. It then checks the screen and the
 * "engross_bill_calc_app_shared_prefs" preferences, which persist across the activity instances it
 * builds. The about and support tests click list rows and inspect the next started intent.
 */
package com.talbetra.calculator.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Values typed by typeAndGoBack are matched to these ids by position, so a fifth value would
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] INPUTS = {R.id.business_name_input, R.id.address_1_input,
            R.id.address_2_input, R.id.contact_input};

    /** Opens the screen, types the values and presses back; returns the dialog shown. */
    private AlertDialog typeAndGoBack(BusinessDetailsActivity a, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) a.findViewById(INPUTS[i])).setText(values[i]);
        }
        a.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets work queued by the click run before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void businessDetailsSaveThroughTheUnsavedChangesDialog() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("engross_bill_calc_app_shared_prefs", 0);
        BusinessDetailsActivity a = Robolectric.buildActivity(BusinessDetailsActivity.class).setup().get();
        AlertDialog dialog = typeAndGoBack(a, "Shop", "1 Main St", "Town", "555");
        assertTrue(dialog.isShowing());
        // The neutral button dismisses the dialog but keeps the screen open with the typed text
        // intact.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(a.isFinishing());
        assertEquals("Shop", ((EditText) a.findViewById(R.id.business_name_input)).getText().toString());

        a.onBackPressed();
        // The negative button closes the screen without writing anything, so no business_name key
        // exists yet.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(prefs.contains("business_name"));

        a = Robolectric.buildActivity(BusinessDetailsActivity.class).setup().get();
        // The positive button saves all four fields and closes; the contact lands under the
        // business_contact key.
        press(typeAndGoBack(a, "Shop", "1 Main St", "Town", "555"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals("555", prefs.getString("business_contact", null));

        // A fresh instance must load the saved values back into the inputs, in INPUTS order.
        a = Robolectric.buildActivity(BusinessDetailsActivity.class).setup().get();
        String[] expected = {"Shop", "1 Main St", "Town", "555"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], ((EditText) a.findViewById(INPUTS[i])).getText().toString());
        }
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyPolicy() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = a.findViewById(R.id.about_int_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows the app version in its R.id.bill_row_date_label view.
        TextView version = list.getAdapter().getView(0, null, list).findViewById(R.id.bill_row_date_label);
        assertEquals("1.0", version.getText().toString());

        // Row 1 launches an ACTION_VIEW intent for the privacy-policy page.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.invoicecalc.example/privacy_policy.html", intent.getDataString());
    }

    @Test
    public void supportRowsMailTheSupportBox() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // Subjects are indexed by row: row 0 sends feedback, row 1 reports an issue and names
        // version 1.0.
        String[] subjects = {"App feedback - Bill Calculator",
                "Bill Calculator- Reporting Issue (App Version - 1.0)"};
        for (int i = 0; i < 2; i++) {
            shadowOf(list).performItemClick(i);
            // Each row wraps its mail intent in a chooser, so the mail intent is read back from
            // EXTRA_INTENT.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }
}
