/*
 * Account screen for the signed-in user. onCreate reads the current user's email from FirebaseAuth
 * and lists three rows through AccountAdapter: the account email, send password reset mail, and
 * delete account. A tap on row 1 asks FirebaseAuth to mail a reset link to that email and shows a
 * toast on success. A tap on row 2 shows a confirm dialog whose positive button launches
 * SignUpActivity with a "re_auth" extra through reauthLauncher. Whatever that screen returns, this
 * one finishes with RESULT_OK, and the row positions must stay in step with the switch in
 * onListItemClick.
 */
package com.talbetra.calculator.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class AccountActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by onListItemClick for the current user's email;
     * sendPasswordResetEmail fetches its own instance instead.
     */
    private FirebaseAuth auth;
    String tag = "AccountActivity";
    ListView listView;

    /**
     * Title and subtitle for one row; the subtitle is the email on the first row and empty on the
     * other two.
     */
    private class AccountItem {
        String subtitle, title;

        public AccountItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() { return subtitle; }

        public String getTitle() { return title; }
    }

    /**
     * Reuses convertView when it is given and otherwise inflates the one-line row layout, then
     * writes the item's title and subtitle into it.
     */
    private class AccountAdapter extends ArrayAdapter {

        private Context context;
        /**
         * Kept so getView can cast each entry to AccountItem.
         */
        private final ArrayList items;

        public AccountAdapter(Context context, ArrayList items) {
            super(context, R.layout.one_line_row_item, items);
            this.context = context;
            this.items = items;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.one_line_row_item, null, true);
            } else {
                view = convertView;
            }

            TextView detail = view.findViewById(R.id.one_line_row_detail);
            TextView title = view.findViewById(R.id.one_line_row_title);

            title.setText(((AccountItem)items.get(position)).getTitle());
            detail.setText(((AccountItem)items.get(position)).getSubtitle());

            return view;
        }
    }

    /**
     * Opens the sign up screen in re-auth mode; once it returns,
     * this screen closes with RESULT_OK.
     */
    ActivityResultLauncher<Intent> reauthLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The result code and data are ignored, so completing, cancelling or backing out of
            // the re-auth screen all end here the same way.
            AccountActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }
    });



    /**
     * One of the list items was clicked.
     *
     * @param parent AdapterView required by onClick()
     * @param view View required by onClick()
     * @param position Which item in the list was clicked.
     * @param id row id, also required by onClick()
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the list built in onCreate: 0 is the email row and does nothing, 1
        // sends the reset mail, and 2 starts the delete confirmation.
        switch(position) {
            case 1:
                sendPasswordResetEmail(auth.getCurrentUser().getEmail());
                break;
            case 2:
                showConfirmDialog();
                break;
        }
    }


    /**
     * Confirm runs onReauthConfirmed and cancel only dismisses; neither button changes the account
     * from this screen.
     */
    private void showConfirmDialog(){
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_account_dialog_title))
            .setMessage(getString(R.string.delete_account_dialog_message))
            .setPositiveButton(getString(R.string.dialog_confirm_string), (dialog, which) -> onReauthConfirmed(dialog, which))
            .setNegativeButton(getString(R.string.dialog_cancel_string), (dialog, which) -> onDialogCancelled(dialog, which))
            .show();
    }


    /**
     * Launches re-auth before dismissing; the launcher callback, not this dialog, decides when the
     * screen closes.
     */
    private void onReauthConfirmed(DialogInterface dialog, int id) {
        launchReauth();
        dialog.dismiss();
    }


    private static void onDialogCancelled(DialogInterface dialog, int id) {
        dialog.dismiss();
    }


    /**
     * The "re_auth" extra is a boolean flag for SignUpActivity; reauthLauncher is registered at
     * field initialization, so it is ready before any click can reach here.
     */
    private void launchReauth() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("re_auth", true);
        reauthLauncher.launch(intent);
    }


    /**
     * Completion is asynchronous; only a successful task produces the toast, and a failed one
     * gives no message.
     */
    private void sendPasswordResetEmail(String email){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(AccountActivity.this, getText(R.string.email_sent_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen without calling setResult, so the caller gets RESULT_CANCELED
        // rather than the RESULT_OK of the re-auth path.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        setContentView(R.layout.activity_account);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title uses the same string as the first row's label.
        getSupportActionBar().setTitle(getString(R.string.my_account_label));

        auth = FirebaseAuth.getInstance();

        // The email is read once here for row 0, and read again from auth when row 1 is tapped.
        String email = auth.getCurrentUser().getEmail();

        listView = findViewById(R.id.account_list_view);

        // Three rows, so valid click positions are 0 to 2.
        ArrayList<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem(getString(R.string.my_account_label), email));
        items.add(new AccountItem(getString(R.string.send_email_list_item), ""));
        items.add(new AccountItem(getString(R.string.delete_account_dialog_title), ""));

        AccountAdapter adapter = new AccountAdapter(this, items);
        listView.setAdapter(adapter);

        // Forwards every click to onListItemClick with all four listener arguments.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, as back does, without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
