/*
 * Shows one customer's transaction history and keeps that customer's balance in step with every
 * add, edit and delete. onCreate takes the customer from the intent and loads its transactions
 * from LocalDatabase into one list shared with the adapter. It also wires the two add buttons and
 * the row clicks to TransactionDialog. Each dialog callback goes through applyTransaction or a
 * delete, which adjusts the in-memory customer balance, writes to LocalDatabase and then rereads
 * the list. The menu edits the customer through CustomerDialog, opens bill history or dials the
 * stored number, and leaving the screen sets result code 1.
 */
package com.talbetra.calculator.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;
import com.talbetra.calculator.bill.BillHistoryActivity;
import com.talbetra.calculator.cashbook.TransactionDialog;
import com.talbetra.calculator.cashbook.TransactionInput;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import database.LocalDatabase;

public class CustomerActivity extends AppCompatActivity implements
        View.OnClickListener,
        TransactionDialog.TransactionDialogListener, CustomerDialog.CustomerDialogListener {

    /**
     * Does nothing: this screen only edits or deletes the customer it shows.
     */
    @Override
    public void onCustomerAdded(int position, Customer customer) {

    }

    /**
     * In-memory copy whose balance is changed here before each database write and passed along
     * with it; it is replaced whole when the customer is edited.
     */
    Customer customer;
    int customerId = 0;

    String logTag = "CustomerActivity";
    ListView transactionList;
    /**
     * The same list object is handed to the adapter; reloadTransactions clears through the adapter
     * and then refills this list, so both must stay one object.
     */
    ArrayList transactions;
    CustomerTransactionAdapter adapter;


    Button addInButton;
    Button addOutButton;

    /**
     * Handles both new and edited entries: a negative position means new, and any other position
     * indexes transactions. inOut 2 adds to the balance and any other value subtracts, so with
     * balance 100 and amount 25 a new entry gives 125 for inOut 2 and 75 for inOut 3.
     */
    private void applyTransaction(int position, TransactionInput transactionInput) {

        int inOut = transactionInput.getInOut();
        double newBalance;
        double difference;
        int id;

        if (position < 0) {
            difference = 0;
            // -1 marks an entry that has no stored id yet.
            id = -1;
            if (inOut == 2) {
                newBalance = customer.getBalance() + transactionInput.getAmount();

            } else {
                newBalance = customer.getBalance() - transactionInput.getAmount();
            }
            customer.setBalance(newBalance);
        } else {
            // The old amount and balance are read from the row at the dialog's position, which
            // must still match this list's order.
            CustomerTransaction transaction = (CustomerTransaction) transactions.get(position);

            id = transaction.getId();
            // editing: shift the balances by the difference between the old and the new amount
            difference = transaction.getAmount() - transactionInput.getAmount();

            // Example: amount 50 edited to 30 gives difference = 20. With inOut 2, the entry's
            // balance 120 becomes 100 and the customer balance also drops by 20.
            if (inOut == 2) {
                newBalance = transaction.getBalance() - difference;
                customer.setBalance(customer.getBalance() - difference);
            } else {
                newBalance = transaction.getBalance() + difference;
                customer.setBalance(customer.getBalance() + difference);
            }

        }


        // Type is stored as inOut minus 2, so 2 becomes 0 and 3 becomes 1; the row click adds 2
        // back when it reopens the entry.
        CustomerTransaction cTran = new CustomerTransaction(
                id,
                customerId,
                transactionInput.getAmount(),
                (transactionInput.getInOut() - 2),
                newBalance,
                transactionInput.getNote(),
                transactionInput.getDateTime()
        );

        Log.i(logTag, "onTransactionAdded: " + customerId);

        // Receives the already-updated customer balance and the difference, which is 0 for a
        // new entry.
        new LocalDatabase(this).saveCustomerTransaction(
                customerId,
                customer.getName(),
                cTran,
                customer.getBalance(),
                difference
        );
        // The list is read again: a new entry comes first with its stored id, and the entries
        // after an edited one show their shifted balances.
        reloadTransactions();
    }

    /**
     * Empties the shared list through the adapter, fills it from a fresh query, then tells the
     * view to redraw.
     */
    private void reloadTransactions() {
        adapter.clear();
        transactions.addAll(new LocalDatabase(this).getCustomerTransactions(customerId));
        adapter.notifyDataSetChanged();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; an empty contact shows a toast instead.
     */
    private void callCustomer() {
        String num = customer.getContact();

        if (!num.isEmpty()) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);

            callIntent.setData(Uri.parse("tel:" + num));

            startActivity(callIntent);

        } else {
            Toast.makeText(this, getString(R.string.no_number), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Saves first, then replaces the in-memory customer and the title; customerId is kept, so
     * later queries still use the original id.
     */
    @Override
    public void onCustomerUpdated(int id, Customer _customer) {
        Log.i(logTag, "onCustomerUpdated: called");
        new LocalDatabase(this).updateCustomer(id, _customer);
        customer = _customer;

        getSupportActionBar().setTitle(_customer.getName());
    }

    /**
     * Passes only in_out, 2 or 3; unlike a row click, it gives no position and no transaction.
     */
    private void openTransactionDialog(int inOut) {

        TransactionDialog transactionDialog = new TransactionDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("in_out", inOut);

        transactionDialog.setArguments(bundle);
        transactionDialog.setTransactionDialogListener(this);

        transactionDialog.show(
                getSupportFragmentManager(),
                "add_transaction"
        );
    }

    private void openEditCustomer() {
        CustomerDialog customerDialog = new CustomerDialog();

        Log.i(logTag, "openEditCustomer: called");
        customerDialog.setCustomerDialogListener(this);

        Bundle bundle = new Bundle();
        bundle.putInt("customer_id", customerId);
        bundle.putSerializable("customer", customer);
        customerDialog.setArguments(bundle);

        customerDialog.show(
                getSupportFragmentManager(),
                "add_customer"
        );

    }

    private void logAnalyticsEvent(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, "pressed");
        FirebaseAnalytics.getInstance(this).logEvent(
                eventName,
                bundle
        );
    }

    @Override
    public void onTransactionUpdated(int position, TransactionInput transactionInput) {
        applyTransaction(position, transactionInput);
    }

    /**
     * The position from the dialog is ignored; -1 forces the new-entry branch.
     */
    @Override
    public void onTransactionAdded(int position, TransactionInput transactionInput) {

        applyTransaction(-1, transactionInput);

    }

    /**
     * The row comes from the adapter and is deleted by id, with its amount and type passed along
     * for the stored balance. Example: type 0 with amount 40 lowers the balance by 40, and type 1
     * raises it by 40.
     */
    @Override
    public void onTransactionDeleted(int position) {
        CustomerTransaction cTran = (CustomerTransaction) adapter.getItem(position);
        new LocalDatabase(this)
                .deleteCustomerTransaction(
                        cTran.getId(),
                        cTran.getAmount(),
                        cTran.getType(),
                        customerId
        );
        // the same change the delete made to the stored balance
        customer.setBalance(customer.getBalance() + (cTran.getType() == 0 ? -cTran.getAmount() : cTran.getAmount()));

        reloadTransactions();
    }

    /**
     * Returns the deleted id under customer_id with result code 1, the same code that back and
     * home use without data.
     */
    @Override
    public void onCustomerDeleted(int id) {
        new LocalDatabase(this)
                .deleteCustomer(id);
        Intent intent = new Intent();
        intent.putExtra("customer_id", id);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(1);
        finish();
    }

    /**
     * The in button opens the dialog with 2 and the cr button with 3, the two cases
     * applyTransaction tells apart.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_cr_customer:
                openTransactionDialog(3);
                break;
            case R.id.btn_add_in_customer:
                openTransactionDialog(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        // The customer must arrive as a Serializable extra named customer.
        customer = (Customer) getIntent().getExtras().getSerializable("customer");

        actionBar.setTitle(customer.getName());

        customerId = customer.getId();


        // Loaded once here; this same list object is given to the adapter below.
        transactions = new LocalDatabase(this)
                .getCustomerTransactions(customerId);

        Log.i(logTag, "onCreate: ls " + transactions.size());
        transactionList = findViewById(R.id.list_customer_trans);

        adapter = new CustomerTransactionAdapter(
                this,
                transactions
        );


        transactionList.setAdapter(adapter);
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position passed here is the index that applyTransaction later reads from
                // transactions when the edit comes back.
                CustomerTransaction transaction = (CustomerTransaction) transactions.get(position);

                TransactionDialog transactionDialog = new TransactionDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("in_out", transaction.getType() + 2);
                bundle.putInt("position", position);
                bundle.putSerializable("transaction", transaction);
                transactionDialog.setArguments(bundle);
                transactionDialog.setTransactionDialogListener(CustomerActivity.this);

                transactionDialog.show(
                        getSupportFragmentManager(),
                        "transaction_dialog"
                );
            }

        });

        addInButton = findViewById(R.id.btn_add_in_customer);
        addOutButton = findViewById(R.id.btn_add_cr_customer);

        addInButton.setOnClickListener(this);
        addOutButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_customers, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        Bundle b;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(1);
                finish();
                return true;
            case R.id.mt_edit:
                openEditCustomer();
                return true;

            case R.id.mt_bill_history:
                intent = new Intent(this, BillHistoryActivity.class);
                b = new Bundle();
                // Bill history is looked up by customer name, not by id.
                b.putString("customer_name", customer.getName());
                intent.putExtras(b);
                startActivity(intent);
                return true;
            case R.id.mt_call_cus:
                logAnalyticsEvent("call_customer_pressed");
                callCustomer();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
