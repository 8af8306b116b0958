/*
 * Provides the application-wide objects of the Dagger graph, each bound as a singleton: the
 * application as Context, the Firebase entry points, a GsonBuilder with the model adapters, and
 * the licence and rating helpers. The helpers are built from the Context and from values read out
 * of AppConfig at the time they are first provided.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import de.welsabex.onair.phonegap.daos.AutoGsonAdapterFactory;
import de.welsabex.onair.phonegap.daos.ThreeTenTypeAdapters;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import io.welsabex.framework.dialog.RatingDialog;
import io.welsabex.framework.dialog.RatingService;

import javax.inject.Singleton;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Application-wide bindings; the HTTP stack comes from ApiModule.
 */
@Module(includes = ApiModule.class)
public class AppModule {

    /**
     * Every old ad-free in-app product id starts with this.
     */
    private static final String AD_FREE_PRODUCT_PREFIX = "de.welsabex.onair.adfree";

    /**
     * Supplied when the component is built; every binding that asks for a Context receives this
     * application object.
     */
    private final OnAirApplication mApplication;

    public AppModule(OnAirApplication application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Context provideApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    LicenceManager provideLicenceManager(Context context) {
        return new LicenceManager(context, AD_FREE_PRODUCT_PREFIX);
    }

    @Provides
    @Singleton
    FirebaseRemoteConfig provideFirebaseRemoteConfig() {
        // Returns the library's default instance, so AppConfig and any code calling getInstance
        // directly share the same fetched and activated values.
        return FirebaseRemoteConfig.getInstance();
    }

    @Provides
    @Singleton
    FirebaseAuth provideFirebaseAuth() {
        // The same default instance that FirebaseAuthenticationProvider reads the signed-in user
        // from.
        return FirebaseAuth.getInstance();
    }

    @Provides
    @Singleton
    FirebaseDatabase provideFirebaseDatabase() {
        return FirebaseDatabase.getInstance();
    }

    @Provides
    @Singleton
    GsonBuilder provideGsonBuilder() {
        // The model types are read by their own adapters, their dates as ISO-8601 with offset.
        return new GsonBuilder()
                .registerTypeAdapterFactory(AutoGsonAdapterFactory.create())
                .registerTypeAdapter(ZonedDateTime.class, ThreeTenTypeAdapters.create(ZonedDateTime.class, DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    @Provides
    @Singleton
    RatingService provideRatingService(Context context, AppConfig appConfig) {
        // The two thresholds are read as long values once, when the service is first built; a
        // later Remote Config fetch does not change them for this instance.
        return new RatingService(context, appConfig.getRatingMinAppStarts(), appConfig.getRatingMinDays());
    }

    @Provides
    @Singleton
    RatingDialog.Builder provideRatingDialogBuilder(AppConfig appConfig) {
        return new RatingDialog.Builder(R.string.rating_title, R.string.rating_message, R.string.rating_rate, R.string.rating_later, R.string.rating_no);
    }
}
