/*
 * Immutable AutoValue model of a participant group: an optional title and an optional list of
 * persons, read and written by Gson through the generated type adapter.
 */
package de.welsabex.onair.phonegap.daos;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

@AutoValue
public abstract class Participant {

    public static TypeAdapter<Participant> typeAdapter(final Gson gson) {
        return new AutoValue_Participant.GsonTypeAdapter(gson);
    }

    @Nullable
    public abstract String title();

    @Nullable
    public abstract List<Person> persons();
}
