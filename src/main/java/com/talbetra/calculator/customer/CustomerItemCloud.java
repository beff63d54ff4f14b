/*
 * Carries one customer's id, name, contact and balance as a plain value with getters only. @Keep
 * stops code shrinking from removing or renaming the class, and the empty constructor leaves every
 * field at its default.
 */
package com.talbetra.calculator.customer;

import androidx.annotation.Keep;

@Keep
public class CustomerItemCloud {

    int id;
    String name;
    String contact;
    double bal;

    public CustomerItemCloud() {

    }


    public double getBal() {
        return bal;
    }

    public String getContact() {
        return contact;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public CustomerItemCloud(int id, String name, String contact, double bal) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.bal = bal;
    }

}
