/*
 * Immutable record of one bill line: row id, item id and name, unit id, quantity and rate, set by
 * the constructor and only read afterwards; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.talbetra.calculator.bill;

import androidx.annotation.Keep;

@Keep
public class BillRowItemCloud {

    private final int id;
    private final String item;
    private final int itemId;
    private final double qty;
    private final double rate;
    private final int unitId;

    /**
     * Argument order differs from field order: item id before name, unit id before quantity and
     * rate.
     */
    public BillRowItemCloud (int id, int itemId, String item, int unitId, double qty, double rate) {
        this.id = id;
        this.itemId = itemId;
        this.item = item;
        this.unitId = unitId;
        this.qty = qty;
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public int getItemId() {
        return itemId;
    }

    public double getQuantity() {
        return qty;
    }

    public double getRate() {
        return rate;
    }

    public int getUnitId() {
        return unitId;
    }
}
