/*
 * Gson TypeAdapterFactory that serves adapters for Airing, AiringDetail, Participant, Person and
 * Station by calling each class's static typeAdapter(gson).
 */
package de.welsabex.onair.phonegap.daos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueGson_AutoGsonAdapterFactory extends AutoGsonAdapterFactory {
  @SuppressWarnings("unchecked")
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    // isAssignableFrom means a subtype of a listed class, such as AutoValue_Airing, also receives
    // that class's adapter.
    if (Airing.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Airing.typeAdapter(gson);
    }
    if (AiringDetail.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) AiringDetail.typeAdapter(gson);
    }
    if (Participant.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Participant.typeAdapter(gson);
    }
    if (Person.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Person.typeAdapter(gson);
    }
    if (Station.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Station.typeAdapter(gson);
    }
    // Null tells Gson this factory does not handle the type, so Gson moves on to its other
    // factories.
    return null;
  }
}
