/*
 * Immutable analytics data: an event name plus optional name, id, category and ordered custom
 * properties. It is built once through its Builder and read by the tracker backends.
 */
package io.welsabex.framework.analytics.generic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackerParams {
  private final String eventName;
  private final String name;
  private final String id;
  private final String category;
  private final Map<String, Object> customProperties;

  private TrackerParams(Builder builder) {
    eventName = builder.eventName;
    name = builder.name;
    id = builder.id;
    category = builder.category;
    // The properties are copied and wrapped as unmodifiable, so later builder calls do not change
    // a built instance and readers cannot alter it; insertion order is kept.
    customProperties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customProperties));
  }

  public static Builder builder(String eventName) {
    return new Builder(eventName);
  }

  public String getEventName() {
    return eventName;
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public String getCategory() {
    return category;
  }

  public Object getCustomProperty(String key) {
    // Returns null both for a missing key and for a key stored with a null value.
    return customProperties.get(key);
  }

  public Map<String, Object> getCustomProperties() {
    return customProperties;
  }

  public static final class Builder {
    private final String eventName;
    private String name;
    private String id;
    private String category;
    private final Map<String, Object> customProperties = new LinkedHashMap<>();

    private Builder(String eventName) {
      this.eventName = eventName;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setId(String id) {
      this.id = id;
      return this;
    }

    public Builder setCategory(String category) {
      this.category = category;
      return this;
    }

    public Builder addCustomProperty(String key, Object value) {
      // Adding a key again replaces its value but keeps its first position in the order.
      customProperties.put(key, value);
      return this;
    }

    public TrackerParams build() {
      return new TrackerParams(this);
    }
  }
}
