/*
 * Builds Gson type adapters for ThreeTen date-time types by pairing a formatter with the type's
 * static FROM query. Writing formats the value as a JSON string, and reading parses that string
 * back into the type. nullSafe maps JSON null and Java null to each other.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalQuery;

public final class ThreeTenTypeAdapters {
    private ThreeTenTypeAdapters() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends TemporalAccessor> TypeAdapter<T> create(Class<T> type, final DateTimeFormatter formatter) {
        final TemporalQuery<T> temporalType;
        try {
            // Reads the public static FROM field by reflection, as on LocalDate. A type without an
            // accessible FROM makes create return null, so callers must check the result.
            temporalType = (TemporalQuery<T>) type.getField("FROM").get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(formatter.format(value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return formatter.parse(in.nextString(), temporalType);
            }
        }.nullSafe();
    }
}
