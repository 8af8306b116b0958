// Stand-in for the Welredor analytics SDK (com.welredor.android): EventProperties.
package com.welredor.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventProperties {
    private final Map<String, Object> values;

    private EventProperties(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public Map<String, Object> toMap() {
        return values;
    }

    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder with(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder withStrings(String key, List<String> value) {
            values.put(key, Collections.unmodifiableList(new ArrayList<>(value)));
            return this;
        }

        public EventProperties build() {
            return new EventProperties(new LinkedHashMap<>(values));
        }
    }
}
