// Stand-in for Amazon in-app purchasing's Product (not served here): a product the store sells.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private final String sku;
    private final String title;
    private final String price;

    public Product(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("sku", sku).put("productType", "CONSUMABLE").put("title", title).put("price", price);
    }
}
