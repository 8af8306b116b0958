/*
 * Immutable AutoValue model of a person with name, image and role, all nullable, read and written
 * by Gson through the generated type adapter.
 */
package de.welsabex.onair.phonegap.daos;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class Person {

    public static TypeAdapter<Person> typeAdapter(final Gson gson) {
        return new AutoValue_Person.GsonTypeAdapter(gson);
    }

    @Nullable
    public abstract String name();

    @Nullable
    public abstract String image();

    @Nullable
    public abstract String role();
}
