/*
 * loadCustomers rebuilds the customers list from LocalDatabase and maps each customer to a title
 * and subtitle row. The click listener indexes that same list by row position, so the two stay
 * aligned. A new customer comes back through onCustomerAdded, is saved, and triggers a reload.
 * Returning from the customer screen also reloads.
 */
package com.talbetra.calculator.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import database.LocalDatabase;

/**
 * The stored customers, one row each with the name and the balance. "Add" opens CustomerDialog;
 * a tap opens the customer's screen, and the list is read again when it returns.
 */
public class CustomersActivity extends AppCompatActivity implements CustomerDialog.CustomerDialogListener {

    ArrayList<Customer> customers;
    ListView listView;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * registerForActivityResult requires. The result code is ignored, and every return reloads the
     * list.
     */
    ActivityResultLauncher<Intent> customerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> loadCustomers());

    private void loadCustomers() {
        // Replacing the list on each load keeps it in the same order as the rows built below,
        // which the click listener relies on.
        customers = new LocalDatabase(this).getCustomers();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (Customer customer : customers) {
            Map<String, String> row = new HashMap<>();
            row.put("title", customer.getName());
            // The balance is shown with two decimals in the default locale.
            row.put("subtitle", String.format("%.2f", customer.getBalance()));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.settings_item_list,
                new String[]{"title", "subtitle"}, new int[]{R.id.title, R.id.subtitle}));
    }

    @Override
    public void onCustomerAdded(int position, Customer customer) {
        // The customer arrives with id -1 from the dialog's add path. The position argument is not
        // used.
        new LocalDatabase(this).saveCustomer(customer);
        loadCustomers();
    }

    // Not reached: the dialog is only opened here to add a customer.
    @Override
    public void onCustomerUpdated(int id, Customer customer) {
    }

    @Override
    public void onCustomerDeleted(int id) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_items_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.customers_title);

        listView = findViewById(R.id.list_view);
        // The tapped Customer is passed whole as a Serializable "customer" extra.
        listView.setOnItemClickListener((parent, view, position, id) -> customerLauncher.launch(
                new Intent(this, CustomerActivity.class).putExtra("customer", customers.get(position))));
        loadCustomers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mt_add:
                // The dialog gets no arguments, so it opens in add mode.
                CustomerDialog customerDialog = new CustomerDialog();
                customerDialog.setCustomerDialogListener(this);
                customerDialog.show(getSupportFragmentManager(), "add_customer");
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
