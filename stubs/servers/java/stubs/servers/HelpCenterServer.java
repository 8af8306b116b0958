// Stands in for the Zendesk help-center and ticket REST API (ZendeskApi): sections and articles from
// stubs/servers/data/helpcenter.json, tickets checked against the API token and kept in memory.
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * URL the app's help-center base must hold: start()'s result. File format: {"<locale>": {"<category id>":
 * [{"id", "name", "articles": [{"id", "name", "body"}...]}...]}...} with locales "de" and "en-us".
 */
public final class HelpCenterServer extends LocalServer {
    public static final Path FILE = Paths.get("stubs/servers/data/helpcenter.json");
    private final JsonObject locales;
    private final String authorization;
    private final List<JsonObject> tickets = new ArrayList<>();

    /** Tickets need "Authorization: Basic base64({email}/token:{token})". */
    public HelpCenterServer(Path file, String email, String token) throws IOException {
        locales = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        authorization = "Basic " + Base64.getEncoder().encodeToString((email + "/token:" + token).getBytes(UTF_8));
    }

    /** Tickets received so far (the request's "ticket" object plus id, url, status, created_at). */
    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    @Override
    protected void handle(HttpExchange ex, String path) throws IOException {
        String[] s = path.split("/");
        boolean get = "GET".equals(ex.getRequestMethod());
        if (path.equals("api/v2/tickets.json") && "POST".equals(ex.getRequestMethod())) {
            createTicket(ex);
        } else if (get && s.length == 7 && path.startsWith("api/v2/help_center/") && s[4].equals("categories") && s[6].equals("sections.json")) {
            JsonArray sections = locales.has(s[3]) ? locales.getAsJsonObject(s[3]).getAsJsonArray(s[5]) : null;
            if (sections == null) {
                json(ex, 404, error("RecordNotFound"));
                return;
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : sections) {
                JsonObject section = e.getAsJsonObject(), o = new JsonObject();
                o.add("id", section.get("id"));
                o.addProperty("url", baseUrl() + "api/v2/help_center/" + s[3] + "/sections/" + section.get("id") + ".json");
                o.addProperty("category_id", Long.parseLong(s[5]));
                o.addProperty("position", result.size());
                o.addProperty("sorting", "manual");
                o.add("name", section.get("name"));
                // The description is always empty and outdated always false here, whereas Zendesk
                // returns the values stored for the section.
                o.addProperty("description", "");
                o.addProperty("locale", s[3]);
                o.addProperty("outdated", false);
                result.add(o);
            }
            json(ex, 200, page("sections", result));
        } else if (get && s.length == 7 && path.startsWith("api/v2/help_center/") && s[4].equals("sections") && s[6].equals("articles.json")) {
            JsonObject section = section(s[3], s[5]);
            if (section == null) {
                json(ex, 404, error("RecordNotFound"));
                return;
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : section.getAsJsonArray("articles")) {
                JsonObject article = e.getAsJsonObject(), o = new JsonObject();
                o.add("id", article.get("id"));
                o.addProperty("url", baseUrl() + "api/v2/help_center/" + s[3] + "/articles/" + article.get("id") + ".json");
                o.add("section_id", section.get("id"));
                o.addProperty("position", result.size());
                // Draft is always false, and fields that a Zendesk article carries, such as
                // html_url, author_id and timestamps, are left out.
                o.addProperty("draft", false);
                o.add("name", article.get("name"));
                o.add("title", article.get("name"));
                o.add("body", article.get("body"));
                o.addProperty("locale", s[3]);
                o.addProperty("outdated", false);
                result.add(o);
            }
            json(ex, 200, page("articles", result));
        } else {
            json(ex, 404, error("InvalidEndpoint"));
        }
    }

    private JsonObject section(String locale, String id) {
        if (locales.has(locale))
            for (String category : locales.getAsJsonObject(locale).keySet())
                for (JsonElement e : locales.getAsJsonObject(locale).getAsJsonArray(category))
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject page(String key, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(key, items);
        o.addProperty("count", items.size());
        o.addProperty("page", 1);
        // Every item goes into this one page with no next_page, however many there are, whereas
        // the Zendesk API splits lists into pages of 30 by default and gives a next_page URL while
        // more remain.
        o.addProperty("per_page", 30);
        o.addProperty("page_count", 1);
        o.add("next_page", JsonNull.INSTANCE);
        o.add("previous_page", JsonNull.INSTANCE);
        o.addProperty("sort_by", "position");
        o.addProperty("sort_order", "asc");
        return o;
    }

    private void createTicket(HttpExchange ex) throws IOException {
        if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            json(ex, 401, error("Couldn't authenticate you"));
            return;
        }
        JsonObject ticket = JsonParser.parseString(body(ex)).getAsJsonObject().getAsJsonObject("ticket");
        JsonObject comment = ticket == null ? null : ticket.getAsJsonObject("comment");
        if (comment == null || !comment.has("body") || comment.get("body").getAsString().isBlank()) {
            json(ex, 422, error("RecordInvalid"));
            return;
        }
        synchronized (this) {
            // Ids count up from 1 per process, and the reply is the request's ticket plus id, url,
            // status and timestamps, whereas Zendesk fills in many more fields.
            ticket.addProperty("id", tickets.size() + 1);
            ticket.addProperty("url", baseUrl() + "api/v2/tickets/" + (tickets.size() + 1) + ".json");
            ticket.addProperty("status", "new");
            ticket.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            ticket.add("updated_at", ticket.get("created_at"));
            tickets.add(ticket);
        }
        JsonObject result = new JsonObject();
        result.add("ticket", ticket.deepCopy());
        json(ex, 201, result);
    }
}
