/*
 * Carries one cashbook entry as a plain value: seven package-private fields, a no-argument
 * constructor, a full constructor and read-only getters, with @Keep stopping code shrinking from
 * removing or renaming the class.
 */
package com.talbetra.calculator.cashbook;

import androidx.annotation.Keep;

@Keep
public class TransactionItemCloud {
    int id;
    double amt;
    String dTime;
    int inOut;
    int cat;
    String note;
    int ctId;

    public TransactionItemCloud() {

    }

    public double getAmt() {
        return amt;
    }


    public int getCat() {
        return cat;
    }

    /**
     * ctId is exposed under this getter name rather than under one that matches the field.
     */
    public int getCustomerTransactionId() {
        return ctId;
    }

    public int getId() {
        return id;
    }

    public int getInOut() {
        return inOut;
    }

    public String getNote() {
        return note;
    }

    public String getdTime() {
        return dTime;
    }

    public TransactionItemCloud(int id, double amt, String dTime, int inOut, int cat, String note, int ctId) {
        this.id = id;
        this.amt = amt;
        this.dTime = dTime;
        this.inOut = inOut;
        this.cat = cat;
        this.note = note;
        this.ctId = ctId;
    }

}
