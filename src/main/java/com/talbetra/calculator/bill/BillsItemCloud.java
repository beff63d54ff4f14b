/*
 * Holds one whole bill as a single object: id, customer, date, type, total, discount, tax, a
 * cash-or-credit code, amount received, the items packed into one string, and a transaction id.
 * @Keep stops code shrinking from removing or renaming it.
 */
package com.talbetra.calculator.bill;

import androidx.annotation.Keep;

@Keep
public class BillsItemCloud {

    private int id;
    private String customer;
    private String date;
    private int type;

    private double total;
    private float discount;
    private float tax;
    private int cOrCr;
    private double received;

    private int transId;
    private String items;

    /**
     * Leaves every field at its default. Only items and transId have setters, so the other fields
     * stay fixed after either constructor runs.
     */
    public BillsItemCloud() {}

    public int getCorCr() {
        return cOrCr;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDate() {
        return date;
    }

    public float getDiscount() {
        return discount;
    }

    public int getId() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public double getReceived() {
        return received;
    }

    public float getTax() {
        return tax;
    }

    public double getTotal() {
        return total;
    }

    public int getTransId() {
        return transId;
    }

    public int getType() {
        return type;
    }

    public void setItems(String billItems) {
        items = billItems;
    }

    public void setTransId(int id) {
        transId = id;
    }

    /**
     * Takes items before transId, the reverse of the field order.
     */
    public BillsItemCloud(int id, String customer, String date, int type, double total, float discount,
                          float tax, int cOrCr, double received, String items, int transId) {

        this.id = id;
        this.customer = customer;
        this.date = date;
        this.type = type;
        this.total = total;
        this.discount = discount;
        this.tax = tax;
        this.cOrCr = cOrCr;
        this.received = received;
        this.items = items;
        this.transId = transId;
    }
}
