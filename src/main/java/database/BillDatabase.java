/*
 * Reads and writes bills and their item rows in the shared database, for the app's screens and for
 * cloud backup and restore. Bill rows become BillRecord objects through readBill. Item rows are
 * linked to their bill by bill_id, so saving or deleting a bill deals with both tables. saveBill
 * and deleteBill serve local edits. getInvoicesForCloud packs each bill's items into a JSON
 * string, and saveInvoices unpacks such strings back into rows under the cloud's ids.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.talbetra.calculator.ItemsListItem;
import com.talbetra.calculator.bill.BillRowItemCloud;
import com.talbetra.calculator.bill.BillsItemCloud;

import java.util.ArrayList;
import java.util.List;

import models.BillRecord;

/**
 * Bills and their items.
 */
public class BillDatabase {

    /**
     * Own helper opened on the shared database file; each call asks it for a readable or writable
     * database.
     */
    private final DatabaseHelper helper;

    public BillDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Reads one bill from the cursor's current row by column name; discount and tax come back as
     * float, and trans_id is not read here.
     */
    private static BillRecord readBill(Cursor c) {
        return new BillRecord(c.getInt(c.getColumnIndexOrThrow("id")),
                c.getString(c.getColumnIndexOrThrow("customer")),
                c.getString(c.getColumnIndexOrThrow("date")),
                c.getInt(c.getColumnIndexOrThrow("type")),
                c.getDouble(c.getColumnIndexOrThrow("amount")),
                c.getFloat(c.getColumnIndexOrThrow("discount")),
                c.getFloat(c.getColumnIndexOrThrow("tax")),
                c.getInt(c.getColumnIndexOrThrow("cash_or_credit")),
                c.getDouble(c.getColumnIndexOrThrow("amount_received")));
    }

    /**
     * "" gives every bill, a name only that customer's; both in the order they were saved.
     */
    public ArrayList<BillRecord> getBillsForCustomer(String name) {
        ArrayList<BillRecord> bills = new ArrayList<>();
        // An empty name drops the WHERE clause; any other value is bound as a parameter, so a name
        // with quotes needs no escaping.
        Cursor c = name.isEmpty()
                ? helper.getReadableDatabase().query("bills", null, null, null, null, null, "id")
                : helper.getReadableDatabase().query("bills", null, "customer = ?", new String[]{name}, null, null, "id");
        while (c.moveToNext()) {
            bills.add(readBill(c));
        }
        c.close();
        return bills;
    }

