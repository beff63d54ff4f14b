/*
 * Email and password sign-in screen that, on success, copies the user's cloud data into local
 * databases before handing off to the account screen. Tapping sign in with both fields filled
 * swaps the logo for a progress bar and calls FirebaseAuth. A successful sign-in starts a fixed
 * chain of Firestore reads under users/{uid}, in order: invoices, customers, cashbook, customer
 * transactions, products from "items", and cashbook categories. Each step saves its documents and
 * starts the next one. The last step restores the logo and opens AccountActivity, while any failed
 * read stops the chain through syncFailed. Sign-up result code 1, the account screen, back, up and
 * the premium dialog each set a result and finish this screen.
 */
package com.talbetra.calculator.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.talbetra.calculator.R;
import com.talbetra.calculator.bill.BillsItemCloud;
import com.talbetra.calculator.cashbook.CategoryItem;
import com.talbetra.calculator.cashbook.TransactionItemCloud;
import com.talbetra.calculator.customer.CTransactionItemCloud;
import com.talbetra.calculator.customer.CustomerItemCloud;
import com.talbetra.calculator.product.ProductItemCloud;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import database.BillDatabase;
import database.CashbookDatabase;
import database.LocalDatabase;
import database.ProductDatabase;
import dialogs.ResetPasswordDialog;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener, PremiumFeatureDialog.PremiumFeatureListener {

    EditText emailInput;
    EditText passwordInput;
    Button signInButton;
    Button signUpButton;

    /**
     * Set in onCreate; every sync step reads the current user from it, so the steps are only
     * started after signInWithEmail succeeds.
     */
    private FirebaseAuth auth;
    ProgressBar progressBar;
    ImageView logoImage;
    TextView forgotPasswordView;
    String tag = "SignInActivity";



    /**
     * Only result code 1 from SignUpActivity closes this screen with RESULT_OK; any other code,
     * such as a cancel, leaves the sign-in form open.
     */
    ActivityResultLauncher<Intent> signUpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == 1) {
                SignInActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    });


    ActivityResultLauncher<Intent> accountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Ignores the account screen's result code; returning from it always finishes this
            // screen with RESULT_OK.
            SignInActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }
    });



    /**
     * Ends the sync chain at a step whose collection could not be read: the logo comes back in
     * place of the progress bar and the user is told.
     */
    private final OnFailureListener syncFailed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            // One listener instance serves every step, so the message does not say which
            // collection failed, and no later step runs.
            Toast.makeText(SignInActivity.this, getString(R.string.general_error_text), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            logoImage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Stores the user's cashbook categories locally, then opens the account screen.
     */
    private void syncCashbookCategories() {
        // Each step looks up the user again instead of receiving it from the step before.
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference cashbookCategoryCollection = db.collection("users").document(user.getUid())
                .collection("cashbook_categories");
        // Get the items that are currently in the database
        cashbookCategoryCollection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        // document.toObject maps each document's fields onto CategoryItem; an
                        // empty collection yields an empty list that is still passed to
                        // saveCategories.
                        ArrayList<CategoryItem> categories = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            CategoryItem categoryItem = document.toObject(CategoryItem.class);
                            categories.add(categoryItem);
                        }
                        CashbookDatabase cashbookDb = new CashbookDatabase(SignInActivity.this);
                        cashbookDb.saveCategories(categories);
                        // The progress bar is cleared only here, at the end of a successful chain,
                        // so it stays visible through all six reads.
                        progressBar.setVisibility(View.GONE);
                        logoImage.setVisibility(View.VISIBLE);
                        // Go to the account screen
                        Intent intent = new Intent(SignInActivity.this, AccountActivity.class);
                        // Launching through accountLauncher means that returning from the account
                        // screen closes this screen too.
                        accountLauncher.launch(intent);
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * Stores the user's customer transactions locally, then syncs the products.
     */
    private void syncCustomerTransactions() {
        // Fourth step, called from syncCashbook: reads users/{uid}/customer_transactions as
        // CTransactionItemCloud objects.
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference customerTransactions = db.collection("users").document(user.getUid())
                .collection("customer_transactions");
        // Get the items that are currently in the database
        customerTransactions.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        ArrayList<CTransactionItemCloud> transactions = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            CTransactionItemCloud transactionItem = document.toObject(CTransactionItemCloud.class);
                            transactions.add(transactionItem);
                        }
                        LocalDatabase localDatabase = new LocalDatabase(SignInActivity.this);
                        // saveCustomerTransactions is called before syncProducts, so the next read
                        // starts only after this call returns.
                        localDatabase.saveCustomerTransactions(transactions);
                        syncProducts();
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * Second step: reads users/{uid}/customers, saves them through LocalDatabase and continues
     * with syncCashbook.
     */
    private void syncCustomers() {
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference customersCollection = db.collection("users").document(user.getUid())
                .collection("customers");
        // Get the items that are currently in the database
        customersCollection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        ArrayList<CustomerItemCloud> customers = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            CustomerItemCloud customerItem = document.toObject(CustomerItemCloud.class);
                            customers.add(customerItem);
                        }
                        LocalDatabase localDatabase = new LocalDatabase(SignInActivity.this);
                        localDatabase.saveCustomers(customers);
                        syncCashbook();
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * First step, started by signInWithEmail on success: reads users/{uid}/invoices as
     * BillsItemCloud objects, saves them through BillDatabase and continues with syncCustomers.
     */
    private void syncInvoices(){
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference invoicesCollection = db.collection("users").document(user.getUid())
                .collection("invoices");
        // Get the items that are currently in the database
        invoicesCollection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        ArrayList<BillsItemCloud> invoices = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            BillsItemCloud billsItem = document.toObject(BillsItemCloud.class);
                            invoices.add(billsItem);
                        }
                        BillDatabase billDatabase = new BillDatabase(SignInActivity.this);
                        billDatabase.saveInvoices(invoices);
                        syncCustomers();
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * Fifth step: the products come from the "items" collection and are saved through
     * ProductDatabase before the category step.
     */
    private void syncProducts() {
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference productsCollection = db.collection("users").document(user.getUid())
                .collection("items");
        // Get the items that are currently in the database
        productsCollection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        ArrayList<ProductItemCloud> products = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            ProductItemCloud productItem = document.toObject(ProductItemCloud.class);
                            products.add(productItem);
                        }
                        ProductDatabase productDatabase = new ProductDatabase(SignInActivity.this);
                        productDatabase.saveProducts(products);
                        syncCashbookCategories();
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * Stores the user's cashbook transactions locally, then syncs the customer transactions.
     */
    private void syncCashbook() {
        // Third step, called from syncCustomers: reads users/{uid}/cashbook as
        // TransactionItemCloud objects.
        FirebaseUser user = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference cashbookCollection = db.collection("users").document(user.getUid())
                .collection("cashbook");
        // Get the items that are currently in the database
        cashbookCollection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshots) {
                        ArrayList<TransactionItemCloud> transactions = new ArrayList<>();
                        for(QueryDocumentSnapshot document : snapshots){
                            TransactionItemCloud transactionItem = document.toObject(TransactionItemCloud.class);
                            transactions.add(transactionItem);
                        }
                        // This step and the category step each create their own CashbookDatabase;
                        // transactions and categories go through separate save methods.
                        CashbookDatabase cashbookDb = new CashbookDatabase(SignInActivity.this);
                        cashbookDb.saveTransactions(transactions);
                        syncCustomerTransactions();
                    }
                })
                .addOnFailureListener(syncFailed);
    }


    /**
     * The id goes to the dialog in its arguments under "id"; the listener set here receives the
     * dialog's answer in onPremiumFeatureResult.
     */
    private void showPremiumFeatureDialog(int id) {
        PremiumFeatureDialog premiumFeatureDialog = new PremiumFeatureDialog();
        premiumFeatureDialog.setPremiumFeatureListener(this);
        Bundle args = new Bundle();
        args.putInt("id", id);
        premiumFeatureDialog.setArguments(args);
        premiumFeatureDialog.show(getSupportFragmentManager(), "premium_feature");
    }


    /**
     * The result arrives in the completion listener. On success the logged-in toast shows and the
     * sync chain begins with invoices, and the progress bar stays up until that chain ends or
     * fails.
     */
    private void signInWithEmail(String email, String password) {
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(SignInActivity.this, getString(R.string.text_logged_in), Toast.LENGTH_SHORT).show();
                        syncInvoices();
                    } else {
                        // If sign in fails, display a message to the user.
                        try {
                            // Rethrowing the task's exception lets the catch clauses choose the
                            // message by exception type; the first matching clause wins, so the
                            // general Exception case must stay last.
                            throw task.getException();
                        } catch(FirebaseAuthInvalidCredentialsException e) {
                            Toast.makeText(SignInActivity.this, getString(R.string.invalid_password_message), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch(FirebaseNetworkException e) {
                            Toast.makeText(SignInActivity.this, getString(R.string.internet_error_message), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(SignInActivity.this, getString(R.string.error_signing_in_message), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Only the failure path restores the logo here; on success the sync chain
                        // does it.
                        progressBar.setVisibility(View.GONE);
                        logoImage.setVisibility(View.VISIBLE);
                    }
                }
            });
    }


    @Override
    public void onPremiumFeatureResult(int id) {
        setResult(id);
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK, the same as the up arrow.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public void onClick(View v) {
        // One listener serves the three clickable views, chosen by view id.
        switch (v.getId()) {
            case R.id.sign_in_button:
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Both fields must be non-empty; no other check is made before FirebaseAuth
                // receives them.
                if(!(email.isEmpty() || password.isEmpty())){
                    progressBar.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the logo's space in the layout while the
                    // progress bar shows.
                    logoImage.setVisibility(View.INVISIBLE);
                    signInWithEmail(email, password);
                } else {
                    Toast.makeText(this, getString(R.string.enter_email_password_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sign_up_button:
                Intent signUpScreen = new Intent(SignInActivity.this, SignUpActivity.class);
                // Goes through signUpLauncher so that a result code of 1 from sign-up can close
                // this screen.
                signUpLauncher.launch(signUpScreen);
                break;
            case R.id.forgot_password_view:
                ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
                resetPasswordDialog.show(getSupportFragmentManager(), "Reset Password");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.login_activity_title));
        auth = FirebaseAuth.getInstance();
        signInButton = findViewById(R.id.sign_in_button);
        signUpButton = findViewById(R.id.sign_up_button);
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        emailInput = findViewById(R.id.email_input);
        passwordInput = findViewById(R.id.password_input);

        forgotPasswordView = findViewById(R.id.forgot_password_view);
        forgotPasswordView.setOnClickListener(this);
        // Colors the link while pressed and restores the link color on release; returning false
        // lets the click listener still receive the tap.
        forgotPasswordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextView itemView = (TextView) view;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorPrimary));
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        itemView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.link_color));
                        view.invalidate();
                        break;
                }
                return false;
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        logoImage = findViewById(R.id.logo_image);

        // Mode 0 is MODE_PRIVATE on the same file the other settings screens use; without the
        // pro_upgrade flag, the premium dialog opens over the form with id 4.
        SharedPreferences settings = getSharedPreferences("engross_bill_calc_app_shared_prefs", 0);
        boolean proUpgrade = settings.getBoolean("pro_upgrade", false);
        if(!proUpgrade) {
            showPremiumFeatureDialog(4);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up also reports RESULT_OK before closing.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
