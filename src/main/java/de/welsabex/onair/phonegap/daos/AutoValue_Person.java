/*
 * Holds a person's image, name and role strings via $AutoValue_Person and supplies a Gson adapter;
 * all three fields share one String delegate.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Person extends $AutoValue_Person {
  AutoValue_Person(
      String image,
      String name,
      String role) {
    super(image, name, role);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Person> {
    private final TypeAdapter<String> string_adapter;

    /**
     * The String adapter is taken from the given Gson once per adapter instance.
     */
    public GsonTypeAdapter(Gson gson) {
      this.string_adapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Person object) throws IOException {
      // Null becomes JSON null; otherwise all three names are written, in the order image, name,
      // role.
      if(object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("image");
      string_adapter.write(jsonWriter, object.image());
      jsonWriter.name("name");
      string_adapter.write(jsonWriter, object.name());
      jsonWriter.name("role");
      string_adapter.write(jsonWriter, object.role());
      jsonWriter.endObject();
    }

    @Override
    public Person read(JsonReader jsonReader) throws IOException {
      // A JSON null reads back as a null Person.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String image = null;
      String name = null;
      String role = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Explicit nulls are skipped and absent keys stay null, so {"name":"x"} gives image and
        // role null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "image":
              image = string_adapter.read(jsonReader);
            break;
          case "name":
              name = string_adapter.read(jsonReader);
            break;
          case "role":
              role = string_adapter.read(jsonReader);
            break;
          default:
            // Other keys are consumed whole, so extra JSON fields do not break parsing.
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      // Keys may come in any order; a repeated key keeps the last value read.
      return new AutoValue_Person(
          image,
          name,
          role);
    }
  }
}
