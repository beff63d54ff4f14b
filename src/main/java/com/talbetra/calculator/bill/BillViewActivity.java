/*
 * Shows one saved bill from its launching intent. The final amount, discount and tax percentages,
 * payment mode and amount received become subtotal, discount, tax and change rows. The bill's
 * items are loaded from the database by id, given unit names and listed. The share menu item
 * applies a free-use limit and counters in shared preferences, then hands the same derived figures
 * and item list to BillShareHelper; shareBill repeats that hand-off when a permission result
 * grants the request. Edit reopens MainActivity with the bill id in a cleared task.
 */
package com.talbetra.calculator.bill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.MainActivity;
import com.talbetra.calculator.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import helpers.BillItemsAdapter;
import helpers.BillShareHelper;
import database.BillDatabase;

import java.util.ArrayList;

public class BillViewActivity extends androidx.appcompat.app.AppCompatActivity {

    RecyclerView itemsList;
    TextView dateView, subtotalView, subtotalLabel, discountView,
    discountLabel, taxView, taxLabel, totalView, changeView, receivedView,
            receivedLabel, changeLabel;
    /**
     * Prefix for every amount shown; empty when no currency is saved.
     */
    String currency = "";
    BillItemsAdapter itemsAdapter;
    /**
     * Filled in onCreate with the bill's items, unit names already set; both share paths pass this
     * same list to BillShareHelper.
     */
    ArrayList items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_view);

        Toolbar toolbar = findViewById(R.id.toolbar_bill_view);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dateView = findViewById(R.id.bill_view_date_field);
        subtotalView = findViewById(R.id.bill_view_subtotal_field);
        subtotalLabel = findViewById(R.id.bill_view_subtotal_label);
        discountView = findViewById(R.id.bill_view_discount_field);
        discountLabel = findViewById(R.id.bill_view_discount_label);
        taxView = findViewById(R.id.bill_view_tax_field);
        taxLabel = findViewById(R.id.bill_view_tax_label);
        totalView = findViewById(R.id.bill_view_total_field);
        changeView = findViewById(R.id.bill_view_change_field);
        receivedLabel = findViewById(R.id.text_view_amount_received);
        receivedView = findViewById(R.id.bill_view_amount_received_field);
        changeLabel = findViewById(R.id.bill_view_change_label);

        SharedPreferences sharedPreferences = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        currency = sharedPreferences.getString("currency", "");

        int bill_id = getIntent().getIntExtra("bill_id", 0);

        String customer_name = getIntent().getStringExtra("customer_name");
        getSupportActionBar().setTitle(customer_name);

        double bill_amount = getIntent().getDoubleExtra("bill_amount", 0);

        // Discount and tax are percentages read as float extras, 0 when absent. A discount of
        // exactly 100 makes the divisor below zero, so the subtotal becomes Infinity, or NaN when
        // the amount is 0.
        float bill_discount = getIntent().getFloatExtra("discount", 0);
        // The stored amount equals subtotal × (100 − discount)/100 × (100 + tax)/100, which the
        // next step inverts. Example: 10% discount, 5% tax and amount 189 give 1,890,000 / (90 ×
        // 105) = 200.
        float bill_tax = getIntent().getFloatExtra("tax", 0);

        // Recover the subtotal before discount and tax from the final amount
        double subtotal = (bill_amount * 10000)/((100 - bill_discount) * ((100 + bill_tax)));

        // 1 shows the received and change rows. For example, an amount of 189 with 200 received
        // shows a change of 11.00.
        if(getIntent().getIntExtra("cash_or_credit", 0) == 1) {
            receivedView.setVisibility(View.VISIBLE);
            changeView.setVisibility(View.VISIBLE);
            changeLabel.setVisibility(View.VISIBLE);
            receivedLabel.setVisibility(View.VISIBLE);

            // Change is received minus the final amount, so it is negative when less was received:
            // 150 received on 189 shows -39.00.
            double received = getIntent().getDoubleExtra("amount_received", 0);
            receivedView.setText(currency + String.format("%.2f", received));
            changeView.setText(currency + String.format("%.2f", received - bill_amount));
        }

        // The subtotal row only appears when a discount or tax makes it differ from the total.
        if(bill_discount>0 || bill_tax>0) {
            subtotalView.setVisibility(View.VISIBLE);
            subtotalLabel.setVisibility(View.VISIBLE);
            subtotalView.setText(currency + String.format("%.2f", subtotal));
        }
        else {
            subtotalView.setVisibility(View.GONE);
            subtotalLabel.setVisibility(View.GONE);
        }

        double discount = 0;
        if(bill_discount > 0) {
            discountView.setVisibility(View.VISIBLE);
            discountLabel.setVisibility(View.VISIBLE);
            // Discount is a share of the recovered subtotal: 10% of 200 gives 20.00. The label
            // prints the percentage with two decimals, as "(10.00%)".
            discount = (bill_discount/100) * subtotal;
            discountLabel.setText(getString(R.string.discount_label) + " " + ("(" + String.format("%.2f", bill_discount) + "%)"));
            discountView.setText((currency + String.format("%.2f", discount)));
        }
        else {
            discountView.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
        }

        if(bill_tax > 0) {
            taxView.setVisibility(View.VISIBLE);
            taxLabel.setVisibility(View.VISIBLE);
            // Unlike the discount label, the tax percentage uses float toString, so 5 shows as
            // "(5.0%)". Tax is taken on the discounted subtotal: (200 − 20) × 5/100 = 9.00, and
            // 200 − 20 + 9 = 189 matches the total.
            taxLabel.setText(getString(R.string.tax_label) + " " + "(" + bill_tax + "%)");
            taxView.setText(currency + String.format("%.2f", (subtotal-discount)*(bill_tax/100)));
        }
        else {
            taxView.setVisibility(View.GONE);
            taxLabel.setVisibility(View.GONE);
        }

        // The total is the stored amount itself, not a sum of the rows, so rounding in the derived
        // rows cannot shift it.
        totalView.setText(currency + String.format("%.2f", bill_amount));
        dateView.setText(getIntent().getStringExtra("bill_date"));

        BillDatabase billDatabase = new BillDatabase(this);
        // Items are loaded by bill id; with no id extra this asks for bill 0.
        items = billDatabase.getItems(bill_id,false);

        // Each item's unit id is used as an index into the unit-name list, so every id must fall
        // within its size.
        ArrayList<String> unitNames = new BillShareHelper(this).getUnitNames();
        for(Object itemObj : items) {
            ItemsListItem item = (ItemsListItem) itemObj;
            item.setUnit(unitNames.get(item.getUnitId()));
        }

        itemsList = findViewById(R.id.bill_view_items_list);
        itemsAdapter = new BillItemsAdapter(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        itemsList.setLayoutManager(layoutManager);
        itemsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        itemsList.setAdapter(itemsAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bill_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.item_menu_edit_bill: {
                // NEW_TASK with CLEAR_TASK ends the current task's activities, this one included,
                // before MainActivity starts with the bill id.
                int bill_id = getIntent().getIntExtra("bill_id", 0);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("bill_id", bill_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity(intent);

                return true;
            }

            case R.id.item_menu_share: {
                SharedPreferences sharedPreferences = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
                boolean isPremium = sharedPreferences.getBoolean("pro_upgrade", false);

                // Free users may share while the stored count is below 10. A count of 9 lets the
                // share through and stores 10, and the next attempt stops here with a toast.
                // Premium users skip the limit but are still counted.
                int billsShared = sharedPreferences.getInt("bills_shared", 0);

                if(!isPremium && billsShared >= 10) {
                    logShareEvent("share_bill_free_limit_history");
                    Toast.makeText(BillViewActivity.this, "Please upgrade to Premium to share unlimited bills.", Toast.LENGTH_LONG).show();
                    return true;
                }

                if(!isPremium) {
                    logShareEvent("share_bill_free_history");
                }
                else {
                    logShareEvent("share_bill_premium_history");
                }

                // Both counters are incremented before BillShareHelper is called; bill_no is not
                // passed to the share.
                int num_shared = sharedPreferences.getInt("bills_shared", 0);
                sharedPreferences.edit().putInt("bills_shared", num_shared + 1).apply();

                int bill_no = sharedPreferences.getInt("bill_no", 0);
                sharedPreferences.edit().putInt("bill_no", bill_no + 1).apply();

                String customer_name = getIntent().getStringExtra("customer_name");
                String bill_date = getIntent().getStringExtra("bill_date");
                int bill_type = getIntent().getIntExtra("bill_type", 0);

                double bill_amount = getIntent().getDoubleExtra("bill_amount", 0);

                float bill_discount = getIntent().getFloatExtra("discount", 0);
                float bill_tax = getIntent().getFloatExtra("tax", 0);

                double bill_subtotal = (bill_amount * 10000)/((100 - bill_discount) * ((100 + bill_tax)));
                double bill_discount_amount = bill_subtotal * (bill_discount/100);
                double bill_tax_amount = (bill_subtotal - bill_discount_amount) * (bill_tax/100);

                int cash_or_credit = getIntent().getIntExtra("cash_or_credit", 0);
                double amount_received = getIntent().getDoubleExtra("amount_received", 0);
                double change = amount_received - bill_amount;

                // Logged in addition to the free or premium event, so each share that passes the
                // limit records two events.
                logShareEvent("share_bill_from_history");

                BillShareHelper billShareHelper = new BillShareHelper(BillViewActivity.this);

                billShareHelper.share(customer_name, bill_date, bill_type, bill_tax, bill_discount,
                        bill_tax_amount, bill_discount_amount, bill_subtotal, bill_amount,
                        cash_or_credit, amount_received, change, items);

                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Same figures and share call as the menu branch, but without the free-use limit or counter
     * updates; it is only called from onRequestPermissionsResult.
     */
    private void shareBill() {
        String customer_name = getIntent().getStringExtra("customer_name");

        String bill_date = getIntent().getStringExtra("bill_date");
        int bill_type = getIntent().getIntExtra("bill_type", 0);

        double bill_amount = getIntent().getDoubleExtra("bill_amount", 0);

        float bill_discount = getIntent().getFloatExtra("discount", 0);
        float bill_tax = getIntent().getFloatExtra("tax", 0);

        double bill_subtotal = (bill_amount * 10000)/((100 - bill_discount) * ((100 + bill_tax)));
        double bill_discount_amount = bill_subtotal * (bill_discount/100);
        double bill_tax_amount = (bill_subtotal - bill_discount_amount) * (bill_tax/100);

        int cash_or_credit = getIntent().getIntExtra("cash_or_credit", 0);
        double amount_received = getIntent().getDoubleExtra("amount_received", 0);
        double change = amount_received - bill_amount;

        logShareEvent("share_bill_from_history");

        BillShareHelper billShareHelper = new BillShareHelper(BillViewActivity.this);

        billShareHelper.share(customer_name, bill_date, bill_type, bill_tax, bill_discount,
                bill_tax_amount, bill_discount_amount, bill_subtotal, bill_amount,
                cash_or_credit, amount_received, change, items);
    }

    /**
     * Every request code is handled alike, and only the first result is checked; an empty result
     * array shares nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareBill();
        }
    }

    /**
     * Logs an analytics event named by the caller, with the single parameter value = "pressed".
     */
    private void logShareEvent(String eventName) {

        Bundle bundle = new Bundle();
        bundle.putString("value", "pressed");

        FirebaseAnalytics.getInstance(this).logEvent(eventName, bundle);
    }

}
