/*
 * Holds a customer's id, name, contact and balance, and only the balance can change after
 * construction. Being Serializable lets it travel in Intent extras and fragment arguments, as
 * CustomersActivity and CustomerDialog pass it.
 */
package com.talbetra.calculator.customer;

import java.io.Serializable;

public class Customer implements Serializable {

    private final int id;
    private final String name;
    private final String contact;
    private double balance;

    public Customer(int id, String name, String contact, double balance) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.balance = balance;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
