// Stands in for the chat-bot webhook service (ChatBotApi): a welcome event, and questions about the programme
// answered from ProgramData by picking station, genre, day, time and title or actor words out of the text.
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** URL the app's chat-bot base must hold: start()'s result (paths "events" and "detect/intents"). */
public final class ChatBotServer extends LocalServer {
    private static final Pattern TIME = Pattern.compile("(?<![\\w.:])(\\d{1,2})(?::(\\d\\d)|\\s*(uhr|am|pm)\\b)");
    private static final Set<String> NOW = Set.of("jetzt", "gerade", "momentan", "aktuell", "now", "currently");
    private static final Set<String> EVENING = Set.of("abend", "abends", "tonight", "evening", "primetime");
    private static final Map<String, Integer> DAYS = Map.of("gestern", -1, "yesterday", -1, "heute", 0, "today", 0,
            "tonight", 0, "morgen", 1, "tomorrow", 1, "übermorgen", 2);
    private static final Set<String> STOP = Set.of("läuft", "laeuft", "laufen", "kommt", "kommen", "gibt", "zeig", "zeige",
            "welche", "welcher", "welches", "etwas", "fernsehen", "programm", "sendung", "sendungen", "bitte", "wann", "heute",
            "what", "whats", "where", "when", "which", "there", "something", "watch", "channel", "sender", "sehen", "schauen",
            "spielt", "show", "tell", "about", "with", "mit", "uhr");
    private final ProgramData data;

    public ChatBotServer(ProgramData data) {
        this.data = data;
    }

