/*
 * Immutable value object behind Station, holding a required title, a numeric id and an optional
 * logo. equals and hashCode cover all three fields. StationImageDownloadQueue uses id() as the key
 * of its bitmap chunks and treats a null or empty logo as having no image.
 */
package de.welsabex.onair.phonegap.daos;

abstract class $AutoValue_Station extends Station {

    private final String title;
    private final long id;
    private final String logo;

    $AutoValue_Station(
            final String title,
            final long id,
            final String logo) {
        // Only title is checked. logo may be null and id may be any long, including 0.
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        this.id = id;
        this.logo = logo;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public String logo() {
        return logo;
    }

    @Override
    public String toString() {
        return "Station{"
                + "title=" + title + ", "
                + "id=" + id + ", "
                + "logo=" + logo
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Station) {
            Station that = (Station) o;
            // Same title, id and logo are all needed. Two stations with the same id but a
            // different title are not equal.
            return (this.title.equals(that.title()))
                    && (this.id == that.id())
                    && ((this.logo == null) ? (that.logo() == null) : this.logo.equals(that.logo()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        // Folds the long id into 32 bits the same way Long.hashCode does.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= (logo == null) ? 0 : logo.hashCode();
        return h;
    }

}
