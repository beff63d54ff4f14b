/*
 * Stores customers and their ledger entries and keeps each entry's stored balance in step when
 * entries are edited or removed. Edits and deletions go through shiftLaterBalances, which moves
 * the balance of each later entry of the same customer by one change, and then update the
 * customers row. A larger id means a later entry. The cloud methods read whole tables and write
 * rows back under their own ids with DatabaseHelper.replace.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetra.calculator.customer.CTransactionItemCloud;
import com.talbetra.calculator.customer.Customer;
import com.talbetra.calculator.customer.CustomerItemCloud;
import com.talbetra.calculator.customer.CustomerTransaction;

import java.util.ArrayList;

/**
 * Customers and their transactions. Each transaction keeps the customer's running balance after
 * it, so a change to one entry is carried into every later entry of that customer.
 */
public class LocalDatabase {

    private final DatabaseHelper helper;

    public LocalDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Maps the current cursor row by column name; getCustomerTransactionsForCloud reuses it before
     * copying into the cloud type.
     */
    private static CustomerTransaction readTransaction(Cursor c) {
        return new CustomerTransaction(c.getInt(c.getColumnIndexOrThrow("id")),
                c.getInt(c.getColumnIndexOrThrow("customer_id")),
                c.getDouble(c.getColumnIndexOrThrow("amount")),
                c.getInt(c.getColumnIndexOrThrow("type")),
                c.getDouble(c.getColumnIndexOrThrow("balance")),
                c.getString(c.getColumnIndexOrThrow("note")),
                c.getString(c.getColumnIndexOrThrow("date_time")));
    }

    /**
     * The customer's transactions, newest first.
     */
    public ArrayList<CustomerTransaction> getCustomerTransactions(int customerId) {
        ArrayList<CustomerTransaction> transactions = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("customer_transactions", null, "customer_id = ?",
                new String[]{String.valueOf(customerId)}, null, null, "id DESC");
        while (c.moveToNext()) {
            transactions.add(readTransaction(c));
        }
        c.close();
        return transactions;
    }

    private static ContentValues transactionValues(int customerId, double amount, int type, double balance,
                                                   String note, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("customer_id", customerId);
        values.put("amount", amount);
        values.put("type", type);
        values.put("balance", balance);
        values.put("note", note);
        values.put("date_time", dateTime);
        return values;
    }

    /**
     * One UPDATE adds change to the balance of each entry of this customer with a larger id, while
     * the entry transactionId itself and earlier ones are untouched. Example: entries 3, 5 and 7
     * with balances 100, 150 and 130 and a change of -20 at id 5 leave 100, 150 and 110.
     */
    private static void shiftLaterBalances(SQLiteDatabase db, int customerId, int transactionId, double change) {
        db.execSQL("UPDATE customer_transactions SET balance = balance + ? WHERE customer_id = ? AND id > ?",
                new Object[]{change, customerId, transactionId});
    }

    /**
     * Overwrites the balance with the given value, unlike deleteCustomerTransaction, which adds a
     * change to it.
     */
    private static void setCustomerBalance(SQLiteDatabase db, int customerId, double balance) {
        ContentValues values = new ContentValues();
        values.put("balance", balance);
        db.update("customers", values, "id = ?", new String[]{String.valueOf(customerId)});
    }

