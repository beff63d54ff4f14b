/*
 * Runs one screen in two modes chosen by the "re_auth" intent extra: creating an email/password
 * account, or re-authenticating the signed-in user before removing their data and account. Sign-up
 * creates the Firebase user, then SyncTask copies each local record into Firestore under
 * users/{uid} and opens AccountActivity. Re-authentication checks the credentials, deletes each
 * cloud document whose id the local databases hold, waits for all those deletes, then deletes the
 * user, signs out and opens SignInActivity. The shown progress bar and disabled button mark a
 * request in flight, and each failure path hides the bar and enables the button again.
 */
package com.talbetra.calculator.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;
import com.talbetra.calculator.bill.BillsItemCloud;
import com.talbetra.calculator.cashbook.CategoryItem;
import com.talbetra.calculator.cashbook.TransactionItemCloud;
import com.talbetra.calculator.customer.CTransactionItemCloud;
import com.talbetra.calculator.customer.CustomerItemCloud;
import com.talbetra.calculator.product.ProductItemCloud;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

import database.BillDatabase;
import database.CashbookDatabase;
import database.LocalDatabase;
import database.ProductDatabase;

import java.util.ArrayList;

public class SignUpActivity extends AppCompatActivity {

    EditText emailField;
    EditText passwordField;
    ProgressBar progressBar;
    Button signUpButton;

    String tag="SignUpActivity";


    //Call back on account activity result
    ActivityResultLauncher accountLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        // Registering in a field initializer meets the rule that result launchers be registered
        // before the activity is started.
        @Override
        public void onActivityResult(Object result) {
            handleResult((ActivityResult)result);
        }

