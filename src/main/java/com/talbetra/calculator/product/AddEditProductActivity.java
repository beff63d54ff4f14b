/*
 * Edits one product, or creates one when the intent has no product extra, and hands the result
 * back to the caller instead of saving it. In edit mode the typed stock field is hidden, and stock
 * changes only through StockDialog, whose callback rewrites the shown stock and its value. Saving
 * builds a Product from the fields and returns it with result code 1. A confirmed delete returns
 * the id with code 2, and back and home return -1. The position extra comes in with the product
 * and goes back out with either result.
 */
package com.talbetra.calculator.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbetra.calculator.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import helpers.BillShareHelper;

import java.util.ArrayList;
import java.util.Locale;

public class AddEditProductActivity extends AppCompatActivity implements View.OnClickListener, StockDialog.StockDialogListener {

    /**
     * Always starts from the stock in the intent, not from the shown value, so changes do not add
     * up: with stock 10, adding 5 shows 15, then reducing 3 shows 7, not 12. addOrReduce 0 adds
     * and any other value subtracts.
     */
    @Override
    public void onStockChanged(int addOrReduce, double amount) {
        Product product = (Product) getIntent().getSerializableExtra("product");
        double updatedStock;
        if (addOrReduce == 0) {
            updatedStock = product.getStock() + amount;
        } else {
            updatedStock = product.getStock() - amount;
        }

        // Locale.US keeps the "." that saveProduct's parseDouble reads, whatever the device locale.
        currentStockText.setText(String.format(Locale.US, "%.2f", updatedStock));

        // The value is cost price times the new stock, so 2.5 times 15 gives 37.50; this text is
        // only displayed and never parsed.
        double updatedValue = product.getCostPrice() * updatedStock;
        stockValueText.setText(String.format("%.2f", updatedValue));

    }

    /**
     * Stays -1 when adding; edit mode copies the product's id.
     */
    int productId = -1;

    TextInputEditText nameInput;
    TextInputEditText sellPriceInput;
    TextInputEditText costPriceInput;
    TextInputEditText stockInput;
    TextInputEditText lowStockInput;

    LinearLayout editStockRow;
    LinearLayout stockButtonRow;

    TextInputLayout stockLayout;
    Button addStockButton;
    Button saveButton;
    Button reduceStockButton;
    TextView currentStockText;
    TextView stockValueText;

    LinearLayout unitRow;
    Spinner unitSpinner;
    /**
     * Index of the selected spinner entry, stored on the product as its unit.
     */
    int unit = 0;
    /**
     * Stays -1 when adding; saveProduct treats any value above -1 as edit mode and then takes
     * stock from the shown text.
     */
    int position = -1;

