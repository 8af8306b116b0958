// Stands in for the account service behind AccountApi: checks the user's Firebase ID token and writes stations,
// reminders and purchases into the user's database node (UserStore); keeps the push tokens it receives.
package stubs.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

/** URL the app's account API base must hold: start()'s result. Requests carry "Authorization: Bearer <idToken>". */
public final class AccountServer extends LocalServer {
    private static final Set<String> COUNTRIES = Set.of("de", "au");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Function<String, String> uidForIdToken;
    private final UserStore store;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong keys = new AtomicLong();

    /** uidForIdToken returns null for an invalid or expired ID token. */
    public AccountServer(Function<String, String> uidForIdToken, UserStore store) {
        this.uidForIdToken = uidForIdToken;
        this.store = store;
    }

    /** The push token last sent by that user for that country, or null. */
    public String token(String uid, String country) {
        return tokens.get(uid + "/" + country);
    }

    @Override
    protected void handle(HttpExchange ex, String path) throws IOException {
        String[] s = path.split("/");
        if (s.length != 2 || !COUNTRIES.contains(s[0])) {
            json(ex, 404, error("not found"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String uid = auth != null && auth.startsWith("Bearer ") ? uidForIdToken.apply(auth.substring(7).trim()) : null;
        if (uid == null) {
            json(ex, 401, error("invalid credentials"));
            return;
        }
        String body = body(ex).trim(), user = "users/" + uid + "/";
        switch (ex.getRequestMethod() + " " + s[1]) {
            case "POST tokens" -> {
                if (body.isEmpty()) throw new IllegalArgumentException("empty token");
                tokens.put(uid + "/" + s[0], body);
            }
            case "POST stations" -> {
                for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) id.getAsLong();
                store.set(user + "stations", plain(JsonParser.parseString(body)));
            }
            case "POST reminders" -> {
                String title = URLDecoder.decode(body, UTF_8);
                if (title.isEmpty()) throw new IllegalArgumentException("empty title");
                if (reminderKeys(user, title).isEmpty())
                    store.set(user + "reminders/" + newKey(), Map.of("title", title, "createdAt", DATE.format(Instant.now())));
            }
            case "DELETE reminders" -> {
                for (String key : reminderKeys(user, URLDecoder.decode(body, UTF_8))) store.set(user + "reminders/" + key, null);
            }
            case "POST purchases" -> {
                for (JsonElement purchase : JsonParser.parseString(body).getAsJsonArray())
                    store.set(user + "purchases/" + newKey(), plain(purchase.getAsJsonObject()));
            }
            default -> {
                json(ex, 405, error("method not allowed"));
                return;
            }
        }
        send(ex, 204, null, new byte[0]);
    }

    private List<String> reminderKeys(String user, String title) {
        List<String> result = new ArrayList<>();
        if (store.get(user + "reminders") instanceof Map<?, ?> reminders)
            reminders.forEach((key, value) -> {
                if (value instanceof Map<?, ?> reminder && title.equals(reminder.get("title"))) result.add(key.toString());
            });
        return result;
    }

    /** Time-ordered key, like a database push id. */
    private String newKey() {
        return String.format("-%013d%05d", System.currentTimeMillis(), keys.incrementAndGet() % 100000);
    }
}
