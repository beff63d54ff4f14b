/*
 * Carries the four values the transaction dialog collects, all fixed at construction. The
 * date-time string follows TransactionDialog.DATE_TIME_FORMAT: it is kept from the entry when
 * editing and set to the current time when adding.
 */
package com.talbetra.calculator.cashbook;

/**
 * What the transaction dialog hands back: in_out 2 is money in, 3 is credit.
 */
public class TransactionInput {

    private final double amount;
    private final String note;
    private final String dateTime;
    private final int inOut;

    public TransactionInput(double amount, String note, String dateTime, int inOut) {
        this.amount = amount;
        this.note = note;
        this.dateTime = dateTime;
        this.inOut = inOut;
    }

    public double getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getInOut() {
        return inOut;
    }
}
