/*
 * Holds the full detail record of one airing via $AutoValue_AiringDetail and supplies its Gson
 * adapter. The adapter covers 23 JSON keys, from id through season, using nine delegate adapters
 * resolved from the given Gson; nested stations, other showtimes and participant persons are read
 * and written by whatever adapters that Gson has for Station, Airing and Person. Writing emits
 * every key in a fixed order; reading accepts keys in any order, drops unknown keys and leaves
 * defaults for absent or null ones.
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
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

final class AutoValue_AiringDetail extends $AutoValue_AiringDetail {
  /**
   * Arguments are positional and must stay in step with both the superclass constructor and the
   * adapter's read call; several neighbours share a type, so swapping episode_number and season
   * would still compile.
   */
  AutoValue_AiringDetail(
      long id,
      ZonedDateTime start,
      ZonedDateTime end,
      Station station,
      String title,
      List<String> genres,
      String description,
      String country,
      List<Airing> other_showtimes,
      String original_title,
      boolean dolby_surround,
      Map<String, List<Person>> participants,
      int number_of_likes,
      String video,
      int year,
      List<String> images,
      boolean highlight,
      String age_recommendation,
      boolean hd,
      String episode_title,
      String WSELink,
      String episode_number,
      String season) {
    super(
        id,
        start,
        end,
        station,
        title,
        genres,
        description,
        country,
        other_showtimes,
        original_title,
        dolby_surround,
        participants,
        number_of_likes,
        video,
        year,
        images,
        highlight,
        age_recommendation,
        hd,
        episode_title,
        WSELink,
        episode_number,
        season);
  }

  /**
   * It holds only its delegate adapters, so one instance can serve repeated reads and writes.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<AiringDetail> {
    private final TypeAdapter<Long> long__adapter;
    private final TypeAdapter<ZonedDateTime> zonedDateTime_adapter;
    private final TypeAdapter<Station> station_adapter;
    private final TypeAdapter<String> string_adapter;
    private final TypeAdapter<List<String>> list__string_adapter;
    /**
     * The element adapter is whatever the Gson has for Airing; with the adapter factory
     * registered, that is AutoValue_Airing's adapter.
     */
    private final TypeAdapter<List<Airing>> list__airing_adapter;
    private final TypeAdapter<Boolean> boolean__adapter;
    /**
     * Reads a JSON object whose values are arrays of persons, such as {"k":[{"name":"x"}]}; the
     * Participant type is not involved.
     */
    private final TypeAdapter<Map<String, List<Person>>> map__string_list__person_adapter;
    /**
     * Serves both year and number_of_likes, which are unboxed to int on read.
     */
    private final TypeAdapter<Integer> int__adapter;

    /**
     * Delegates are fetched once here, so the formats for dates and stations are fixed when the
     * adapter is built.
     */
    public GsonTypeAdapter(Gson gson) {
      this.long__adapter = gson.getAdapter(Long.class);
      this.zonedDateTime_adapter = gson.getAdapter(ZonedDateTime.class);
      this.station_adapter = gson.getAdapter(Station.class);
      this.string_adapter = gson.getAdapter(String.class);
      this.list__string_adapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
      this.list__airing_adapter = (TypeAdapter<List<Airing>>) gson.getAdapter(TypeToken.getParameterized(List.class, Airing.class));
      this.boolean__adapter = gson.getAdapter(Boolean.class);
      // The nested token builds Map<String, List<Person>> so Gson knows both the key type and the
      // list element type.
      this.map__string_list__person_adapter = (TypeAdapter<Map<String, List<Person>>>) gson.getAdapter(TypeToken.getParameterized(Map.class, String.class, TypeToken.getParameterized(List.class, Person.class).getType()));
      this.int__adapter = gson.getAdapter(Integer.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, AiringDetail object) throws IOException {
      // A null detail becomes JSON null.
      if(object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("id");
      // Primitive id, dolby_surround, number_of_likes, year, highlight and hd are boxed on their
      // way into the adapters.
      long__adapter.write(jsonWriter, object.id());
      jsonWriter.name("start");
      zonedDateTime_adapter.write(jsonWriter, object.start());
      jsonWriter.name("end");
      zonedDateTime_adapter.write(jsonWriter, object.end());
      jsonWriter.name("station");
      station_adapter.write(jsonWriter, object.station());
      jsonWriter.name("title");
      string_adapter.write(jsonWriter, object.title());
      jsonWriter.name("genres");
      list__string_adapter.write(jsonWriter, object.genres());
      jsonWriter.name("description");
      string_adapter.write(jsonWriter, object.description());
      jsonWriter.name("country");
      string_adapter.write(jsonWriter, object.country());
      jsonWriter.name("other_showtimes");
      // Each nested Airing is written through the Airing adapter, including its own station.
      list__airing_adapter.write(jsonWriter, object.other_showtimes());
      jsonWriter.name("original_title");
      string_adapter.write(jsonWriter, object.original_title());
      jsonWriter.name("dolby_surround");
      boolean__adapter.write(jsonWriter, object.dolby_surround());
      jsonWriter.name("participants");
      // Map keys come out as JSON object names.
      map__string_list__person_adapter.write(jsonWriter, object.participants());
      jsonWriter.name("number_of_likes");
      int__adapter.write(jsonWriter, object.number_of_likes());
      jsonWriter.name("video");
      string_adapter.write(jsonWriter, object.video());
      jsonWriter.name("year");
      int__adapter.write(jsonWriter, object.year());
      jsonWriter.name("images");
      list__string_adapter.write(jsonWriter, object.images());
      jsonWriter.name("highlight");
      boolean__adapter.write(jsonWriter, object.highlight());
      jsonWriter.name("age_recommendation");
      string_adapter.write(jsonWriter, object.age_recommendation());
      jsonWriter.name("hd");
      boolean__adapter.write(jsonWriter, object.hd());
      jsonWriter.name("episode_title");
      string_adapter.write(jsonWriter, object.episode_title());
      jsonWriter.name("WSELink");
      string_adapter.write(jsonWriter, object.WSELink());
      jsonWriter.name("episode_number");
      string_adapter.write(jsonWriter, object.episode_number());
      jsonWriter.name("season");
      string_adapter.write(jsonWriter, object.season());
      jsonWriter.endObject();
    }

    @Override
    public AiringDetail read(JsonReader jsonReader) throws IOException {
      // A JSON null for the whole object reads back as null.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Absent keys leave id, number_of_likes and year at 0 and the three booleans false, while
      // object fields stay null, so an empty {} passes only defaults to the constructor.
      long id = 0;
      ZonedDateTime start = null;
      ZonedDateTime end = null;
      Station station = null;
      String title = null;
      List<String> genres = null;
      String description = null;
      String country = null;
      List<Airing> other_showtimes = null;
      String original_title = null;
      boolean dolby_surround = false;
      Map<String, List<Person>> participants = null;
      int number_of_likes = 0;
      String video = null;
      int year = 0;
      List<String> images = null;
      boolean highlight = false;
      String age_recommendation = null;
      boolean hd = false;
      String episode_title = null;
      String WSELink = null;
      String episode_number = null;
      String season = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Explicit nulls are skipped before the switch, so primitives keep their defaults instead
        // of failing on unboxing: {"year":null,"hd":true} gives year 0 and hd true.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // A repeated top-level key overwrites the earlier value; the last occurrence wins.
        switch (_name) {
          case "id":
              id = long__adapter.read(jsonReader);
            break;
          case "start":
              start = zonedDateTime_adapter.read(jsonReader);
            break;
          case "end":
              end = zonedDateTime_adapter.read(jsonReader);
            break;
          case "station":
              station = station_adapter.read(jsonReader);
            break;
          case "title":
              title = string_adapter.read(jsonReader);
            break;
          case "genres":
              genres = list__string_adapter.read(jsonReader);
            break;
          case "description":
              description = string_adapter.read(jsonReader);
            break;
          case "country":
              country = string_adapter.read(jsonReader);
            break;
          case "other_showtimes":
              // The showtimes list is read with the Airing adapter, so each entry follows the same
              // null-skipping and unknown-key rules.
              other_showtimes = list__airing_adapter.read(jsonReader);
            break;
          case "original_title":
              original_title = string_adapter.read(jsonReader);
            break;
          case "dolby_surround":
              dolby_surround = boolean__adapter.read(jsonReader);
            break;
          case "participants":
              participants = map__string_list__person_adapter.read(jsonReader);
            break;
          case "number_of_likes":
              number_of_likes = int__adapter.read(jsonReader);
            break;
          case "video":
              video = string_adapter.read(jsonReader);
            break;
          case "year":
              year = int__adapter.read(jsonReader);
            break;
          case "images":
              images = list__string_adapter.read(jsonReader);
            break;
          case "highlight":
              highlight = boolean__adapter.read(jsonReader);
            break;
          case "age_recommendation":
              age_recommendation = string_adapter.read(jsonReader);
            break;
          case "hd":
              hd = boolean__adapter.read(jsonReader);
            break;
          case "episode_title":
              episode_title = string_adapter.read(jsonReader);
            break;
          // WSELink is matched case-sensitively, exactly as spelled, like every other key.
          case "WSELink":
              WSELink = string_adapter.read(jsonReader);
            break;
          case "episode_number":
              episode_number = string_adapter.read(jsonReader);
            break;
          case "season":
              season = string_adapter.read(jsonReader);
            break;
          default:
            // Unknown keys, including differently cased ones such as wselink, are skipped along
            // with their whole value.
            jsonReader.skipValue();
        }
      }
      // endObject needs the closing brace next, so the loop must have consumed every value,
      // including the skipped ones.
      jsonReader.endObject();
      // Values go to the constructor in its declared order, which also matches the write order
      // above.
      return new AutoValue_AiringDetail(
          id,
          start,
          end,
          station,
          title,
          genres,
          description,
          country,
          other_showtimes,
          original_title,
          dolby_surround,
          participants,
          number_of_likes,
          video,
          year,
          images,
          highlight,
          age_recommendation,
          hd,
          episode_title,
          WSELink,
          episode_number,
          season);
    }
  }
}
