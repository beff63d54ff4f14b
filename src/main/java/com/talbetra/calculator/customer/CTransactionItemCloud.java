/*
 * Carries one customer transaction as a plain value that holds an amount and a balance side by
 * side. It is built either empty or through the full constructor and read back only through
 * getters; @Keep stops code shrinking from removing or renaming it.
 */
package com.talbetra.calculator.customer;

import androidx.annotation.Keep;

@Keep
public class CTransactionItemCloud {
    int id;
    int cId;
    double amt;
    int type;
    double bal;
    String note;
    String dTime;


    public CTransactionItemCloud() {

    }

    public double getAmt() {
        return amt;
    }

    public double getBal() {
        return bal;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public int getType() {
        return type;
    }

    public int getcId() {
        return cId;
    }

    public String getdTime() {
        return dTime;
    }


    public CTransactionItemCloud(int id, int cId, double amt, int type, double bal, String note, String dTime) {
        this.id = id;
        this.cId = cId;
        this.amt = amt;
        this.type = type;
        this.bal = bal;
        this.note = note;
        this.dTime = dTime;

    }


}