    @Override
    protected void handle(HttpExchange ex, String path) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            json(ex, 405, error("method not allowed"));
            return;
        }
        if (ex.getRequestHeaders().getFirst("x-auth-token") == null) {
            json(ex, 401, error("missing x-auth-token"));
            return;
        }
        JsonObject request = JsonParser.parseString(body(ex)).getAsJsonObject();
        JsonElement language = request.has("language_code") ? request.get("language_code") : request.get("language");
        boolean german = language != null && language.getAsString().toLowerCase(Locale.ROOT).startsWith("de");
        String country = german || !data.countries().contains("au") ? "de" : "au";
        JsonObject response = new JsonObject();
        if (path.equals("events")) {
            JsonObject event = request.getAsJsonObject("event");
            if (event == null || !"WELCOME".equalsIgnoreCase(event.get("name").getAsString())) {
                json(ex, 400, error("unknown event"));
                return;
            }
            String station = data.stations(country, null).get(0).get("title").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("speech", german
                    ? "Hallo! Ich bin dein TV-Assistent. Frag mich zum Beispiel: Was läuft heute um 20:15 auf " + station + "?"
                    : "Hi! I'm your TV assistant. Ask me for example: What's on " + station + " tonight?");
            response.add("result", result);
        } else if (path.equals("detect/intents")) {
            response.add("queryResult", answer(request.get("query").getAsString(), german, country));
        } else {
            json(ex, 404, error("not found"));
            return;
        }
        response.add("lang", language);
        JsonObject root = new JsonObject();
        root.add("dialog_flow_response", response);
        json(ex, 200, root);
    }

    private JsonObject answer(String text, boolean german, String country) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> words = Arrays.stream(lower.split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
        String joined = " " + String.join(" ", words) + " ";
        Set<String> used = new LinkedHashSet<>();
        // Station: the longest station title the text names; it also decides the country.
        JsonObject station = null;
        for (String c : data.countries()) {
            for (ProgramData.Airing a : data.airings(c)) {
                String title = a.station().get("title").getAsString().toLowerCase(Locale.ROOT);
                List<String> parts = Arrays.asList(title.split("[^\\p{L}\\p{N}]+"));
                boolean named = joined.contains(" " + String.join(" ", parts) + " ") || words.contains(String.join("", parts));
                if (named && (station == null || title.length() > station.get("title").getAsString().length())) {
                    station = a.station();
                    country = c;
                    used.addAll(parts);
                    used.add(String.join("", parts));
                }
            }
        }
        List<ProgramData.Airing> airings = data.airings(country);
        Set<String> genres = new LinkedHashSet<>();
        for (ProgramData.Airing a : airings)
            for (String genre : a.genres())
                for (String w : words)
                    if (prefix(w, genre.toLowerCase(Locale.ROOT)) >= Math.min(genre.length(), 5)) {
                        genres.add(genre);
                        used.add(w);
                    }
        ZonedDateTime now = data.now(country);
        Integer day = words.contains("heute") || words.contains("today") ? Integer.valueOf(0) : null;
        for (String w : words) {
            if (day == null && DAYS.containsKey(w)) day = DAYS.get(w);
            for (DayOfWeek d : DayOfWeek.values())
                if (w.equals(d.getDisplayName(TextStyle.FULL, Locale.GERMAN).toLowerCase(Locale.ROOT)) || w.equals(d.getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT))) {
                    day = (d.getValue() - now.getDayOfWeek().getValue() + 7) % 7;
                    used.add(w);
                }
        }
        LocalTime time = null;
        Matcher m = TIME.matcher(lower);
        if (m.find()) {
            int hour = Integer.parseInt(m.group(1)), minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            if ("pm".equals(m.group(3)) && hour < 12) hour += 12;
            if ("am".equals(m.group(3)) && hour == 12) hour = 0;
            if (hour < 24 && minute < 60) time = LocalTime.of(hour, minute);
        }
        boolean evening = words.stream().anyMatch(EVENING::contains), current = words.stream().anyMatch(NOW::contains);
        if (time == null && evening) time = LocalTime.of(20, 15);
        used.addAll(DAYS.keySet());
        used.addAll(EVENING);
        used.addAll(NOW);
        // Title and actor words: the remaining longer words that occur in some airing's title, episode or cast.
        List<String> titleWords = new ArrayList<>();
        for (String w : words)
            if (w.length() >= 4 && !STOP.contains(w) && !used.contains(w) && airings.stream().anyMatch(a -> searchText(a).contains(w)))
                titleWords.add(w);

        JsonObject result = new JsonObject();
        result.addProperty("queryText", text);
        result.addProperty("languageCode", german ? "de" : "en");
        if (station == null && genres.isEmpty() && titleWords.isEmpty() && day == null && time == null && !current) {
            List<String> names = data.stations(country, null).stream().limit(3).map(s -> s.get("title").getAsString()).toList();
            result.addProperty("fulfillmentText", german
                    ? "Das habe ich leider nicht verstanden. Frag mich nach einem Sender (" + String.join(", ", names) + " …), einem Genre oder einer Uhrzeit, z. B. „Was läuft heute um 20:15?“"
                    : "Sorry, I didn't get that. Ask me about a channel (" + String.join(", ", names) + " …), a genre or a time, e.g. \"What's on tonight at 8:15 pm?\"");
            return result;
        }
        LocalDate date = now.toLocalDate().plusDays(day == null ? 0 : day);
        ZonedDateTime at = time != null ? date.atTime(time).atZone(now.getZone()) : current ? now : null;
        final JsonObject st = station;
        final Integer d = day;
        JsonArray broadcasts = new JsonArray();
        airings.stream()
                .filter(a -> st == null || a.stationId() == st.get("id").getAsLong())
                .filter(a -> genres.isEmpty() || a.genres().stream().anyMatch(genres::contains))
                .filter(a -> titleWords.isEmpty() || titleWords.stream().allMatch(w -> searchText(a).contains(w)))
                .filter(a -> at != null ? a.runsAt(at) : d != null ? a.start().toLocalDate().equals(date) && (d < 0 || a.end().isAfter(now)) : a.end().isAfter(now))
                .limit(10)
                .forEach(a -> {
                    JsonObject broadcast = a.json();
                    String subtitle = a.data().has("episode_title") ? a.data().get("episode_title").getAsString() : String.join(", ", a.genres());
                    broadcast.addProperty("subtitle", subtitle);
                    broadcasts.add(broadcast);
                });
        JsonObject parameters = new JsonObject();
        parameters.addProperty("station", st == null ? "" : st.get("title").getAsString());
        parameters.addProperty("genre", String.join(", ", genres));
        parameters.addProperty("date", at != null ? at.toLocalDateTime().truncatedTo(ChronoUnit.MINUTES).toString() : d != null ? date.toString() : "");
        parameters.addProperty("program", String.join(" ", titleWords));
        result.add("parameters", parameters);
        if (broadcasts.isEmpty()) {
            result.addProperty("fulfillmentText", german ? "Dazu habe ich leider keine Sendung gefunden." : "Sorry, I found no matching show.");
        } else {
            result.addProperty("fulfillmentText", german ? "Ich habe " + broadcasts.size() + (broadcasts.size() == 1 ? " Sendung" : " Sendungen") + " gefunden."
                    : "I found " + broadcasts.size() + (broadcasts.size() == 1 ? " show." : " shows."));
            JsonObject payload = new JsonObject();
            payload.add("broadcasts", broadcasts);
            result.add("webhookPayload", payload);
        }
        return result;
    }

    private static int prefix(String a, String b) {
        int i = 0;
        while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) i++;
        return i;
    }

    private static String searchText(ProgramData.Airing a) {
        StringBuilder text = new StringBuilder(a.title());
        if (a.data().has("episode_title")) text.append(' ').append(a.data().get("episode_title").getAsString());
        if (a.data().has("participants"))
            for (Map.Entry<String, JsonElement> group : a.data().getAsJsonObject("participants").entrySet())
                for (JsonElement person : group.getValue().getAsJsonArray()) text.append(' ').append(person.getAsJsonObject().get("name").getAsString());
        return text.toString().toLowerCase(Locale.ROOT);
    }
}
