package com.norriria.models;

/**
 * One pledged gold item of a gold loan: name, weight and quantity, as the server sends them.
 */
public class GoldPropertyModel {

    private String Item;
    private String Weight;
    private String Quantity;

    public String getItem() {
        return Item;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getWeight() {
        return Weight;
    }

    public void setItem(String item) {
        Item = item;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }
}
