// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): builders of the
// hit maps a Tracker takes. Keys are the Measurement Protocol parameter names: "t" (hit type),
// events "ec"/"ea"/"el"/"ev", timings "utc"/"utv"/"utt"/"utl".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static final String HIT_TYPE = "t";

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected final T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * An event hit: category, action, label and value.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public static final String CATEGORY = "ec";
        public static final String ACTION = "ea";
        public static final String LABEL = "el";
        public static final String VALUE = "ev";

        public EventBuilder() {
            set(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(LABEL, label);
        }

        public EventBuilder setValue(long value) {
            return set(VALUE, Long.toString(value));
        }
    }

    /**
     * A user timing hit: category, variable, value in milliseconds and label.
     */
    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public static final String CATEGORY = "utc";
        public static final String VARIABLE = "utv";
        public static final String VALUE = "utt";
        public static final String LABEL = "utl";

        public TimingBuilder() {
            set(HIT_TYPE, "timing");
        }

        public TimingBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public TimingBuilder setVariable(String variable) {
            return set(VARIABLE, variable);
        }

        public TimingBuilder setValue(long value) {
            return set(VALUE, Long.toString(value));
        }

        public TimingBuilder setLabel(String label) {
            return set(LABEL, label);
        }
    }
}
