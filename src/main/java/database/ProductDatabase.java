package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetra.calculator.product.ProductItemCloud;

import java.util.ArrayList;

/**
 * Products, for the cloud backup.
 */
public class ProductDatabase {

    private final DatabaseHelper helper;

    public ProductDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void saveProducts(ArrayList<ProductItemCloud> products) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ProductItemCloud product : products) {
            ContentValues values = new ContentValues();
            values.put("id", product.getId());
            values.put("name", product.getName());
            values.put("sell_price", product.getsP());
            values.put("cost_price", product.getpP());
            values.put("stock", product.getStock());
            values.put("low_stock", product.getLow());
            values.put("unit", product.getUnit());
            DatabaseHelper.replace(db, "products", values);
        }
    }

    public ArrayList<String> getProductIds() {
        return helper.getIds("products");
    }

    public ArrayList<ProductItemCloud> getProductsForCloud() {
        ArrayList<ProductItemCloud> products = new ArrayList<>();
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
