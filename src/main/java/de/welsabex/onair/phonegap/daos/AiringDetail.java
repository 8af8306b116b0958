/*
 * Abstract model of the full details of one airing, adding description, people, media and episode
 * data to the basic airing fields. Instances come from the AutoValue_AiringDetail subclass, whose
 * constructor requires start, end, station and title; other fields may be null.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

@SuppressWarnings("TypeMayBeWeakened")
public abstract class AiringDetail {
    public abstract long id();

    public abstract ZonedDateTime start();

    public abstract ZonedDateTime end();

    public abstract Station station();

    public abstract String title();

    public abstract List<String> genres();

    public abstract String description();

    public abstract String country();

    /**
     * Further airings as Airing values. A null list and an empty list are different values.
     */
    public abstract List<Airing> other_showtimes();

    public abstract String original_title();

    public abstract boolean dolby_surround();

    /**
     * People grouped under a string key. The map may be null.
     */
    public abstract Map<String, List<Person>> participants();

    public abstract int number_of_likes();

    public abstract String video();

    public abstract int year();

    public abstract List<String> images();

    public abstract boolean highlight();

    public abstract String age_recommendation();

    public abstract boolean hd();

    public abstract String episode_title();

    public abstract String WSELink();

    public abstract String episode_number();

    public abstract String season();

    /**
     * Gives Gson the adapter of the generated subclass so that detail JSON becomes an immutable
     * AiringDetail.
     */
    public static TypeAdapter<AiringDetail> typeAdapter(Gson gson) {
        return new AutoValue_AiringDetail.GsonTypeAdapter(gson);
    }
}