    /**
     * The bill with this id, or null.
     */
    public BillRecord getBill(int id) {
        Cursor c = helper.getReadableDatabase().query("bills", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // The id is the primary key, so at most one row matches and only the first is read.
        BillRecord bill = c.moveToFirst() ? readBill(c) : null;
        c.close();
        return bill;
    }

    /**
     * Inserts the bill when its id is below 1, else updates that bill; its items replace the
     * stored ones. Returns the bill's id.
     */
    public int saveBill(BillRecord bill, List<ItemsListItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("customer", bill.getCustomer());
        values.put("date", bill.getDate());
        values.put("type", bill.getType());
        values.put("amount", bill.getAmount());
        values.put("discount", bill.getDiscount());
        values.put("tax", bill.getTax());
        values.put("cash_or_credit", bill.getCashOrCredit());
        values.put("amount_received", bill.getAmountReceived());
        // Example: a new bill with id 0 is inserted, and its generated id, say 12, is used as
        // bill_id for each item below and returned; a bill with id 12 is updated in place instead.
        int id = bill.getId();
        // The bill row, the removal of old items and the insertion of new ones commit together; if
        // anything throws before setTransactionSuccessful, endTransaction rolls all of it back.
        db.beginTransaction();
        try {
            if (id < 1) {
                id = (int) db.insert("bills", null, values);
            } else {
                db.update("bills", values, "id = ?", new String[]{String.valueOf(id)});
                // Old items are dropped rather than matched, so each save stores exactly the given
                // list and the items get fresh row ids.
                db.delete("bill_items", "bill_id = ?", new String[]{String.valueOf(id)});
            }
            for (ItemsListItem item : items) {
                db.insert("bill_items", null, itemValues(id, item.getItemId(), item.getName(),
                        item.getUnitId(), item.getQuantity(), item.getRate()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Column values for one bill_items row without an id, so an insert gets a generated id unless
     * the caller adds one.
     */
    private static ContentValues itemValues(int billId, int itemId, String name, int unitId, double quantity, double rate) {
        ContentValues values = new ContentValues();
        values.put("bill_id", billId);
        values.put("item_id", itemId);
        values.put("name", name);
        values.put("unit_id", unitId);
        values.put("quantity", quantity);
        values.put("rate", rate);
        return values;
    }

    /**
     * Deletes the bill and its items.
     */
    public void deleteBill(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = {String.valueOf(id)};
        db.delete("bill_items", "bill_id = ?", args);
        db.delete("bills", "id = ?", args);
    }

    /**
     * The bill's items: ItemsListItem rows for the screens, or BillRowItemCloud rows for the
     * cloud backup.
     */
    public ArrayList getItems(int billId, boolean forCloud) {
        // The list is raw and its element type depends on forCloud, so callers cast to
        // ItemsListItem or BillRowItemCloud; rows come in id order.
        ArrayList<Object> items = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("bill_items", null, "bill_id = ?",
                new String[]{String.valueOf(billId)}, null, null, "id");
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndexOrThrow("id"));
            int itemId = c.getInt(c.getColumnIndexOrThrow("item_id"));
            String name = c.getString(c.getColumnIndexOrThrow("name"));
            int unitId = c.getInt(c.getColumnIndexOrThrow("unit_id"));
            double quantity = c.getDouble(c.getColumnIndexOrThrow("quantity"));
            double rate = c.getDouble(c.getColumnIndexOrThrow("rate"));
            items.add(forCloud ? new BillRowItemCloud(id, itemId, name, unitId, quantity, rate)
                    : new ItemsListItem(id, itemId, name, unitId, quantity, rate));
        }
        c.close();
        return items;
    }

    /**
     * Stores cloud bills under their own ids, each with the items of its JSON items string.
     */
    public void saveInvoices(ArrayList<BillsItemCloud> invoices) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Gson gson = new Gson();
        for (BillsItemCloud invoice : invoices) {
            ContentValues values = new ContentValues();
            values.put("id", invoice.getId());
            values.put("customer", invoice.getCustomer());
            values.put("date", invoice.getDate());
            values.put("type", invoice.getType());
            values.put("amount", invoice.getTotal());
            values.put("discount", invoice.getDiscount());
            values.put("tax", invoice.getTax());
            values.put("cash_or_credit", invoice.getCorCr());
            values.put("amount_received", invoice.getReceived());
            values.put("trans_id", invoice.getTransId());
            // Replacing by id makes a restore repeatable: running it twice leaves one row per
            // cloud id, not two.
            DatabaseHelper.replace(db, "bills", values);
            // Items stored earlier for this bill are cleared first, so the restored list becomes
            // the bill's whole item set.
            db.delete("bill_items", "bill_id = ?", new String[]{String.valueOf(invoice.getId())});
            // A bill with no items string is kept with no items.
            if (invoice.getItems() == null) {
                continue;
            }
            for (BillRowItemCloud item : gson.fromJson(invoice.getItems(), BillRowItemCloud[].class)) {
                ContentValues itemValues = itemValues(invoice.getId(), item.getItemId(), item.getItem(),
                        item.getUnitId(), item.getQuantity(), item.getRate());
                // The cloud item keeps its own row id, which is added after itemValues.
                itemValues.put("id", item.getId());
                DatabaseHelper.replace(db, "bill_items", itemValues);
            }
        }
    }

    public ArrayList<String> getInvoiceIds() {
        return helper.getIds("bills");
    }

    /**
     * Every bill with its items written as a JSON array of BillRowItemCloud.
     */
    public ArrayList<BillsItemCloud> getInvoicesForCloud() {
        ArrayList<BillsItemCloud> invoices = new ArrayList<>();
        Gson gson = new Gson();
        Cursor c = helper.getReadableDatabase().query("bills", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            BillRecord bill = readBill(c);
            // getItems runs its own query while this cursor is still open; with forCloud true it
            // yields BillRowItemCloud objects, which Gson writes as a JSON array string.
            String items = gson.toJson(getItems(bill.getId(), true));
            // trans_id is read from the cursor directly because the BillRecord from readBill does
            // not carry it.
            invoices.add(new BillsItemCloud(bill.getId(), bill.getCustomer(), bill.getDate(), bill.getType(),
                    bill.getAmount(), bill.getDiscount(), bill.getTax(), bill.getCashOrCredit(),
                    bill.getAmountReceived(), items, c.getInt(c.getColumnIndexOrThrow("trans_id"))));
        }
        c.close();
        return invoices;
    }
}