    /**
     * Id -1 inserts the entry. Any other id updates it, and the later entries' running balances
     * move by the same change the edited entry got: -difference for type 0, +difference for type
     * 1. The customer's balance becomes customerBalance.
     */
    public void saveCustomerTransaction(int customerId, String name, CustomerTransaction transaction,
                                        double customerBalance, double difference) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The entry's own balance is stored as the caller supplies it; nothing here recomputes it.
        ContentValues values = transactionValues(customerId, transaction.getAmount(), transaction.getType(),
                transaction.getBalance(), transaction.getNote(), transaction.getDateTime());
        if (transaction.getId() == -1) {
            // A new entry gets the largest id so far, so there are no later entries to shift.
            db.insert("customer_transactions", null, values);
        } else {
            db.update("customer_transactions", values, "id = ?", new String[]{String.valueOf(transaction.getId())});
            // Example: editing a type 0 entry with difference 30 lowers the balance of each later
            // entry by 30; for type 1 they rise by 30.
            shiftLaterBalances(db, customerId, transaction.getId(),
                    transaction.getType() == 0 ? -difference : difference);
        }
        // Runs for inserts and edits alike; the customer's balance is replaced, not adjusted.
        setCustomerBalance(db, customerId, customerBalance);
    }

    /**
     * Removes the entry and takes its effect off the customer's balance and off the running
     * balances of the later entries.
     */
    public void deleteCustomerTransaction(int id, double amount, int type, int customerId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removing an entry undoes it: removing a type 0 entry subtracts its amount, and removing
        // any other type adds it. Example: deleting a type 0 entry of 50 lowers later entries and
        // the customer's balance by 50.
        double change = type == 0 ? -amount : amount;
        db.delete("customer_transactions", "id = ?", new String[]{String.valueOf(id)});
        // The deleted id still marks the cut-off, since later entries are found by id > id, not by
        // the row still existing.
        shiftLaterBalances(db, customerId, id, change);
        db.execSQL("UPDATE customers SET balance = balance + ? WHERE id = ?", new Object[]{change, customerId});
    }

    public void updateCustomer(int id, Customer customer) {
        ContentValues values = new ContentValues();
        values.put("name", customer.getName());
        values.put("contact", customer.getContact());
        // Only name and contact change; the balance column is left as it is.
        helper.getWritableDatabase().update("customers", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the customer with its transactions.
     */
    public void deleteCustomer(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {String.valueOf(id)};
        db.delete("customer_transactions", "customer_id = ?", args);
        db.delete("customers", "id = ?", args);
    }

    private static ContentValues customerValues(String name, String contact, double balance) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("contact", contact);
        values.put("balance", balance);
        return values;
    }

    /**
     * Stores a new customer under a new id.
     */
    public void saveCustomer(Customer customer) {
        // No id is set, so the table assigns the next one; the balance is stored as given.
        helper.getWritableDatabase().insert("customers", null,
                customerValues(customer.getName(), customer.getContact(), customer.getBalance()));
    }

    public ArrayList<Customer> getCustomers() {
        ArrayList<Customer> customers = new ArrayList<>();
        // Built from the cloud list, so both use the same query and the same id order.
        for (CustomerItemCloud c : getCustomersForCloud()) {
            customers.add(new Customer(c.getId(), c.getName(), c.getContact(), c.getBal()));
        }
        return customers;
    }

    public void saveCustomers(ArrayList<CustomerItemCloud> customers) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (CustomerItemCloud customer : customers) {
            ContentValues values = customerValues(customer.getName(), customer.getContact(), customer.getBal());
            // The cloud id is kept, so transactions whose customer_id holds that number still
            // match after a restore.
            values.put("id", customer.getId());
            DatabaseHelper.replace(db, "customers", values);
        }
    }

    public void saveCustomerTransactions(ArrayList<CTransactionItemCloud> transactions) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (CTransactionItemCloud t : transactions) {
            ContentValues values = transactionValues(t.getcId(), t.getAmt(), t.getType(), t.getBal(),
                    t.getNote(), t.getdTime());
            // Entries keep their cloud ids, which also keeps the id order that the balance
            // shifting relies on.
            values.put("id", t.getId());
            DatabaseHelper.replace(db, "customer_transactions", values);
        }
    }

    public ArrayList<String> getCustomerIds() {
        return helper.getIds("customers");
    }

    public ArrayList<String> getCustomerTransactionIds() {
        return helper.getIds("customer_transactions");
    }

    public ArrayList<CustomerItemCloud> getCustomersForCloud() {
        ArrayList<CustomerItemCloud> customers = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("customers", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            customers.add(new CustomerItemCloud(c.getInt(c.getColumnIndexOrThrow("id")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("contact")),
                    c.getDouble(c.getColumnIndexOrThrow("balance"))));
        }
        c.close();
        return customers;
    }

    public ArrayList<CTransactionItemCloud> getCustomerTransactionsForCloud() {
        ArrayList<CTransactionItemCloud> transactions = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("customer_transactions", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            CustomerTransaction t = readTransaction(c);
            transactions.add(new CTransactionItemCloud(t.getId(), t.getCustomerId(), t.getAmount(), t.getType(),
                    t.getBalance(), t.getNote(), t.getDateTime()));
        }
        c.close();
        return transactions;
    }
}
