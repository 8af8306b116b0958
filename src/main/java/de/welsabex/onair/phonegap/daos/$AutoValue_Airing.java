/*
 * Immutable value object behind Airing that stores the nine fields given to its constructor. end,
 * title, start and station must be non-null; genres and image may be null. equals accepts any
 * Airing and compares every field through its accessors, and hashCode mixes the same fields, so
 * two equal airings always hash alike.
 */
package de.welsabex.onair.phonegap.daos;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

abstract class $AutoValue_Airing extends Airing {

    private final List<String> genres;
    private final ZonedDateTime end;
    private final String title;
    private final String image;
    private final ZonedDateTime start;
    private final boolean highlight;
    private final float popularity;
    private final long id;
    private final Station station;

    /**
     * Fields are assigned in parameter order. The first null among end, title, start or station
     * throws a NullPointerException naming that field, and no object is created.
     */
    $AutoValue_Airing(
            final List<String> genres,
            final ZonedDateTime end,
            final String title,
            final String image,
            final ZonedDateTime start,
            final boolean highlight,
            final float popularity,
            final long id,
            final Station station) {
        this.genres = genres;
        if (end == null) {
            throw new NullPointerException("Null end");
        }
        this.end = end;
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        this.image = image;
        if (start == null) {
            throw new NullPointerException("Null start");
        }
        this.start = start;
        this.highlight = highlight;
        this.popularity = popularity;
        this.id = id;
        if (station == null) {
            throw new NullPointerException("Null station");
        }
        this.station = station;
    }

    @Override
    public List<String> genres() {
        return genres;
    }

    @Override
    public ZonedDateTime end() {
        return end;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String image() {
        return image;
    }

    @Override
    public ZonedDateTime start() {
        return start;
    }

    @Override
    public boolean highlight() {
        return highlight;
    }

    @Override
    public float popularity() {
        return popularity;
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public Station station() {
        return station;
    }

    @Override
    public String toString() {
        return "Airing{"
                + "genres=" + genres + ", "
                + "end=" + end + ", "
                + "title=" + title + ", "
                + "image=" + image + ", "
                + "start=" + start + ", "
                + "highlight=" + highlight + ", "
                + "popularity=" + popularity + ", "
                + "id=" + id + ", "
                + "station=" + station
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Airing) {
            Airing that = (Airing) o;
            // genres and image can be null, so each is compared with a null check. popularity goes
            // through floatToIntBits, so NaN equals NaN while 0.0 and -0.0 differ, which keeps
            // equals consistent with hashCode.
            return ((this.genres == null) ? (that.genres() == null) : this.genres.equals(that.genres()))
                    && (this.end.equals(that.end()))
                    && (this.title.equals(that.title()))
                    && ((this.image == null) ? (that.image() == null) : this.image.equals(that.image()))
                    && (this.start.equals(that.start()))
                    && (this.highlight == that.highlight())
                    && (Float.floatToIntBits(this.popularity) == Float.floatToIntBits(that.popularity()))
                    && (this.id == that.id())
                    && (this.station.equals(that.station()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field in declaration order is mixed in by multiplying by 1000003 and then XOR-ing
        // the field's hash. A null field adds 0, and a boolean adds 1231 or 1237. Example: h
        // starts at 1, becomes 1000003, and stays 1000003 if genres is null.
        int h = 1;
        h *= 1000003;
        h ^= (genres == null) ? 0 : genres.hashCode();
        h *= 1000003;
        h ^= end.hashCode();
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= (image == null) ? 0 : image.hashCode();
        h *= 1000003;
        h ^= start.hashCode();
        h *= 1000003;
        h ^= highlight ? 1231 : 1237;
        h *= 1000003;
        h ^= Float.floatToIntBits(popularity);
        h *= 1000003;
        // Folds the long into an int the way Long.hashCode does, by XOR-ing its high and low 32
        // bits. For id 5 this gives 5.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= station.hashCode();
        return h;
    }

}
