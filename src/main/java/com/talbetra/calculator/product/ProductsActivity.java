/*
 * loadProducts rebuilds the products list from ProductDatabase and maps each product to a title
 * and subtitle row. The click listener indexes that same list by row position. Both the Add item
 * and a row tap go through productLauncher. Its callback applies any save or delete to
 * ProductDatabase and then reloads, so the list always reflects the database after a return.
 */
package com.talbetra.calculator.product;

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

import database.ProductDatabase;

/**
 * The stored products, one row each with the name, the sell price and the stock. "Add" and a tap
 * open AddEditProductActivity; what it hands back is stored, and the list is read again.
 */
public class ProductsActivity extends AppCompatActivity {

    ArrayList<Product> products;
    ListView listView;

    /**
     * Result 1 saves the product (id -1 inserts it), 2 deletes "product_id"; -1 changes nothing.
     */
    ActivityResultLauncher<Intent> productLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // getData is read only for result codes 1 and 2, so those results must carry an
                // Intent.
                ProductDatabase productDatabase = new ProductDatabase(this);
                if (result.getResultCode() == 1) {
                    // The Product comes back as a Serializable "product" extra. Its id decides
                    // between insert and update, as described above.
                    productDatabase.saveProduct((Product) result.getData().getSerializableExtra("product"));
                } else if (result.getResultCode() == 2) {
                    productDatabase.deleteProduct(result.getData().getIntExtra("product_id", -1));
                }
                // Runs for every result, including a cancelled one.
                loadProducts();
            });

    private void loadProducts() {
        // Replacing the list on each load keeps row positions aligned with the click listener's
        // products.get(position).
        products = new ProductDatabase(this).getProducts();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (Product product : products) {
            Map<String, String> row = new HashMap<>();
            row.put("title", product.getName());
            // The sell price is shown with two decimals. The stock uses plain double text, so 12
            // shows as "12.0".
            row.put("subtitle", getString(R.string.product_sell_price_hint) + " " + String.format("%.2f", product.getSellPrice())
                    + "   " + getString(R.string.product_stock_hint) + " " + product.getStock());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.settings_item_list,
                new String[]{"title", "subtitle"}, new int[]{R.id.title, R.id.subtitle}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_items_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.products_title);

        listView = findViewById(R.id.list_view);
        // An edit passes both the Product and its row position as extras.
        listView.setOnItemClickListener((parent, view, position, id) -> productLauncher.launch(
                new Intent(this, AddEditProductActivity.class).putExtra("product", products.get(position))
                        .putExtra("position", position)));
        loadProducts();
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
                // No extras are passed, which starts the screen for a new product.
                productLauncher.launch(new Intent(this, AddEditProductActivity.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
