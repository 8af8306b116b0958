/*
 * Holds a titled list of persons via $AutoValue_Participant and gives it a Gson adapter for the
 * JSON keys persons and title; the persons array is handled by the Gson's Person adapter.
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

final class AutoValue_Participant extends $AutoValue_Participant {
  AutoValue_Participant(
      List<Person> persons,
      String title) {
    super(persons, title);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Participant> {
    private final TypeAdapter<List<Person>> list__person_adapter;
    private final TypeAdapter<String> string_adapter;

    public GsonTypeAdapter(Gson gson) {
      // The parameterized token lets Gson resolve the Person element adapter for the list.
      this.list__person_adapter = (TypeAdapter<List<Person>>) gson.getAdapter(TypeToken.getParameterized(List.class, Person.class));
      this.string_adapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Participant object) throws IOException {
      // A null participant is written as JSON null.
      if(object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("persons");
      list__person_adapter.write(jsonWriter, object.persons());
      jsonWriter.name("title");
      string_adapter.write(jsonWriter, object.title());
      jsonWriter.endObject();
    }

    @Override
    public Participant read(JsonReader jsonReader) throws IOException {
      // A JSON null reads back as a null Participant; anything other than an object makes
      // beginObject throw.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      List<Person> persons = null;
      String title = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Explicit nulls are skipped, so {"persons":null,"title":"t"} gives persons null and title
        // t.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "persons":
              persons = list__person_adapter.read(jsonReader);
            break;
          case "title":
              title = string_adapter.read(jsonReader);
            break;
          default:
            // Unknown keys are skipped whole; a repeated key keeps its last value.
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      // With neither key present, both arguments are null.
      return new AutoValue_Participant(
          persons,
          title);
    }
  }
}
