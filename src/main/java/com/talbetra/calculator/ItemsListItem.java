/*
 * Holds one bill line's values, all fixed at construction except the display unit name. getAmount
 * multiplies quantity by rate on every call, so nothing is cached.
 */
package com.talbetra.calculator;

/**
 * One line of a bill. The unit name is not stored; screens set it from the unit id.
 */
public class ItemsListItem {

    private final int id;
    private final int itemId;
    private final String name;
    private final int unitId;
    /**
     * Starts empty until setUnit is called. MainActivity fills it from its unit-name list at the
     * index unitId.
     */
    private String unit = "";
    private final double quantity;
    private final double rate;

    public ItemsListItem(int id, int itemId, String name, int unitId, double quantity, double rate) {
        this.id = id;
        this.itemId = itemId;
        this.name = name;
        this.unitId = unitId;
        this.quantity = quantity;
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getRate() {
        return rate;
    }

    /**
     * For example, quantity 2.5 at rate 40 gives 100.0. The product is recomputed on each call.
     */
    public double getAmount() {
        return quantity * rate;
    }
}
