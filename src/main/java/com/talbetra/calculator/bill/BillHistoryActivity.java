/*
 * Lists saved bills from the database, either all of them or, when the launching intent carries
 * extras, only those fetched for the named customer, with the search box hidden. Search text
 * rebuilds the adapter over a case-insensitive customer-name match. Delete requests remove a
 * record from the database and from both in-memory lists. The sort dialog calls back into
 * sortBills, which reloads from the database and reorders. The inner adapter binds each record to
 * a row and opens the bill detail screen on tap.
 */
package com.talbetra.calculator.bill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbetra.calculator.MainActivity;
import com.talbetra.calculator.R;
import com.talbetra.calculator.product.ProductSortDialog;
import com.google.android.material.textfield.TextInputLayout;

import models.BillRecord;
import database.BillDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BillHistoryActivity extends androidx.appcompat.app.AppCompatActivity implements BillItemTouchCallback.BillSwipeListener,
        ProductSortDialog.ProductSortListener{

    RecyclerView recyclerView;
    /**
     * Always the adapter currently set on recyclerView; filterBills replaces it, so adapter.bills
     * holds the rows on screen, filtered or not.
     */
    BillHistoryAdapter adapter;
    /**
     * The full list as loaded from the database. Searching shows filtered copies and leaves this
     * list whole, so clearing the search text brings every row back. Delete and click positions
     * index into the adapter's list, the rows shown.
     */
    ArrayList bills;

    /**
     * Hidden in onCreate when the intent has extras, so filtering is only offered on the all-bills
     * list.
     */
    TextInputLayout searchLayout;
    EditText searchField;

    String logTag = "BillHistoryActivity";

    /**
     * Made visible once in onCreate when the first load is empty; later deletes, filters and sorts
     * leave its visibility unchanged.
     */
    LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_history);

        Toolbar toolbar = findViewById(R.id.toolbar_bill_history);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.bill_history_list);
        searchLayout = findViewById(R.id.bill_history_search);

        // Stays the empty string when there are no extras; sortBills repeats this lookup so a
        // reload passes the same name.
        String customerName = "";
        if(getIntent().getExtras() != null) {
            customerName = getIntent().getExtras().getString("customer_name");
            searchLayout.setVisibility(View.GONE);
        }

        BillDatabase billDatabase = new BillDatabase(this);
        // This list object is also handed to the first adapter, so until a filter or sort runs,
        // the activity and the adapter share one list.
        bills = billDatabase.getBillsForCustomer(customerName);

        adapter = new BillHistoryAdapter(this, bills);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        ItemTouchHelper.Callback callback = new BillItemTouchCallback(this, this);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        searchField = findViewById(R.id.bill_history_search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterBills(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        emptyView = findViewById(R.id.empty_view_bill_history);
        if(bills.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bill_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.item_menu_sort:
                ProductSortDialog productSortDialog = new ProductSortDialog();
                productSortDialog.setSortListener(this);
                Bundle args = new Bundle();
                // Extras mean the customer-scoped list, for which the dialog gets list_type 2; the
                // all-bills list gets 1.
                if(getIntent().getExtras() != null) {
                    args.putInt("list_type", 2);
                }
                else {
                    args.putInt("list_type", 1);
                }
                productSortDialog.setArguments(args);
                productSortDialog.show(getSupportFragmentManager(), "product_sort");
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Collects the records whose customer name contains searchText, ignoring case, and shows them
     * through a fresh adapter, leaving bills untouched. An empty searchText matches every record
     * because contains("") is true. Example: "ann" keeps "Joanna" and "ANN" but not "Dan".
     */
    private void filterBills(String searchText) {
        ArrayList bills_copy = new ArrayList();

        for(BillRecord billRecord : (ArrayList<BillRecord>) bills) {
            if(billRecord.getCustomer().toLowerCase().contains(searchText.toLowerCase())) {
                bills_copy.add(billRecord);
            }
        }

        adapter = new BillHistoryAdapter(this, bills_copy);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDeleteRequested(int position) {
        deleteBill(position);
    }

    @Override
    public void onBillClicked(int position) {
        // MainActivity receives only the bill id. NEW_TASK with CLEAR_TASK finishes the current
        // task's activities, this one included, before it starts.
        int bill_id = ((BillRecord) adapter.bills.get(position)).getId();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("bill_id", bill_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The row is deleted from the database first, then from the in-memory lists, so the stored id
     * is read before the record is dropped.
     */
    private void deleteBill(int position) {
        BillDatabase billDatabase = new BillDatabase(this);
        BillRecord record = (BillRecord) adapter.bills.get(position);
        billDatabase.deleteBill(record.getId());

        // Removing from both lists covers each case. Unfiltered and before any sort they are one
        // list, so the second remove finds nothing. After a filter or sort they are separate
        // lists, and both must drop the record.
        bills.remove(record);
        adapter.bills.remove(record);
        // notifyItemRemoved animates just this row. The full refresh is posted 500 ms later
        // through a Handler on the calling thread, so it runs after the animation rather than
        // cutting it off.
        adapter.notifyItemRemoved(position);
        Handler handler = new Handler();
        handler.postDelayed(() -> refreshList(), 500);
    }

    /**
     * Reloads the same customer's bills, so each sort starts from database order and sorts do not
     * stack. Modes: 0 sorts by customer name (case-sensitive compareTo), 1 reverses database
     * order, 3 sorts by amount from low to high and 4 from high to low; any other value, 2
     * included, keeps database order. The reloaded list replaces the adapter's rows, so an active
     * search filter no longer applies.
     */
    @Override
    public void sortBills(int sortMode) {
        String customerName = "";
        if(getIntent().getExtras() != null) {
            customerName = getIntent().getExtras().getString("customer_name");
        }

        BillDatabase billDatabase = new BillDatabase(this);
        bills = billDatabase.getBillsForCustomer(customerName);

        switch (sortMode) {
            case 0: {
                Collections.sort(bills, new Comparator<BillRecord>() {
                    @Override
                    public int compare(BillRecord billRecord, BillRecord t1) {
                        return billRecord.getCustomer().compareTo(t1.getCustomer());
                    }
                });
                break;
            }
            case 1: {
                Collections.reverse(bills);
                break;
            }
            case 3: {
                Collections.sort(bills, new Comparator<BillRecord>() {
                    @Override
                    public int compare(BillRecord billRecord, BillRecord t1) {
                        return Double.compare(billRecord.getAmount(), t1.getAmount());
                    }
                });
                break;
            }
            case 4: {
                Collections.sort(bills, new Comparator<BillRecord>() {
                    @Override
                    public int compare(BillRecord billRecord, BillRecord t1) {
                        return Double.compare(t1.getAmount(), billRecord.getAmount());
                    }
                });
                break;
            }
        }

        adapter.replaceBills(bills);
    }

    /**
     * Binds BillRecord rows to row_bill_history views. It stores the reference to the list it is
     * given rather than a copy, so removals the activity makes through that reference show up
     * here.
     */
    public class BillHistoryAdapter extends RecyclerView.Adapter {

        ArrayList bills;
        Context context;

        /**
         * Prefix put before every amount, read from shared preferences once per adapter; empty
         * when no currency is stored.
         */
        String currency = "";

        BillHistoryAdapter(Context context, ArrayList bills) {
            this.context = context;
            this.bills = bills;

            SharedPreferences sharedPreferences = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
            currency = sharedPreferences.getString("currency", "");
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bill_history, parent, false);
            return new BillRowHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            BillRecord record = ((BillRecord) bills.get(position));

            BillRowHolder itemRowHolder = (BillRowHolder) holder;
            // Example: id 42, currency "$" and amount 12.5 show as "#42" and "$12.50"; %.2f rounds
            // to two places in the default locale.
            itemRowHolder.numberView.setText(("#" + record.getId()));
            itemRowHolder.customerView.setText(record.getCustomer());
            itemRowHolder.dateView.setText(record.getDate());
            itemRowHolder.amountView.setText((currency + String.format("%.2f", record.getAmount())));

            // The listener captures this row's record, not its position, so a tap opens the bill
            // that was bound even if positions have shifted since.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // BillViewActivity reads these keys back, and it reads discount and tax with
                    // getFloatExtra, so they must be put as floats to arrive.
                    Intent intent = new Intent(context, BillViewActivity.class);
                    intent.putExtra("bill_id", record.getId());
                    intent.putExtra("bill_date", record.getDate());
                    intent.putExtra("bill_type", record.getType());
                    intent.putExtra("bill_amount", record.getAmount());
                    intent.putExtra("customer_name", record.getCustomer());
                    intent.putExtra("discount", record.getDiscount());
                    intent.putExtra("tax", record.getTax());
                    intent.putExtra("cash_or_credit", record.getCashOrCredit());
                    intent.putExtra("amount_received", record.getAmountReceived());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        class BillRowHolder extends RecyclerView.ViewHolder {

            TextView numberView, customerView, dateView, amountView;

            BillRowHolder(View itemView) {
                super(itemView);

                numberView = itemView.findViewById(R.id.text_view_bill_history_number);
                customerView = itemView.findViewById(R.id.text_view_bill_history_customer);
                dateView = itemView.findViewById(R.id.text_view_bill_history_date);
                amountView = itemView.findViewById(R.id.text_view_bill_amount);
            }
        }

        /**
         * Swaps contents in place and keeps the same list object. Because bills is cleared before
         * copying, new_bills must be a different list, or nothing would be copied. Example: 5 old
         * rows and 3 new ones notify removal of positions 0–4 and insertion of 0–2.
         */
        public void replaceBills(ArrayList new_bills) {
            int bills_len = bills.size();
            bills.clear();
            notifyItemRangeRemoved(0, bills_len);

            bills.addAll(new_bills);
            notifyItemRangeInserted(0, new_bills.size());
        }
    }
}
