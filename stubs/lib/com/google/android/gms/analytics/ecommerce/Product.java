// Stand-in for Google Analytics (play-services-analytics) ecommerce.Product: lets the app's calls run; sends nothing.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    /**
     * Values are stored but nothing reads them, so they never reach a hit.
     */
    private final Map<String, String> values = new HashMap<>();

    public Product setId(String value) {
        values.put("id", value);
        return this;
    }

    public Product setName(String value) {
        values.put("nm", value);
        return this;
    }

    public Product setCategory(String value) {
        values.put("ca", value);
        return this;
    }

    public Product setPrice(double value) {
        values.put("pr", Double.toString(value));
        return this;
    }

    public Product setQuantity(int value) {
        values.put("qt", Integer.toString(value));
        return this;
    }
}
