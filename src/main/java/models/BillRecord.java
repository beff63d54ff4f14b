/*
 * Holds one bill's header: id, customer, date, type, final amount, discount and tax percentages,
 * cash-or-credit flag and amount received. Every field is final and set only by the constructor,
 * so a record never changes once built.
 */
package models;

/**
 * One saved bill, as the bill history lists it.
 */
public class BillRecord {

    private final int id;
    private final String customer;
    private final String date;
    private final int type;
    private final double amount;
    private final float discount;
    private final float tax;
    private final int cashOrCredit;
    private final double amountReceived;

    /**
     * The tests pass 0 as the id for new bills given to saveBill. The database then lists them
     * with ids 1, 2 and 3 in save order.
     */
    public BillRecord(int id, String customer, String date, int type, double amount, float discount,
                      float tax, int cashOrCredit, double amountReceived) {
        this.id = id;
        this.customer = customer;
        this.date = date;
        this.type = type;
        this.amount = amount;
        this.discount = discount;
        this.tax = tax;
        this.cashOrCredit = cashOrCredit;
        this.amountReceived = amountReceived;
    }

    public int getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public float getDiscount() {
        return discount;
    }

    public float getTax() {
        return tax;
    }

    /**
     * A value of 1 marks a bill with an amount received; the share text prints received and change
     * only for 1.
     */
    public int getCashOrCredit() {
        return cashOrCredit;
    }

    public double getAmountReceived() {
        return amountReceived;
    }
}
