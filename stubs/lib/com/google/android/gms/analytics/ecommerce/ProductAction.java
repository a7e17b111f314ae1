// Stand-in for Google Analytics (play-services-analytics) ecommerce.ProductAction: lets the app's calls run; sends nothing.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    /**
     * These values are stored but never read out, so no action data reaches a hit, unlike the
     * library.
     */
    private final Map<String, String> values = new HashMap<>();

    public ProductAction(String action) {
        values.put("&pa", action);
    }

    public ProductAction setProductActionList(String value) {
        values.put("&pal", value);
        return this;
    }

    public ProductAction setTransactionId(String value) {
        values.put("&ti", value);
        return this;
    }

    public ProductAction setTransactionAffiliation(String value) {
        values.put("&ta", value);
        return this;
    }

    public ProductAction setTransactionRevenue(double value) {
        values.put("&tr", Double.toString(value));
        return this;
    }

    public ProductAction setTransactionTax(double value) {
        values.put("&tt", Double.toString(value));
        return this;
    }

    public ProductAction setTransactionShipping(double value) {
        values.put("&ts", Double.toString(value));
        return this;
    }
}
