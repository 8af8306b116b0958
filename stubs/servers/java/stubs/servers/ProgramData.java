// Stands in for the programme database behind the TV-guide API: stations, line-ups and airings read from a JSON
// file (stubs/servers/data/epg.json) whose times are relative to "today" and made absolute against a clock.
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * File format: {"countries": {"de": {"zone": "Europe/Berlin", "stations": [{"id", "title", "logo"}...],
 * "regions": {"0": [station ids in line-up order], ...}}, ...}, "programs": [{"id": 1207, "station": 12,
 * "days": [0], "start": "20:15", "minutes": 90, "title": ..., optional "genres", "image", "highlight",
 * "popularity" and AiringDetail keys ("description", "participants", "episode_title", ...)}]}.
 * A programme is aired on each of its "days" (default -1, 0, 1 = yesterday, today, tomorrow) at the local
 * wall-clock time "start" in the country's zone; airing id = programme id * 10 + day + 1.
 * The first region listed is the country's default line-up.
 */
public final class ProgramData {
    public static final Path FILE = Paths.get("stubs/servers/data/epg.json");
    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final JsonArray ALL_DAYS = JsonParser.parseString("[-1,0,1]").getAsJsonArray();
    private final JsonObject countries;
    private final JsonArray programs;
    private final Map<Long, JsonObject> stations = new HashMap<>();
    private final Map<Long, String> countryOf = new HashMap<>();
    private final Set<String> files = new HashSet<>();
    private final Clock clock;

    public ProgramData(Path file, Clock clock) throws IOException {
        this.clock = clock;
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        countries = root.getAsJsonObject("countries");
        programs = root.getAsJsonArray("programs");
        for (String country : countries.keySet()) {
            for (JsonElement e : countries.getAsJsonObject(country).getAsJsonArray("stations")) {
                JsonObject station = e.getAsJsonObject();
                stations.put(station.get("id").getAsLong(), station);
                countryOf.put(station.get("id").getAsLong(), country);
                files.add(station.get("logo").getAsString());
            }
        }
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : programs) {
            JsonObject p = e.getAsJsonObject();
            if (!ids.add(p.get("id").getAsLong()) || !stations.containsKey(p.get("station").getAsLong()))
                throw new IllegalStateException("duplicate id or unknown station: " + p);
            if (p.has("image")) files.add(p.get("image").getAsString());
            if (p.has("images")) p.getAsJsonArray("images").forEach(i -> files.add(i.getAsString()));
            if (p.has("participants")) for (String group : p.getAsJsonObject("participants").keySet())
                for (JsonElement person : p.getAsJsonObject("participants").getAsJsonArray(group))
                    if (person.getAsJsonObject().has("image")) files.add(person.getAsJsonObject().get("image").getAsString());
        }
        for (String country : countries()) {
            Map<Long, Airing> last = new HashMap<>();
            for (Airing a : airings(country)) {
                Airing before = last.put(a.stationId(), a);
                if (before != null && before.end().isAfter(a.start())) throw new IllegalStateException("overlap: " + before.id() + ", " + a.id());
            }
        }
    }

    public Set<String> countries() {
        return countries.keySet();
    }

    /** The country's zone, null for an unknown country. */
    public ZoneId zone(String country) {
        return countries.has(country) ? ZoneId.of(countries.getAsJsonObject(country).get("zone").getAsString()) : null;
    }

    public ZonedDateTime now(String country) {
        return ZonedDateTime.now(clock.withZone(zone(country)));
    }

    /** Line-up of a region (unknown or null region: the country's default); empty for an unknown country. */
    public List<JsonObject> stations(String country, Integer region) {
        List<JsonObject> result = new ArrayList<>();
        if (!countries.has(country)) return result;
        JsonObject regions = countries.getAsJsonObject(country).getAsJsonObject("regions");
        String key = region != null && regions.has(region.toString()) ? region.toString() : regions.keySet().iterator().next();
        for (JsonElement id : regions.getAsJsonArray(key)) result.add(stations.get(id.getAsLong()).deepCopy());
        return result;
    }

    /** All airings of the country's stations, sorted by start. */
    public List<Airing> airings(String country) {
        List<Airing> result = new ArrayList<>();
        ZoneId zone = zone(country);
        if (zone == null) return result;
        LocalDate today = LocalDate.now(clock.withZone(zone));
        for (JsonElement e : programs) {
            JsonObject p = e.getAsJsonObject();
            long stationId = p.get("station").getAsLong();
            if (!country.equals(countryOf.get(stationId))) continue;
            LocalTime time = LocalTime.parse(p.get("start").getAsString());
            for (JsonElement day : p.has("days") ? p.getAsJsonArray("days") : ALL_DAYS) {
                LocalDateTime start = today.plusDays(day.getAsInt()).atTime(time);
                result.add(new Airing(p.get("id").getAsLong() * 10 + day.getAsInt() + 1, stations.get(stationId),
                        start.atZone(zone), start.plusMinutes(p.get("minutes").getAsLong()).atZone(zone), p));
            }
        }
        result.sort(Comparator.comparing(a -> a.start().toInstant()));
        return result;
    }

    /** The airing with that id in the country, or null. */
    public Airing airing(String country, long id) {
        return airings(country).stream().filter(a -> a.id() == id).findFirst().orElse(null);
    }

    /** Whether an image or logo file name occurs in the data. */
    public boolean hasFile(String name) {
        return files.contains(name);
    }

    public record Airing(long id, JsonObject station, ZonedDateTime start, ZonedDateTime end, JsonObject data) {
        public long stationId() {
            return station.get("id").getAsLong();
        }

        public String title() {
            return data.get("title").getAsString();
        }

        public List<String> genres() {
            List<String> result = new ArrayList<>();
            if (data.has("genres")) data.getAsJsonArray("genres").forEach(g -> result.add(g.getAsString()));
            return result;
        }

        public boolean runsAt(ZonedDateTime time) {
            return !start.isAfter(time) && end.isAfter(time);
        }

        /** JSON of the app's Airing model. */
        public JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title());
            o.addProperty("start", ISO.format(start));
            o.addProperty("end", ISO.format(end));
            o.add("station", station.deepCopy());
            for (String key : new String[]{"genres", "image", "highlight", "popularity"})
                if (data.has(key)) o.add(key, data.get(key).deepCopy());
            return o;
        }

        /** JSON of the app's AiringDetail model, without other_showtimes. */
        public JsonObject detail() {
            JsonObject o = data.deepCopy();
            for (String key : new String[]{"days", "minutes", "image", "popularity"}) o.remove(key);
            o.addProperty("id", id);
            o.addProperty("start", ISO.format(start));
            o.addProperty("end", ISO.format(end));
            o.add("station", station.deepCopy());
            if (!o.has("images") && data.has("image")) {
                o.add("images", new JsonArray());
                o.getAsJsonArray("images").add(data.get("image").getAsString());
            }
            return o;
        }
    }
}
