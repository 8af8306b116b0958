// Stands in for the TV-guide programme API (EpgApiV2) and its image and logo hosts; answers from ProgramData.
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * URLs (base = start()'s result): API base = base; images = base + "image?file=" (the app appends
 * "{file}&width=N[&type=actor]"); logos = base + "logos" (the app appends "/{file}").
 */
public final class EpgServer extends LocalServer {
    private final ProgramData data;

    public EpgServer(ProgramData data) {
        this.data = data;
    }

    @Override
    protected void handle(HttpExchange ex, String path) throws IOException {
        String[] s = path.split("/");
        Map<String, String> q = query(ex);
        if (!"GET".equals(ex.getRequestMethod())) {
            json(ex, 405, error("method not allowed"));
        } else if (path.equals("image")) {
            int width = Math.max(1, Math.min(1280, q.containsKey("width") ? Integer.parseInt(q.get("width")) : 320));
            image(ex, q.get("file"), width, "actor".equals(q.get("type")) ? width * 4 / 3 : width * 9 / 16);
        } else if (s.length == 2 && s[0].equals("logos")) {
            image(ex, s[1], 160, 90);
        } else if (s.length == 2 && s[1].equals("stations")) {
            json(ex, 200, data.stations(s[0], q.containsKey("region") ? Integer.valueOf(q.get("region")) : null));
        } else if (s.length == 4 && s[1].equals("stations") && s[3].equals("programs")) {
            json(ex, 200, programs(s[0], Long.parseLong(s[2]), q.get("date")));
        } else if (s.length == 5 && s[1].equals("stations") && s[3].equals("programs")) {
            ProgramData.Airing airing = data.airing(s[0], Long.parseLong(s[4]));
            if (airing == null || airing.stationId() != Long.parseLong(s[2])) {
                json(ex, 404, error("unknown programme"));
                return;
            }
            JsonObject detail = airing.detail();
            JsonArray others = new JsonArray();
            ZonedDateTime now = data.now(s[0]);
            for (ProgramData.Airing a : data.airings(s[0]))
                if (a.id() != airing.id() && a.title().equals(airing.title()) && a.end().isAfter(now)) others.add(a.json());
            detail.add("other_showtimes", others);
            json(ex, 200, detail);
        } else if (s.length == 2 && s[1].equals("search")) {
            json(ex, 200, search(s[0], q.getOrDefault("title", ""), q.getOrDefault("start", "")));
        } else {
            json(ex, 404, error("not found"));
        }
    }

    /** Airings of a station overlapping [date 00:00, date+1 05:00) in the country's zone; [] if unknown. */
    private List<JsonObject> programs(String country, long stationId, String date) {
        ZoneId zone = data.zone(country);
        if (zone == null || date == null || !date.matches("\\d{4}-\\d\\d-\\d\\d")) return List.of();
        ZonedDateTime from = LocalDate.parse(date).atStartOfDay(zone), to = LocalDate.parse(date).plusDays(1).atTime(5, 0).atZone(zone);
        return data.airings(country).stream()
                .filter(a -> a.stationId() == stationId && a.start().isBefore(to) && a.end().isAfter(from))
                .map(ProgramData.Airing::json).toList();
    }

    /** Airings whose title contains the text, starting on or after the day given as ">YYYY-MM-DD"; at most 100. */
    private List<JsonObject> search(String country, String title, String start) {
        ZoneId zone = data.zone(country);
        String text = title.trim().toLowerCase(Locale.ROOT);
        if (zone == null || text.isEmpty()) return List.of();
        String day = start.replaceFirst("^>=?", "");
        ZonedDateTime from = day.isEmpty() ? null : LocalDate.parse(day).atStartOfDay(zone);
        return data.airings(country).stream()
                .filter(a -> a.title().toLowerCase(Locale.ROOT).contains(text) && (from == null || !a.start().isBefore(from)))
                .limit(100).map(ProgramData.Airing::detail).toList();
    }

    /** A solid PNG whose colour derives from the file name; 404 for a file the data does not name. */
    private void image(HttpExchange ex, String file, int width, int height) throws IOException {
        if (file == null || !data.hasFile(file)) {
            json(ex, 404, error("unknown image"));
            return;
        }
        BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), file.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        send(ex, 200, "image/png", out.toByteArray());
    }
}
