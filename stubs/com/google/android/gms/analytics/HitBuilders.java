/*
 * Stand-in for Google Analytics (play-services-analytics, not served to this machine): the
 * members the SDK calls. Trackers keep the hits they are sent instead of sending them.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> hit = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        T put(String key, Object value) {
            hit.put(key, value == null ? null : String.valueOf(value));
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            return put("&cd" + index, value);
        }

        public T setCustomMetric(int index, float value) {
            return put("&cm" + index, value);
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            // Every product's fields carry the &pr1 prefix, so a second product overwrites the
            // first; the real builder numbers products &pr1, &pr2 and so on, in the order they are
            // added.
            hit.putAll(product.fields);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            hit.putAll(action.fields);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return put("&exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return put("&exf", fatal ? "1" : "0");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", value);
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            return put("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return put("&utt", value);
        }

        public TimingBuilder setVariable(String variable) {
            return put("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return put("&utl", label);
        }
    }
}
