/*
 * Maps generic tracker params to a Firebase event name and a parameter bundle; event names and
 * custom property keys both pass through toFirebaseName.
 */
package io.welsabex.framework.analytics.firebase;

import android.os.Bundle;

import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.Locale;
import java.util.Map;

/**
 * Turns params into a Firebase event: names are cut down to what Firebase accepts (letters, digits
 * and "_", at most 40 characters), name/id/category and the custom properties become parameters.
 */
public class DefaultMapFunction {
  private static final int MAX_NAME_LENGTH = 40;

  public String mapEventName(TrackerParams params) {
    return toFirebaseName(params.getEventName());
  }

  public Bundle mapParams(TrackerParams params) {
    Bundle bundle = new Bundle();
    if (params.getName() != null) bundle.putString("name", params.getName());
    if (params.getId() != null) bundle.putString("id", params.getId());
    if (params.getCategory() != null) bundle.putString("category", params.getCategory());
    for (Map.Entry<String, Object> entry : params.getCustomProperties().entrySet()) {
      String key = toFirebaseName(entry.getKey());
      Object value = entry.getValue();
      // Integer and Long values are stored as long, and other Number types such as Float or Short
      // as double. Anything else is stored as its string form, and null values are dropped.
      if (value instanceof Integer || value instanceof Long) {
        bundle.putLong(key, ((Number) value).longValue());
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value != null) {
        bundle.putString(key, String.valueOf(value));
      }
    }
    return bundle;
  }

  protected static String toFirebaseName(String name) {
    // Runs of disallowed characters collapse to one underscore, and a name that does not start
    // with a letter gets the prefix e_. For example, " 2nd Screen!" trims to "2nd screen!",
    // becomes "2nd_screen_" and then "e_2nd_screen_".
    String result = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_");
    if (result.isEmpty() || !Character.isLetter(result.charAt(0))) result = "e_" + result;
    // The cut to 40 characters comes after the prefix is added, so the prefix counts toward the
    // limit.
    return result.length() > MAX_NAME_LENGTH ? result.substring(0, MAX_NAME_LENGTH) : result;
  }
}
