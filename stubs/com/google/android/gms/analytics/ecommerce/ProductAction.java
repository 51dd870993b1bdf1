/*
 * Stand-in for Google Analytics (play-services-analytics, not served to this machine): the
 * members the SDK calls. Trackers keep the hits they are sent instead of sending them.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public final Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        fields.put("&ti", id);
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        fields.put("&col", options);
        return this;
    }
}
