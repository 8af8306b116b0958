/*
 * Holds an airing's fields by passing them to $AutoValue_Airing and provides a Gson adapter that
 * maps the JSON keys genres, end, title, image, start, highlight, popularity, id and station onto
 * the constructor arguments. The adapter resolves one delegate adapter per field type from the
 * Gson it is given, writes every field in a fixed order, and reads keys in any order, skipping
 * unknown keys and explicit nulls.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

final class AutoValue_Airing extends $AutoValue_Airing {
  AutoValue_Airing(
      List<String> genres,
      ZonedDateTime end,
      String title,
      String image,
      ZonedDateTime start,
      boolean highlight,
      float popularity,
      long id,
      Station station) {
    // All nine values go straight to $AutoValue_Airing; the argument order must match the
    // adapter's read call below.
    super(genres, end, title, image, start, highlight, popularity, id, station);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Airing> {
    private final TypeAdapter<List<String>> list__string_adapter;
    private final TypeAdapter<ZonedDateTime> zonedDateTime_adapter;
    private final TypeAdapter<String> string_adapter;
    private final TypeAdapter<Boolean> boolean__adapter;
    private final TypeAdapter<Float> float__adapter;
    private final TypeAdapter<Long> long__adapter;
    private final TypeAdapter<Station> station_adapter;

    /**
     * Delegates are looked up once per adapter instance, so ZonedDateTime and Station formats come
     * from whatever adapters the supplied Gson holds for those types.
     */
    public GsonTypeAdapter(Gson gson) {
      // A parameterized token is needed so Gson knows the list elements are strings; the cast to
      // the generic type is unchecked.
      this.list__string_adapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
      this.zonedDateTime_adapter = gson.getAdapter(ZonedDateTime.class);
      this.string_adapter = gson.getAdapter(String.class);
      this.boolean__adapter = gson.getAdapter(Boolean.class);
      this.float__adapter = gson.getAdapter(Float.class);
      this.long__adapter = gson.getAdapter(Long.class);
      this.station_adapter = gson.getAdapter(Station.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Airing object) throws IOException {
      // A null airing is written as JSON null rather than as an empty object.
      if(object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("genres");
      list__string_adapter.write(jsonWriter, object.genres());
      jsonWriter.name("end");
      zonedDateTime_adapter.write(jsonWriter, object.end());
      jsonWriter.name("title");
      string_adapter.write(jsonWriter, object.title());
      jsonWriter.name("image");
      string_adapter.write(jsonWriter, object.image());
      jsonWriter.name("start");
      zonedDateTime_adapter.write(jsonWriter, object.start());
      jsonWriter.name("highlight");
      // Primitive highlight, popularity and id are boxed when they are passed to their adapters.
      boolean__adapter.write(jsonWriter, object.highlight());
      jsonWriter.name("popularity");
      float__adapter.write(jsonWriter, object.popularity());
      jsonWriter.name("id");
      long__adapter.write(jsonWriter, object.id());
      jsonWriter.name("station");
      station_adapter.write(jsonWriter, object.station());
      jsonWriter.endObject();
    }

    @Override
    public Airing read(JsonReader jsonReader) throws IOException {
      // A JSON null in place of the object reads back as a null Airing.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      List<String> genres = null;
      ZonedDateTime end = null;
      String title = null;
      String image = null;
      ZonedDateTime start = null;
      // Defaults used when a key is absent: false, 0 and 0 for the primitives, null for the rest.
      boolean highlight = false;
      float popularity = 0;
      long id = 0;
      Station station = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Skipping explicit nulls keeps the defaults in place and stops a null from reaching the
        // unboxing assignments to highlight, popularity and id; for example {"id":5,"title":null}
        // gives id 5 and title null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys may arrive in any order; a repeated key keeps its last value.
        switch (_name) {
          case "genres":
              genres = list__string_adapter.read(jsonReader);
            break;
          case "end":
              end = zonedDateTime_adapter.read(jsonReader);
            break;
          case "title":
              title = string_adapter.read(jsonReader);
            break;
          case "image":
              image = string_adapter.read(jsonReader);
            break;
          case "start":
              start = zonedDateTime_adapter.read(jsonReader);
            break;
          case "highlight":
              highlight = boolean__adapter.read(jsonReader);
            break;
          case "popularity":
              popularity = float__adapter.read(jsonReader);
            break;
          case "id":
              id = long__adapter.read(jsonReader);
            break;
          case "station":
              station = station_adapter.read(jsonReader);
            break;
          default:
            // Unknown keys are consumed whole so the reader stays aligned on the next name.
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      return new AutoValue_Airing(
          genres,
          end,
          title,
          image,
          start,
          highlight,
          popularity,
          id,
          station);
    }
  }
}
