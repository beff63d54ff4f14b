/*
 * Copies cashbook entries and their categories between the shared database and the cloud backup
 * lists. The save methods write each given object under its own id, replacing any row with the
 * same id. The read methods return whole tables ordered by id, and the id methods list those row
 * ids as strings.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetra.calculator.cashbook.CategoryItem;
import com.talbetra.calculator.cashbook.TransactionItemCloud;

import java.util.ArrayList;

/**
 * Cashbook entries and their categories, for the cloud backup.
 */
public class CashbookDatabase {

    private final DatabaseHelper helper;

    public CashbookDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void saveTransactions(ArrayList<TransactionItemCloud> transactions) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows not in the list stay as they are; a restore only adds or overwrites.
        for (TransactionItemCloud t : transactions) {
            ContentValues values = new ContentValues();
            values.put("id", t.getId());
            values.put("amount", t.getAmt());
            values.put("date_time", t.getdTime());
            values.put("in_out", t.getInOut());
            values.put("category", t.getCat());
            values.put("note", t.getNote());
            values.put("customer_transaction_id", t.getCustomerTransactionId());
            DatabaseHelper.replace(db, "cashbook", values);
        }
    }

    public void saveCategories(ArrayList<CategoryItem> categories) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A category arriving with an id already stored overwrites that row, so its name becomes
        // the cloud's.
        for (CategoryItem category : categories) {
            ContentValues values = new ContentValues();
            values.put("id", category.getId());
            values.put("name", category.getName());
            DatabaseHelper.replace(db, "cashbook_categories", values);
        }
    }

    public ArrayList<TransactionItemCloud> getTransactionsForCloud() {
        ArrayList<TransactionItemCloud> transactions = new ArrayList<>();
        // Each column is read by name, so the order of columns in the table does not matter here.
        Cursor c = helper.getReadableDatabase().query("cashbook", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            transactions.add(new TransactionItemCloud(c.getInt(c.getColumnIndexOrThrow("id")),
                    c.getDouble(c.getColumnIndexOrThrow("amount")),
                    c.getString(c.getColumnIndexOrThrow("date_time")),
                    c.getInt(c.getColumnIndexOrThrow("in_out")),
                    c.getInt(c.getColumnIndexOrThrow("category")),
                    c.getString(c.getColumnIndexOrThrow("note")),
                    c.getInt(c.getColumnIndexOrThrow("customer_transaction_id"))));
        }
        c.close();
        return transactions;
    }

    public ArrayList<CategoryItem> getCategories() {
        ArrayList<CategoryItem> categories = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("cashbook_categories", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            // Columns are read by position: with all columns selected, the order follows the table
            // definition, id first and name second.
            categories.add(new CategoryItem(c.getInt(0), c.getString(1)));
        }
        c.close();
        return categories;
    }

    /**
     * Ids come back as strings in ascending order.
     */
    public ArrayList<String> getCashbookIds() {
        return helper.getIds("cashbook");
    }

    public ArrayList<String> getCategoryIds() {
        return helper.getIds("cashbook_categories");
    }
}
