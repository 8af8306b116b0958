/*
 * Converts Station values to and from JSON objects with Gson and builds the concrete value class
 * through the superclass constructor. GsonTypeAdapter takes Gson's own String and Long adapters
 * once, at construction. write emits title, id and logo in that fixed order, while read accepts
 * the keys in any order. A JSON null maps to a null Station in both directions.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Station extends $AutoValue_Station {

  AutoValue_Station(
      String title,
      long id,
      String logo) {
    super(title, id, logo);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Station> {
    private final TypeAdapter<String> string_adapter;
    private final TypeAdapter<Long> long__adapter;

    public GsonTypeAdapter(Gson gson) {
      this.string_adapter = gson.getAdapter(String.class);
      this.long__adapter = gson.getAdapter(Long.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Station object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("title");
      string_adapter.write(jsonWriter, object.title());
      jsonWriter.name("id");
      long__adapter.write(jsonWriter, object.id());
      jsonWriter.name("logo");
      string_adapter.write(jsonWriter, object.logo());
      jsonWriter.endObject();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Station read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String title = null;
      // Keys that are absent or null leave these defaults, so {"title":"X","id":null} reads as
      // title X, id 0 and a null logo.
      long id = 0L;
      String logo = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null values are consumed before the switch, so a null never reaches the Long adapter and
        // is never unboxed into the primitive id.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "title": {
            title = string_adapter.read(jsonReader);
            continue;
          }
          case "id": {
            id = long__adapter.read(jsonReader);
            continue;
          }
          case "logo": {
            logo = string_adapter.read(jsonReader);
            continue;
          }
          // Unknown keys are skipped value and all, so extra fields in the JSON do not stop
          // parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_Station(title, id, logo);
    }
  }

}
