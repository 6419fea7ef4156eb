/*
 * Holds a biller category as a mutable pair of code and name strings, set through the constructor
 * or the setters and read back through the getters, with no validation.
 */
package com.norriria.billpayment;

public class BillerCategoryModel {
    private String CategoryCode;
    private String CategoryName;


    public BillerCategoryModel(String categoryCode, String categoryName) {
        this.CategoryCode = categoryCode;
        this.CategoryName = categoryName;
    }

    public String getCategoryCode() {
        return CategoryCode;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryCode(String categoryCode) {
        this.CategoryCode = categoryCode;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }
}
