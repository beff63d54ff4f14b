/*
 * Carries one product's seven values as a plain value with getters only; @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.talbetra.calculator.product;

import androidx.annotation.Keep;

@Keep
public class ProductItemCloud {
    int id;
    String name;
    double sP;
    double pP;
    double stock;
    double low;
    int unit;

    public ProductItemCloud() {

    }

    public int getId() {
        return id;
    }

    public double getLow() {
        return low;
    }

    public String getName() {
        return name;
    }

    public double getStock() {
        return stock;
    }


    public int getUnit() {
        return unit;
    }

    public double getpP() {
        return pP;
    }

    public double getsP() {
        return sP;
    }


    /**
     * Parameter order and types match the Product constructor that AddEditProductActivity calls,
     * with seven values ending in the int unit.
     */
    public ProductItemCloud(int id, String name, double sP, double pP, double stock, double low, int unit) {
        this.id = id;
        this.name = name;
        this.sP = sP;
        this.pP = pP;
        this.stock = stock;
        this.low = low;
        this.unit = unit;
    }

}
