/*
 * Holds one account entry, fixed at construction. It is Serializable so it can go into a Bundle,
 * as TransactionDialog reads it from its "transaction" argument. CustomerTransactionAdapter shows
 * its amount and balance with two decimals.
 */
package com.talbetra.calculator.customer;

import java.io.Serializable;

/**
 * One entry of a customer's account. Type 0 raised the customer's balance, type 1 lowered it;
 * balance is the customer's balance after this entry.
 */
public class CustomerTransaction implements Serializable {

    private final int id;
    private final int customerId;
    private final double amount;
    private final int type;
    /**
     * The running balance is stored with each entry rather than derived here. For example, a
     * balance of 500 followed by a type 1 entry of 200 is stored as 300.
     */
    private final double balance;
    private final String note;
    private final String dateTime;

    public CustomerTransaction(int id, int customerId, double amount, int type, double balance,
                               String note, String dateTime) {
        this.id = id;
        this.customerId = customerId;
        this.amount = amount;
        this.type = type;
        this.balance = balance;
        this.note = note;
        this.dateTime = dateTime;
    }

    public int getId() {
        return id;
    }

    public int getCustomerId() {
        return customerId;
    }

    public double getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public double getBalance() {
        return balance;
    }

    public String getNote() {
        return note;
    }

    public String getDateTime() {
        return dateTime;
    }
}
