/*
 * Immutable value object behind AiringDetail, the full record of a single airing, holding
 * twenty-three fields. The constructor requires start, end, station and title; every other
 * reference field may be null. Accessors return the stored references unchanged. equals and
 * hashCode cover all fields so that equal details hash alike.
 */
package de.welsabex.onair.phonegap.daos;

import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

abstract class $AutoValue_AiringDetail extends AiringDetail {

    private final long id;
    private final ZonedDateTime start;
    private final ZonedDateTime end;
    private final Station station;
    private final String title;
    private final List<String> genres;
    private final String description;
    private final String country;
    /**
     * Other airings of the same item, each an Airing value with its own nested station.
     */
    private final List<Airing> other_showtimes;
    private final String original_title;
    private final boolean dolby_surround;
    /**
     * Maps a group name to the people listed under it. It may be null.
     */
    private final Map<String, List<Person>> participants;
    private final int number_of_likes;
    private final String video;
    private final int year;
    private final List<String> images;
    private final boolean highlight;
    private final String age_recommendation;
    private final boolean hd;
    private final String episode_title;
    private final String WSELink;
    private final String episode_number;
    private final String season;

    /**
     * Fields are assigned in parameter order. The first null among start, end, station or title
     * throws a NullPointerException naming that field, and no object is created.
     */
    $AutoValue_AiringDetail(
            final long id,
            final ZonedDateTime start,
            final ZonedDateTime end,
            final Station station,
            final String title,
            final List<String> genres,
            final String description,
            final String country,
            final List<Airing> other_showtimes,
            final String original_title,
            final boolean dolby_surround,
            final Map<String, List<Person>> participants,
            final int number_of_likes,
            final String video,
            final int year,
            final List<String> images,
            final boolean highlight,
            final String age_recommendation,
            final boolean hd,
            final String episode_title,
            final String WSELink,
            final String episode_number,
            final String season) {
        // id is a primitive long, so it has no null check; zero or a negative value is accepted as
        // given.
        this.id = id;
        if (start == null) {
            throw new NullPointerException("Null start");
        }
        this.start = start;
        if (end == null) {
            throw new NullPointerException("Null end");
        }
        this.end = end;
        if (station == null) {
            throw new NullPointerException("Null station");
        }
        this.station = station;
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        // From here on, every reference may be null, and accessors and equals must handle null.
        this.genres = genres;
        this.description = description;
        this.country = country;
        this.other_showtimes = other_showtimes;
        this.original_title = original_title;
        this.dolby_surround = dolby_surround;
        this.participants = participants;
        this.number_of_likes = number_of_likes;
        this.video = video;
        this.year = year;
        this.images = images;
        this.highlight = highlight;
        this.age_recommendation = age_recommendation;
        this.hd = hd;
        this.episode_title = episode_title;
        this.WSELink = WSELink;
        this.episode_number = episode_number;
        this.season = season;
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public ZonedDateTime start() {
        return start;
    }

    @Override
    public ZonedDateTime end() {
        return end;
    }

    @Override
    public Station station() {
        return station;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public List<String> genres() {
        return genres;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public String country() {
        return country;
    }

    @Override
    public List<Airing> other_showtimes() {
        // Returns the stored list itself, so changes a caller makes to it are seen by this object
        // as well, and they change its equals and hashCode.
        return other_showtimes;
    }

    @Override
    public String original_title() {
        return original_title;
    }

    @Override
    public boolean dolby_surround() {
        return dolby_surround;
    }

    @Override
    public Map<String, List<Person>> participants() {
        // Returns the stored map itself. Its nested lists are shared the same way.
        return participants;
    }

    @Override
    public int number_of_likes() {
        return number_of_likes;
    }

    @Override
    public String video() {
        return video;
    }

    @Override
    public int year() {
        return year;
    }

    @Override
    public List<String> images() {
        return images;
    }

    @Override
    public boolean highlight() {
        return highlight;
    }

    @Override
    public String age_recommendation() {
        return age_recommendation;
    }

    @Override
    public boolean hd() {
        return hd;
    }

    @Override
    public String episode_title() {
        return episode_title;
    }

    @Override
    public String WSELink() {
        return WSELink;
    }

    @Override
    public String episode_number() {
        return episode_number;
    }

    @Override
    public String season() {
        return season;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; null fields appear as "null".
        return "AiringDetail{"
                + "id=" + id + ", "
                + "start=" + start + ", "
                + "end=" + end + ", "
                + "station=" + station + ", "
                + "title=" + title + ", "
                + "genres=" + genres + ", "
                + "description=" + description + ", "
                + "country=" + country + ", "
                + "other_showtimes=" + other_showtimes + ", "
                + "original_title=" + original_title + ", "
                + "dolby_surround=" + dolby_surround + ", "
                + "participants=" + participants + ", "
                + "number_of_likes=" + number_of_likes + ", "
                + "video=" + video + ", "
                + "year=" + year + ", "
                + "images=" + images + ", "
                + "highlight=" + highlight + ", "
                + "age_recommendation=" + age_recommendation + ", "
                + "hd=" + hd + ", "
                + "episode_title=" + episode_title + ", "
                + "WSELink=" + WSELink + ", "
                + "episode_number=" + episode_number + ", "
                + "season=" + season
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AiringDetail) {
            AiringDetail that = (AiringDetail) o;
            // Compares cheap primitives and the required fields first, then each optional field
            // with a null check. The first mismatch stops the check. Any AiringDetail is accepted,
            // and its accessor values are read.
            return (this.id == that.id())
                    && (this.start.equals(that.start()))
                    && (this.end.equals(that.end()))
                    && (this.station.equals(that.station()))
                    && (this.title.equals(that.title()))
                    && ((this.genres == null) ? (that.genres() == null) : this.genres.equals(that.genres()))
                    && ((this.description == null) ? (that.description() == null) : this.description.equals(that.description()))
                    && ((this.country == null) ? (that.country() == null) : this.country.equals(that.country()))
                    && ((this.other_showtimes == null) ? (that.other_showtimes() == null) : this.other_showtimes.equals(that.other_showtimes()))
                    && ((this.original_title == null) ? (that.original_title() == null) : this.original_title.equals(that.original_title()))
                    && (this.dolby_surround == that.dolby_surround())
                    && ((this.participants == null) ? (that.participants() == null) : this.participants.equals(that.participants()))
                    && (this.number_of_likes == that.number_of_likes())
                    && ((this.video == null) ? (that.video() == null) : this.video.equals(that.video()))
                    && (this.year == that.year())
                    && ((this.images == null) ? (that.images() == null) : this.images.equals(that.images()))
                    && (this.highlight == that.highlight())
                    && ((this.age_recommendation == null) ? (that.age_recommendation() == null) : this.age_recommendation.equals(that.age_recommendation()))
                    && (this.hd == that.hd())
                    && ((this.episode_title == null) ? (that.episode_title() == null) : this.episode_title.equals(that.episode_title()))
                    && ((this.WSELink == null) ? (that.WSELink() == null) : this.WSELink.equals(that.WSELink()))
                    && ((this.episode_number == null) ? (that.episode_number() == null) : this.episode_number.equals(that.episode_number()))
                    && ((this.season == null) ? (that.season() == null) : this.season.equals(that.season()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme as the other value classes, in
        // declaration order. Example: with id 5, h goes from 1 to 1000003, and XOR with 5 gives
        // 1000006.
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into 32 bits like Long.hashCode, so ids that differ only in their
        // high bits still change the hash.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= start.hashCode();
        h *= 1000003;
        h ^= end.hashCode();
        h *= 1000003;
        h ^= station.hashCode();
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        // A null optional field adds 0, so a null list and a list whose hashCode happens to be 0
        // add the same amount here.
        h ^= (genres == null) ? 0 : genres.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (country == null) ? 0 : country.hashCode();
        h *= 1000003;
        h ^= (other_showtimes == null) ? 0 : other_showtimes.hashCode();
        h *= 1000003;
        h ^= (original_title == null) ? 0 : original_title.hashCode();
        h *= 1000003;
        // Booleans add 1231 for true and 1237 for false, the same values as Boolean.hashCode.
        h ^= dolby_surround ? 1231 : 1237;
        h *= 1000003;
        h ^= (participants == null) ? 0 : participants.hashCode();
        h *= 1000003;
        // Int fields are XOR-ed in directly, with no further mixing.
        h ^= number_of_likes;
        h *= 1000003;
        h ^= (video == null) ? 0 : video.hashCode();
        h *= 1000003;
        h ^= year;
        h *= 1000003;
        h ^= (images == null) ? 0 : images.hashCode();
        h *= 1000003;
        h ^= highlight ? 1231 : 1237;
        h *= 1000003;
        h ^= (age_recommendation == null) ? 0 : age_recommendation.hashCode();
        h *= 1000003;
        h ^= hd ? 1231 : 1237;
        h *= 1000003;
        h ^= (episode_title == null) ? 0 : episode_title.hashCode();
        h *= 1000003;
        h ^= (WSELink == null) ? 0 : WSELink.hashCode();
        h *= 1000003;
        h ^= (episode_number == null) ? 0 : episode_number.hashCode();
        h *= 1000003;
        h ^= (season == null) ? 0 : season.hashCode();
        return h;
    }

}
