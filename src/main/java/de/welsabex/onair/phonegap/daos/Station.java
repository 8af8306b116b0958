/*
 * Immutable AutoValue station with id, logo and title, read from JSON by Gson through the
 * generated adapter. Its id is what user station lists store.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class Station {

    public static TypeAdapter<Station> typeAdapter(final Gson gson) {
        return new AutoValue_Station.GsonTypeAdapter(gson);
    }

    public abstract long id();

    public abstract String logo();

    public abstract String title();
}
