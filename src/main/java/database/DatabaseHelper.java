/*
 * Defines the single SQLite file and its seven tables, and gives the table classes two shared
 * tools: a write that stores a row under the id it carries, and a list of a table's ids. Each
 * table class makes its own helper instance, but all of them open the same file name, so they see
 * the same data.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's one database file. BillDatabase, LocalDatabase, ProductDatabase and CashbookDatabase
 * each work on their own tables in it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bill_calculator.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file does not exist yet, creating all tables at once; each table has an
     * AUTOINCREMENT id, so ids are not reused after a delete.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bills (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT, date TEXT,"
                + " type INTEGER, amount REAL, discount REAL, tax REAL, cash_or_credit INTEGER,"
                + " amount_received REAL, trans_id INTEGER)");
        db.execSQL("CREATE TABLE bill_items (id INTEGER PRIMARY KEY AUTOINCREMENT, bill_id INTEGER,"
                + " item_id INTEGER, name TEXT, unit_id INTEGER, quantity REAL, rate REAL)");
        db.execSQL("CREATE TABLE customers (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " contact TEXT, balance REAL)");
        db.execSQL("CREATE TABLE customer_transactions (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " customer_id INTEGER, amount REAL, type INTEGER, balance REAL, note TEXT, date_time TEXT)");
        db.execSQL("CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " sell_price REAL, cost_price REAL, stock REAL, low_stock REAL, unit INTEGER)");
        db.execSQL("CREATE TABLE cashbook (id INTEGER PRIMARY KEY AUTOINCREMENT, amount REAL,"
                + " date_time TEXT, in_out INTEGER, category INTEGER, note TEXT, customer_transaction_id INTEGER)");
        db.execSQL("CREATE TABLE cashbook_categories (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a row under the id it carries, replacing a row with that id.
     */
    static void replace(SQLiteDatabase db, String table, ContentValues values) {
        // CONFLICT_REPLACE deletes any row whose id matches and inserts the new one; values
        // without an id are simply inserted with a new id.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every id of a table, as strings (the cloud documents are named by them).
     */
    ArrayList<String> getIds(String table) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"id"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // The INTEGER id is read with getInt and turned into its decimal string; for example,
            // 42 becomes "42".
            ids.add(String.valueOf(cursor.getInt(0)));
        }
        cursor.close();
        return ids;
    }
}
