/*
 * Edits four business detail strings kept in a private SharedPreferences file. onCreate fills the
 * inputs from the stored values. Both the back key and the toolbar up arrow check
 * hasUnsavedChanges before leaving. If anything differs, a non-cancelable dialog offers three
 * choices: save and leave, leave without saving, or stay. saveDetails writes all four keys, logs
 * an analytics event and shows a toast. The file name and keys are repeated in three methods and
 * must agree.
 */
package com.talbetra.calculator.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BusinessDetailsActivity extends AppCompatActivity {

    EditText businessNameInput;
    EditText addressLine1Input;
    EditText addressLine2Input;
    EditText contactInput;




    private boolean hasUnsavedChanges(){
        // The file name and the four keys must match saveDetails and onCreate.
        SharedPreferences sharedPrefs = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        String name = businessNameInput.getText().toString();
        String address1 = addressLine1Input.getText().toString();
        String address2 = addressLine2Input.getText().toString();
        String contact = contactInput.getText().toString();
        if (name.equals(sharedPrefs.getString("business_name", ""))) {
            if (address1.equals(sharedPrefs.getString("business_address_line_1", ""))) {
                if (address2.equals(sharedPrefs.getString("business_address_line_2", ""))) {
                    return !contact.equals(sharedPrefs.getString("business_contact", ""));
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Each key is written through its own editor and its own asynchronous apply call. The values
     * go in exactly as typed, with no trimming or checks.
     */
    private void saveDetails() {
        SharedPreferences sharedPrefs = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        String name = businessNameInput.getText().toString();
        String address1 = addressLine1Input.getText().toString();
        String address2 = addressLine2Input.getText().toString();
        String contact = contactInput.getText().toString();
        sharedPrefs.edit().putString("business_name", name).apply();
        sharedPrefs.edit().putString("business_address_line_1", address1).apply();
        sharedPrefs.edit().putString("business_address_line_2", address2).apply();
        sharedPrefs.edit().putString("business_contact", contact).apply();
        // Only the dialog's save button calls saveDetails, so a save always follows a detected
        // change.
        logAnalyticsEvent("business_details_updated");
        Toast.makeText(this, "Details updated.", Toast.LENGTH_LONG).show();
    }


    /**
     * Every event carries the same single "value" parameter set to "pressed"; only the event name
     * varies.
     */
    private void logAnalyticsEvent(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "pressed");
        FirebaseAnalytics.getInstance(this).logEvent(eventName, bundle);
    }


    /**
     * Save writes and then finishes, don't-save finishes without writing, and the neutral button
     * only closes the dialog so the user stays on the screen.
     */
    private void showUnsavedChangesDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.bill_editor_save_changes_question));
        builder.setPositiveButton(getString(R.string.save_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                saveDetails();
                dialog.cancel();
                finish();
            }
        }).setNegativeButton(getString(R.string.dont_save_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
                finish();
            }
        }).setNeutralButton(getString(R.string.dialog_cancel_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        // no outside button click will cancel
        builder.setCancelable(false);
        builder.show();
    }



    @Override
    public void onBackPressed() {
        // Runs the same check as the up arrow in onOptionsItemSelected, so both exits behave
        // alike.
        if(hasUnsavedChanges()) {
            showUnsavedChangesDialog();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        businessNameInput = findViewById(R.id.business_name_input);
        addressLine1Input = findViewById(R.id.address_1_input);
        addressLine2Input = findViewById(R.id.address_2_input);
        contactInput = findViewById(R.id.contact_input);

        // Loads the stored values; hasUnsavedChanges compares against these same keys, so a screen
        // left untouched exits without the dialog.
        SharedPreferences sharedPrefs = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        businessNameInput.setText(sharedPrefs.getString("business_name", ""));
        addressLine1Input.setText(sharedPrefs.getString("business_address_line_1", ""));
        addressLine2Input.setText(sharedPrefs.getString("business_address_line_2", ""));
        contactInput.setText(sharedPrefs.getString("business_contact", ""));





    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(hasUnsavedChanges()) {
                showUnsavedChangesDialog();
            } else {
                finish();
            }
            // Returns true in both branches so the framework does no further handling of the up
            // arrow.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
