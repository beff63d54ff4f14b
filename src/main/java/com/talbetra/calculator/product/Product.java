/*
 * Holds a product's name, prices, stock figures and unit, all fixed once built, so changing a
 * product means building a new Product. It is Serializable so ProductsActivity can pass it to and
 * from AddEditProductActivity in the "product" extra. Stock and lowStock are doubles, so
 * fractional quantities fit.
 */
package com.talbetra.calculator.product;

import java.io.Serializable;

public class Product implements Serializable {

    private final int id;
    private final String name;
    private final double sellPrice;
    private final double costPrice;
    private final double stock;
    private final double lowStock;
    private final int unit;

    public Product(int id, String name, double sellPrice, double costPrice, double stock, double lowStock, int unit) {
        this.id = id;
        this.name = name;
        this.sellPrice = sellPrice;
        this.costPrice = costPrice;
        this.stock = stock;
        this.lowStock = lowStock;
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public double getStock() {
        return stock;
    }

    public double getLowStock() {
        return lowStock;
    }

    public int getUnit() {
        return unit;
    }
}
