/*
 * Holds a category's id and name. @Keep stops code shrinking from removing or renaming the class,
 * and the no-argument constructor leaves id 0 and name null.
 */
package com.talbetra.calculator.cashbook;

import androidx.annotation.Keep;

@Keep
public class CategoryItem {

    int id;
    String name;

    public CategoryItem() {

    }

    public CategoryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