    /**
     * Reads every field; an empty price, stock or low-stock field counts as 0.0.
     */
    private void saveProduct() {
        String name = nameInput.getText().toString();

        double sellPrice = 0.0;
        double costPrice = 0.0;
        double stock = 0.0;
        double lowStock = 0.0;

        if (!sellPriceInput.getText().toString().isEmpty())
            sellPrice = Double.parseDouble(sellPriceInput.getText().toString());

        if (!costPriceInput.getText().toString().isEmpty())
            costPrice = Double.parseDouble(costPriceInput.getText().toString());

        if (!stockInput.getText().toString().isEmpty())
            stock = Double.parseDouble(stockInput.getText().toString());

        if (!lowStockInput.getText().toString().isEmpty())
            lowStock = Double.parseDouble(lowStockInput.getText().toString());


        // In edit mode the stock input is hidden, so stock comes from the shown text, which holds
        // the intent's stock or the last StockDialog result.
        if (position > -1) {
            stock = Double.parseDouble(currentStockText.getText().toString());
        }

        // With an empty name nothing is returned and the screen stays open.
        if (name.length() > 0) {
            Product nProduct =
                    new Product(
                            productId,
                            name,
                            sellPrice,
                            costPrice,
                            stock,
                            lowStock,
                            unit
                    );

            Intent intent = new Intent();
            intent.putExtra("product", nProduct);
            intent.putExtra("position", position);

            // Returns the new Product under product, along with the unchanged position, using
            // result code 1.
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Result code 2 carries only the id and the position; no Product is sent.
     */
    private void deleteProduct() {
        Intent intent = new Intent();
        intent.putExtra("product_id", productId);
        intent.putExtra("position", position);
        setResult(2, intent);
        finish();
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons; only the delete
     * button reaches deleteProduct.
     */
    public void showDeleteDialog() {
        String name = nameInput.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete) + " " + name + "?")
                .setPositiveButton(getString(R.string.delete),
                        (dialog, which) -> {
                            deleteProduct();
                        })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.setCancelable(false);
        builder.show();
    }


    private void openStockDialog(int addOrReduce) {
        // The dialog gets the intent's original stock and the currently selected unit.
        Product product = (Product) getIntent().getSerializableExtra("product");

        StockDialog stockDialog = new StockDialog();
        Bundle b = new Bundle();
        b.putInt("add_or_reduce", addOrReduce);
        b.putDouble("stock", product.getStock());
        b.putInt("product_unit", unit);
        stockDialog.setArguments(b);
        stockDialog.setStockDialogListener(this);

        stockDialog.show(
                getSupportFragmentManager(),
                "add_stock"
        );
    }

    @Override
    public void onBackPressed() {
        // -1 equals Activity.RESULT_OK and carries no data; save and delete use 1 and 2.
        setResult(-1);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Reduce passes 1 and add passes 0, matching onStockChanged, where 0 adds.
        switch (v.getId()) {
            case R.id.btn_add_product:
                saveProduct();
                break;
            case R.id.btn_reduce_stock:
                openStockDialog(1);
                break;
            case R.id.btn_add_stock:
                openStockDialog(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.add_product));


        editStockRow = findViewById(R.id.edit_stock_row);
        stockButtonRow = findViewById(R.id.add_stock_button_row);

        nameInput = findViewById(R.id.edit_pr_name);
        sellPriceInput = findViewById(R.id.edit_pr_s_price);
        costPriceInput = findViewById(R.id.edit_pr_cp_price);

        unitRow = findViewById(R.id.unit_row);
        stockInput = findViewById(R.id.edit_stock);
        stockLayout = findViewById(R.id.stock_layout);

        lowStockInput = findViewById(R.id.edit_pr_low_stock);
        addStockButton = findViewById(R.id.btn_add_stock);
        reduceStockButton = findViewById(R.id.btn_reduce_stock);

        saveButton = findViewById(R.id.btn_add_product);

        currentStockText = findViewById(R.id.current_stock);
        stockValueText = findViewById(R.id.stock_value);

        addStockButton.setOnClickListener(this);
        reduceStockButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        unitSpinner = findViewById(R.id.edit_pr_unit);

        // Spinner positions follow this list's order, so a unit is saved as its index in it.
        ArrayList<String> unitNames = new BillShareHelper(this).getUnitNames();

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_list_item_1,
                        unitNames
                );


        unitSpinner.setAdapter(adapter);

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int _unit, long id) {
                // Every selection overwrites unit, so the value read at save time is the last one
                // chosen.
                unit = _unit;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (getIntent() != null) {
            // The presence of a product extra alone switches the screen to edit mode.
            if (getIntent().hasExtra("product")) {

                //Edit mode
                Product product = (Product) getIntent().getSerializableExtra("product");
                productId = product.getId();
                position = getIntent().getIntExtra("position", -1);

                actionBar.setTitle(product.getName());
                nameInput.setText(product.getName());
                sellPriceInput.setText(String.valueOf(product.getSellPrice()));
                costPriceInput.setText(String.valueOf(product.getCostPrice()));
                lowStockInput.setText(String.valueOf(product.getLowStock()));
                // Swaps the typed stock field for the read-only stock row and the add and reduce
                // buttons.
                stockLayout.setVisibility(View.GONE);
                editStockRow.setVisibility(View.VISIBLE);
                stockButtonRow.setVisibility(View.VISIBLE);
                // String.valueOf writes a double with a dot, so saveProduct can parse this text
                // back.
                currentStockText.setText(String.valueOf(product.getStock()));

                // The same cost-times-stock value that onStockChanged recomputes later.
                double currentValue = product.getCostPrice() * product.getStock();
                stockValueText.setText(String.format("%.2f", currentValue));
                unit = product.getUnit();
                unitSpinner.setSelection(unit);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_product, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mt_delete:
                showDeleteDialog();
                return true;
            // Home returns -1 like back, so both leave without a result payload.
            case android.R.id.home:
                setResult(-1);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