        public void handleResult(ActivityResult result) {
            // Result code 1 rather than RESULT_OK (-1) lets the caller tell a finished sign-up,
            // which reached AccountActivity, apart from leaving by back, up or a completed
            // deletion; whatever AccountActivity itself returns is ignored.
            setResult(1);
            finish();
        }
    });

    //Call back on sign in activity result.
    ActivityResultLauncher signInLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            handleResult((ActivityResult)result);
        }

        public void handleResult(ActivityResult result) {
            // Returning from sign-in ends this screen with RESULT_OK, the same code that back and
            // up use.
            setResult(RESULT_OK);
            finish();
        }
    });




    /**
     * Needs a signed-in user, otherwise it returns at once. Each delete targets
     * users/{uid}/{collection}/{id} built from ids held by the local databases, e.g. a local
     * customer id "7" maps to users/{uid}/customers/7, so cloud documents whose ids are not held
     * locally are left in place.
     */
    private void deleteCloudDataAndAccount(){
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        if(user==null){
            return;
        }
        final FirebaseFirestore firestore=FirebaseFirestore.getInstance();
        //Fetch ids
        ArrayList<String> customerIds=new LocalDatabase(this).getCustomerIds();
        ArrayList<String> transactionIds=new LocalDatabase(this).getCustomerTransactionIds();
        ArrayList<String> productIds=new ProductDatabase(this).getProductIds();
        ArrayList<String> invoiceIds=new BillDatabase(this).getInvoiceIds();
        ArrayList<String> cashbookIds=new CashbookDatabase(this).getCashbookIds();
        ArrayList<String> categoryIds=new CashbookDatabase(this).getCategoryIds();

        // One task per delete is collected so Tasks.whenAll can report a single outcome; with no
        // local ids at all the list stays empty, the combined task succeeds at once and the flow
        // goes straight to the account step.
        ArrayList<Task<Void>> deletes = new ArrayList<>();
        //Delete from cloud
        for(String id:customerIds){
            // The account step below waits on every one of these calls.
            deletes.add(firestore.collection("users").document(user.getUid()).collection("customers").document(id)
                    .delete());
        }
        // Collection names here must match those written by uploadLocalData, or the deletes would
        // target paths the upload never wrote.
        for(String id:transactionIds){
            deletes.add(firestore.collection("users").document(user.getUid()).collection("customer_transactions").document(id)
                    .delete());
        }
        for(String id:productIds){
            deletes.add(firestore.collection("users").document(user.getUid()).collection("items").document(id)
                    .delete());
        }
        for(String id:invoiceIds){
            deletes.add(firestore.collection("users").document(user.getUid()).collection("invoices").document(id)
                    .delete());
        }
        for(String id:cashbookIds){
            deletes.add(firestore.collection("users").document(user.getUid()).collection("cashbook").document(id)
                    .delete());
        }
        for(String id:categoryIds){
            deletes.add(firestore.collection("users").document(user.getUid()).collection("cashbook_categories").document(id)
                    .delete());
        }

        //Delete the account once every cloud delete succeeded; on a failure keep it, so the user
        //can try again while the data can still be deleted.
        Tasks.whenAll(deletes).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Task listeners run on the main thread, so this body may touch views.
            @Override
            public void onComplete(Task<Void> deleted) {
                // whenAll fails if any single delete fails even when others succeeded, so some
                // documents may already be gone; a retry issues deletes for every id again, and
                // deleting an absent Firestore document does not fail.
                if (!deleted.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    signUpButton.setEnabled(true);
                    Toast.makeText(SignUpActivity.this,
                            getString(R.string.general_error_text),Toast.LENGTH_SHORT).show();
                    return;
                }
                //Delete account
                user.delete()
                        .addOnCompleteListener(new OnCompleteListener() {
                            // A failed account step keeps the user signed in and says so.
                            @Override
                            public void onComplete( Task task) {
                                if (!task.isSuccessful()) {
                                    progressBar.setVisibility(View.GONE);
                                    signUpButton.setEnabled(true);
                                    Toast.makeText(SignUpActivity.this,
                                            getString(R.string.general_error_text),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                FirebaseAuth.getInstance().signOut();//SignOut
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.account_deleted_text),Toast.LENGTH_SHORT)
                                        .show();
                                // The button is left disabled on success, since the screen is then
                                // only closed by the sign-in result ending it.
                                progressBar.setVisibility(View.GONE);
                                Intent launchIntent=new Intent(SignUpActivity.this,
                                        SignInActivity.class);

                                 // Opening sign-in through signInLauncher means that when it
                                 // returns, this screen finishes with RESULT_OK instead of showing
                                 // the form again.
                                 signInLauncher.launch(launchIntent);//Launch Sign In

                            }
                        });
            }
        });
    }

    /**
     * Runs on SyncTask's worker thread. Each record is written with set under its id as the
     * document name, so uploading the same local id again overwrites that document rather than
     * adding a copy; e.g. invoice id 12 lands at users/{uid}/invoices/12. The write tasks returned
     * by set are not observed, so the method returns once the writes are issued and a failed write
     * is not reported here.
     */
    private void uploadLocalData(){
    //Upload local data
    FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
    // Without a signed-in user nothing is uploaded, and SyncTask still goes on to open
    // AccountActivity.
    if(user==null){
        return;
    }
    //Upload account data
    FirebaseFirestore firestore=FirebaseFirestore.getInstance();
    // Ids become document names through String.valueOf; deleteCloudDataAndAccount can only find
    // these documents if the id strings its local getters return are the same.
    ArrayList<BillsItemCloud> invoiceList=new BillDatabase(this).getInvoicesForCloud();
    ArrayList<TransactionItemCloud> transactionList=new CashbookDatabase(this).getTransactionsForCloud();
    ArrayList<ProductItemCloud> productList=new ProductDatabase(this).getProductsForCloud();
    ArrayList<CustomerItemCloud> customerList=new LocalDatabase(this).getCustomersForCloud();
    ArrayList<CTransactionItemCloud> customerTransactionList=new LocalDatabase(this).getCustomerTransactionsForCloud();
    // Categories are sent as CategoryItem objects, not through a separate cloud item type like the
    // other five lists.
    ArrayList<CategoryItem> categoryList=new CashbookDatabase(this).getCategories();

    for(BillsItemCloud item:invoiceList){
        firestore.collection("users").document(user.getUid()).collection("invoices")
                .document(String.valueOf(item.getId()))
                .set(item);
    }
    for(TransactionItemCloud transactionItem:transactionList){
        firestore.collection("users").document(user.getUid()).collection("cashbook")
                .document(String.valueOf(transactionItem.getId()))
                .set(transactionItem);
    }
    for(ProductItemCloud productItem:productList){
        firestore.collection("users").document(user.getUid()).collection("items")
                .document(String.valueOf(productItem.getId()))
                .set(productItem);
    }
    for(CustomerItemCloud customerItem:customerList){
            firestore.collection("users").document(user.getUid()).collection("customers")
                    .document(String.valueOf(customerItem.getId()))
                    .set(customerItem);
    }
    for(CTransactionItemCloud cTransactionItem:customerTransactionList){
       firestore.collection("users").document(user.getUid()).collection("customer_transactions")
                        .document(String.valueOf(cTransactionItem.getId()))
                                .set(cTransactionItem);
    }
    for(CategoryItem categoryItem:categoryList){
        firestore.collection("users").document(user.getUid()).collection("cashbook_categories")
                .document(String.valueOf(categoryItem.getId()))
                .set(categoryItem);
    }
}

    //Re-authenticate before deleting account
