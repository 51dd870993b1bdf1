/*
 * Stand-in for Google Analytics (play-services-analytics, not served to this machine): the
 * members the SDK calls. Trackers keep the hits they are sent instead of sending them.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    public final Map<String, String> fields = new HashMap<String, String>();

    private Product put(String key, Object value) {
        // Always under &pr1, unlike the real Product, whose fields get their number only when a
        // hit builder adds them.
        fields.put("&pr1" + key, value == null ? null : String.valueOf(value));
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setPrice(double price) {
        return put("pr", price);
    }

    public Product setQuantity(int quantity) {
        return put("qt", quantity);
    }
}
