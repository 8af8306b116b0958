package de.welsabex.onair.phonegap.daos;

import com.google.gson.TypeAdapterFactory;

/**
 * Gson TypeAdapterFactory backed by the AutoValue-generated type adapters.
 */
public abstract class AutoGsonAdapterFactory implements TypeAdapterFactory {

    /**
     * Register the returned factory on a GsonBuilder so the model types are read and written by
     * their own adapters.
     */
    public static TypeAdapterFactory create() {
        return new AutoValueGson_AutoGsonAdapterFactory();
    }
}
