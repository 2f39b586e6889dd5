package com.ralteno.krome.android.entities;

import org.json.JSONObject;

/**
 * A product on sale, from the "product" list of the setup payload: {"name": str, "price": double}.
 */
public class Product {

    private String name;
    private double price;

    public Product() {
    }

    public Product(String name, double price) {
        this.name = name;
        this.price = price;
    }

    /**
     * A null object leaves the product empty.
     */
    public void loadFromJSON(JSONObject json) {
        if (json != null) {
            name = json.optString("name");
            price = json.optDouble("price", 0);
        }
    }

    public double getPrice() {
        return price;
    }
}
