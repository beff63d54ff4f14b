/*
 * Keeps the bill being built in the items list and the input fields, and recomputes the total when
 * an item is added or the discount or tax text changes. On save it writes one BillRecord and its
 * items through BillDatabase, then clears the form for a new bill. onCreate sets up the views, the
 * unit names and the adapter before loadBill runs, because loading needs both the names and the
 * adapter. billId, billDate and billType carry a loaded bill's identity from loadBill to saveBill.
 */
package com.talbetra.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.talbetra.calculator.bill.BillHistoryActivity;
import com.talbetra.calculator.customer.CustomersActivity;
import com.talbetra.calculator.product.ProductsActivity;
import com.talbetra.calculator.settings.AboutActivity;
import com.talbetra.calculator.settings.AccountActivity;
import com.talbetra.calculator.settings.BusinessDetailsActivity;
import com.talbetra.calculator.settings.SignInActivity;
import com.talbetra.calculator.settings.SupportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import database.BillDatabase;
import helpers.BillItemsAdapter;
import helpers.BillShareHelper;
import models.BillRecord;

/**
 * The app's start: makes a new bill, or edits the saved bill whose "bill_id" came in the launch
 * extras, and opens the other screens from its menu.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    EditText customerInput, itemNameInput, quantityInput, rateInput, discountInput, taxInput, receivedInput;
    Spinner unitSpinner;
    TextView totalView;
    RecyclerView itemsList;
    BillItemsAdapter itemsAdapter;
    /**
     * Passed to BillItemsAdapter in onCreate. Each change to this list is followed by a notify
     * call on that adapter so the rows redraw.
     */
    ArrayList<ItemsListItem> items = new ArrayList<>();
    /**
     * Indexed by spinner position, and that position is used as an item's unit id.
     */
    ArrayList<String> unitNames;

    /**
     * 0 while a new bill is made; the saved bill's id, date and type while one is edited.
     */
    int billId = 0;
    /**
     * Set when a bill is loaded or when a new bill is first saved. Because saveBill sets it only
     * while billId is 0, an edited bill keeps its original date.
     */
    String billDate;
    int billType = 0;

    /**
     * A text that is not yet a number, such as "" or ".", counts as 0.
     */
    private static double parse(EditText input) {
        try {
            return Double.parseDouble(input.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The items' sum less the discount %, plus the tax % on the discounted sum.
     */
    private double getTotal() {
        double subtotal = 0;
        for (ItemsListItem item : items) {
            subtotal += item.getAmount();
        }
        // Example: items summing to 200 with discount 10 and tax 5 give 200 × 90 / 100 = 180, then
        // 180 × 105 / 100 = 189. Empty discount and tax fields count as 0 and leave the sum
        // unchanged.
        return subtotal * (100 - parse(discountInput)) / 100 * (100 + parse(taxInput)) / 100;
    }

    private void updateTotal() {
        // String.format without a locale uses the default locale, so the decimal mark may be a
        // comma.
        totalView.setText(String.format("%.2f", getTotal()));
    }

    /**
     * An item line without a name or a quantity is not added.
     */
    private void addItem() {
        String name = itemNameInput.getText().toString();
        // The rate may be left empty; parse then counts it as 0, so the line's amount is 0.
        if (name.isEmpty() || quantityInput.getText().toString().isEmpty()) {
            return;
        }
        // The spinner position becomes the unit id, and the name at that same index in unitNames
        // becomes the displayed unit.
        int unitId = unitSpinner.getSelectedItemPosition();
        ItemsListItem item = new ItemsListItem(0, 0, name, unitId, parse(quantityInput), parse(rateInput));
        item.setUnit(unitNames.get(unitId));
        items.add(item);
        // The item was appended, so its index is size − 1.
        itemsAdapter.notifyItemInserted(items.size() - 1);
        itemNameInput.setText("");
        quantityInput.setText("");
        rateInput.setText("");
        updateTotal();
    }

    /**
     * Refuses a bill without a customer or an item; otherwise stores it and starts a new one.
     */
    private void saveBill() {
        String customer = customerInput.getText().toString();
        if (customer.isEmpty() || items.isEmpty()) {
            Toast.makeText(this, getString(R.string.bill_incomplete_message), Toast.LENGTH_SHORT).show();
            return;
        }
        String received = receivedInput.getText().toString();
        // Only a new bill gets a timestamp. An edited bill reuses the billDate read in loadBill.
        if (billId == 0) {
            billDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
        }
        BillRecord bill = new BillRecord(billId, customer, billDate, billType, getTotal(),
                (float) parse(discountInput), (float) parse(taxInput), received.isEmpty() ? 0 : 1, parse(receivedInput));
        new BillDatabase(this).saveBill(bill, items);
        Toast.makeText(this, getString(R.string.bill_saved_message), Toast.LENGTH_SHORT).show();

        // Resetting billId to 0 makes the next bill a new one, which also gives it a fresh date on
        // its first save.
        billId = 0;
        billType = 0;
        // Item fields are left out because addItem already clears them. Clearing discount and tax
        // fires the watcher, and the final updateTotal after clearing the items shows 0.00.
        for (EditText input : new EditText[]{customerInput, discountInput, taxInput, receivedInput}) {
            input.setText("");
        }
        items.clear();
        itemsAdapter.notifyDataSetChanged();
        updateTotal();
    }

    private void loadBill(int id) {
        BillDatabase billDatabase = new BillDatabase(this);
        BillRecord bill = billDatabase.getBill(id);
        // Keeping the loaded id here makes saveBill write this bill back rather than start a new
        // one.
        billId = id;
        billDate = bill.getDate();
        billType = bill.getType();
        customerInput.setText(bill.getCustomer());
        // String.valueOf(float) shows 10 as "10.0". Each setText fires the watcher before the
        // items are loaded, so the total is recomputed again at the end.
        discountInput.setText(String.valueOf(bill.getDiscount()));
        taxInput.setText(String.valueOf(bill.getTax()));
        // The received amount is restored only for cash-or-credit 1. Otherwise the field is left
        // as it was.
        if (bill.getCashOrCredit() == 1) {
            receivedInput.setText(String.valueOf(bill.getAmountReceived()));
        }
        // Each returned object is cast to ItemsListItem. Its unit id must be a valid index into
        // unitNames, or the lookup throws IndexOutOfBoundsException.
        for (Object itemObj : billDatabase.getItems(id, false)) {
            ItemsListItem item = (ItemsListItem) itemObj;
            item.setUnit(unitNames.get(item.getUnitId()));
            items.add(item);
        }
        itemsAdapter.notifyDataSetChanged();
        updateTotal();
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in onCreate reach here, and any other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.add_item_button:
                addItem();
                break;
            case R.id.save_bill_button:
                saveBill();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        customerInput = findViewById(R.id.customer_name_input);
        itemNameInput = findViewById(R.id.item_name_input);
        quantityInput = findViewById(R.id.item_quantity_input);
        rateInput = findViewById(R.id.item_rate_input);
        discountInput = findViewById(R.id.discount_input);
        taxInput = findViewById(R.id.tax_input);
        receivedInput = findViewById(R.id.amount_received_input);
        totalView = findViewById(R.id.total_view);
        unitSpinner = findViewById(R.id.item_unit_spinner);
        itemsList = findViewById(R.id.bill_items_list);

        // Must run before the spinner adapter is set and before loadBill, because both read
        // unitNames.
        unitNames = new BillShareHelper(this).getUnitNames();
        unitSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unitNames));

        itemsAdapter = new BillItemsAdapter(this, items);
        itemsList.setLayoutManager(new LinearLayoutManager(this));
        itemsList.setAdapter(itemsAdapter);

        findViewById(R.id.add_item_button).setOnClickListener(this);
        findViewById(R.id.save_bill_button).setOnClickListener(this);

        TextWatcher totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        // Quantity and rate are not watched, because they affect the total only once a line is
        // added.
        discountInput.addTextChangedListener(totalWatcher);
        taxInput.addTextChangedListener(totalWatcher);
        updateTotal();

        // The hasExtra check separates editing from a new bill, and the 0 default is never used.
        // loadBill runs last because it needs the adapter, the unit names and the watchers already
        // in place.
        if (getIntent().hasExtra("bill_id")) {
            loadBill(getIntent().getIntExtra("bill_id", 0));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.item_menu_calculator:
                screen = BasicCalculatorActivity.class;
                break;
            case R.id.item_menu_bill_history:
                screen = BillHistoryActivity.class;
                break;
            case R.id.item_menu_customers:
                screen = CustomersActivity.class;
                break;
            case R.id.item_menu_products:
                screen = ProductsActivity.class;
                break;
            case R.id.item_menu_business_details:
                screen = BusinessDetailsActivity.class;
                break;
            case R.id.item_menu_account:
                // Opens the account screen when FirebaseAuth reports a signed-in user, and the
                // sign-in screen otherwise.
                screen = FirebaseAuth.getInstance().getCurrentUser() != null ? AccountActivity.class : SignInActivity.class;
                break;
            case R.id.item_menu_support:
                screen = SupportActivity.class;
                break;
            case R.id.item_menu_about:
                screen = AboutActivity.class;
                break;
            default:
                // Any other item, such as the system ones, is left to the default handling.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
