/*
 * Abstract model of one airing in a schedule, including its station. The concrete values come from
 * the AutoValue_Airing subclass, and typeAdapter gives Gson the adapter that reads and writes
 * them.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

@SuppressWarnings("TypeMayBeWeakened")
public abstract class Airing {
    public abstract List<String> genres();

    public abstract ZonedDateTime end();

    public abstract String title();

    public abstract String image();

    public abstract ZonedDateTime start();

    public abstract boolean highlight();

    public abstract float popularity();

    public abstract long id();

    public abstract Station station();

    /**
     * Register this adapter with Gson so that Airing JSON is built into the immutable subclass
     * instead of through reflection on this abstract type.
     */
    public static TypeAdapter<Airing> typeAdapter(Gson gson) {
        return new AutoValue_Airing.GsonTypeAdapter(gson);
    }
}