private void reauthenticate(String mail,String password){
    // The credential is checked against getCurrentUser(), so a signed-in user must exist when this
    // runs; only after success does the deletion start.
    final FirebaseAuth auth=FirebaseAuth.getInstance();
    auth.getCurrentUser()
            .reauthenticate(EmailAuthProvider.getCredential(mail,password))
            .addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete( Task task) {
                    //Keep the cloud data if re-authentication failed
                    if (!task.isSuccessful()) {
                        // Any failure, a network failure included, shows the invalid-credentials
                        // text.
                        progressBar.setVisibility(View.GONE);
                        signUpButton.setEnabled(true);
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.credential_invalid_text),Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // On success the progress bar stays visible through the cloud deletes.
                    // deleteCloudDataAndAccount hides it when a step fails or the account is
                    // deleted.
                    Toast.makeText(SignUpActivity.this,
                            getString(R.string.authenticating_text),Toast.LENGTH_SHORT)
                            .show();
                    progressBar.setVisibility(View.VISIBLE);
                    deleteCloudDataAndAccount();
                }
            });
}

    //Create a new account
    private void signUp(String mail,String password){
    // On success Firebase also signs the new user in, which uploadLocalData relies on because it
    // reads getCurrentUser().
    final FirebaseAuth auth=FirebaseAuth.getInstance();
        //Create account
        auth.createUserWithEmailAndPassword(mail,password)
                .addOnCompleteListener(this,new OnCompleteListener() {
                    // This listener is tied to the activity, so it is detached when the activity
                    // stops and a result arriving after that is dropped.
                    @Override
                    public void onComplete(Task task) {
                        // On success the progress bar stays visible and the button stays disabled;
                        // SyncTask's onPostExecute hides the bar.
                        if (task.isSuccessful()) {
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.account_created_toast),Toast.LENGTH_SHORT)
                                        .show();

                            //Sync data on registration of new user
                            new SyncTask().execute();
                        }else{
                            progressBar.setVisibility(View.GONE);
                            signUpButton.setEnabled(true);
                            // Rethrowing the task's exception lets the catch clauses pick a
                            // message by type. The weak-password clause must come before the
                            // invalid-credentials one because it is a subtype of it, and the final
                            // catch(Exception) is needed because getException is declared to
                            // return Exception; it covers any other cause with the general error
                            // text.
                            try {
                                throw task.getException();
                            } catch(FirebaseAuthWeakPasswordException e) {
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.password_weak_text),Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            } catch(FirebaseAuthInvalidCredentialsException e) {
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.credential_invalid_text),Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            } catch(FirebaseAuthUserCollisionException e) {
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.collision_text),Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }  catch (FirebaseNetworkException e){
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.no_internet_toast),Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            } catch(Exception e) {
                                Toast.makeText(SignUpActivity.this,
                                        getString(R.string.general_error_text),Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back ends with RESULT_OK, as up does, so only the AccountActivity path reports code 1.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_activity);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Up navigation arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same extra is checked again for the button text and on each click, so the launching
        // intent fixes the mode for the screen's whole life.
        if (getIntent().hasExtra("re_auth")){
            getSupportActionBar().setTitle(getString(R.string.re_authenticate_text));
        }else {
        getSupportActionBar().setTitle(getString(R.string.create_account_heading));
        }

        progressBar =findViewById(R.id.progress_bar);
        emailField=findViewById(R.id.e_mail);
        passwordField=findViewById(R.id.password);
        signUpButton=findViewById(R.id.sign_up_button);


        //Set custom text if user needs to re_authenticate.
        if (getIntent().hasExtra("re_auth")){
            signUpButton.setText(getString(R.string.re_authenticate_text));

            //Show toast for re_auth
            Toast.makeText(SignUpActivity.this,getString(R.string.re_authenticate_message),Toast.LENGTH_LONG)
                    .show();

        }

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is taken as typed, without trimming, so a value made only of spaces passes
                // the emptiness check below.
                String mail=emailField.getText().toString();//Get e-mail address from EditText
                String password=passwordField.getText().toString();//Get password from EditText

                //If e-mail and password are not empty proceed with sign up or re_authentication
                //If empty display toast prompting the user to enter valid details
                if(!mail.isEmpty()
                        &&!password.isEmpty()){
                    progressBar.setVisibility(View.VISIBLE);//Show progress bar
                    signUpButton.setEnabled(false);//One request at a time; a failure enables it again
                    //If "re_auth" extra is present then we need to re_authenticate
                    if (getIntent().hasExtra("re_auth")){
                        reauthenticate(mail,password);
                    }else {
                        signUp(mail,password);
                    }
                }else{
                    //Prompt user to enter valid details
                    Toast.makeText(SignUpActivity.this,
                            getString(R.string.bad_sign_toast),Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    //Sync data in background before launching account activity
    private class SyncTask extends AsyncTask<Void,Void,Integer>{
        @Override
        protected void onPreExecute() {
        }

        /**
         * Only issues the uploads and returns 0, which onPostExecute ignores; opening
         * AccountActivity does not wait for the writes to finish.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            uploadLocalData();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After hiding the bar, AccountActivity is opened through accountLauncher so that its
            // return ends this screen with code 1.
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            Intent launchIntent=new Intent(SignUpActivity.this,
                    AccountActivity.class);

            accountLauncher.launch(launchIntent);//Launch account activity

        }
    }
}
