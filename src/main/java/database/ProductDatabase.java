/*
 * Keeps the products table. The editor saves one product at a time by id, the list reads all of
 * them, and the backup writes and reads whole lists with cloud ids. getProducts is built on
 * getProductsForCloud, so both share one query and the same id order. productValues supplies the
 * same six columns to each insert, update and replace.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetra.calculator.product.Product;
import com.talbetra.calculator.product.ProductItemCloud;

import java.util.ArrayList;

/**
 * Products: the product list and its editor, and the cloud backup.
 */
public class ProductDatabase {

    private final DatabaseHelper helper;

    public ProductDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * The id is left out; callers either let insert assign one, name it in the WHERE clause, or
     * add it for a replace.
     */
    private static ContentValues productValues(String name, double sellPrice, double costPrice, double stock,
                                               double lowStock, int unit) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sell_price", sellPrice);
        values.put("cost_price", costPrice);
        values.put("stock", stock);
        values.put("low_stock", lowStock);
        values.put("unit", unit);
        return values;
    }

    /**
     * Id -1 inserts the product under a new id; any other id updates that product.
     */
    public void saveProduct(Product product) {
        ContentValues values = productValues(product.getName(), product.getSellPrice(), product.getCostPrice(),
                product.getStock(), product.getLowStock(), product.getUnit());
        // -1 means not yet stored; any other value, including 0, is taken as an existing id, and
        // an update that matches no row changes nothing.
        if (product.getId() == -1) {
            helper.getWritableDatabase().insert("products", null, values);
        } else {
            helper.getWritableDatabase().update("products", values, "id = ?",
                    new String[]{String.valueOf(product.getId())});
        }
    }

    public void deleteProduct(int id) {
        // Only the products row is removed; no other table is touched here.
        helper.getWritableDatabase().delete("products", "id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<Product> getProducts() {
        ArrayList<Product> products = new ArrayList<>();
        for (ProductItemCloud p : getProductsForCloud()) {
            products.add(new Product(p.getId(), p.getName(), p.getsP(), p.getpP(), p.getStock(), p.getLow(),
                    p.getUnit()));
        }
        return products;
    }

    public void saveProducts(ArrayList<ProductItemCloud> products) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ProductItemCloud product : products) {
            // getsP goes to sell_price and getpP to cost_price, the same pair that
            // getProductsForCloud reads back into the same fields.
            ContentValues values = productValues(product.getName(), product.getsP(), product.getpP(),
                    product.getStock(), product.getLow(), product.getUnit());
            values.put("id", product.getId());
            // Replacing by id overwrites a stored product with the same id and leaves products
            // missing from the list in place.
            DatabaseHelper.replace(db, "products", values);
        }
    }

    public ArrayList<String> getProductIds() {
        return helper.getIds("products");
    }

    public ArrayList<ProductItemCloud> getProductsForCloud() {
        ArrayList<ProductItemCloud> products = new ArrayList<>();
        // Each column is read by name, and rows come ascending by id.
        Cursor c = helper.getReadableDatabase().query("products", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            products.add(new ProductItemCloud(c.getInt(c.getColumnIndexOrThrow("id")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getDouble(c.getColumnIndexOrThrow("sell_price")),
                    c.getDouble(c.getColumnIndexOrThrow("cost_price")),
                    c.getDouble(c.getColumnIndexOrThrow("stock")),
                    c.getDouble(c.getColumnIndexOrThrow("low_stock")),
                    c.getInt(c.getColumnIndexOrThrow("unit"))));
        }
        c.close();
        return products;
    }
}
