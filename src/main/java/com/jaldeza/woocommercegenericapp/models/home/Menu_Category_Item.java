/*
 * A mutable drawer entry filled field by field through setters, with type telling entry kinds
 * apart. Every field stays null until it is set.
 */
package com.jaldeza.woocommercegenericapp.models.home;

import java.util.ArrayList;

/**
 * One row of the navigation drawer (a category, language, currency or other entry).
 */
public class Menu_Category_Item {
    private String id;
    private String name;
    private String type;
    private String code;
    /**
     * Children use this same class, so entries nest. Null means no list was set.
     */
    private ArrayList<Menu_Category_Item> mSecondLevelCategory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Menu_Category_Item> getmSecondLevelCategory() {
        return mSecondLevelCategory;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setmSecondLevelCategory(ArrayList<Menu_Category_Item> mSecondLevelCategory) {
        this.mSecondLevelCategory = mSecondLevelCategory;
    }
}
