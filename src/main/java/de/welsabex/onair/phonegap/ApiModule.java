package de.welsabex.onair.phonegap;

import android.content.Context;

import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import de.welsabex.onair.phonegap.daos.AccountApi;
import de.welsabex.onair.phonegap.daos.BoltsCallAdapterFactory;
import de.welsabex.onair.phonegap.daos.ConnectivityInterceptor;
import de.welsabex.onair.phonegap.daos.EpgApiV2;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotApi;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.ZendeskApi;

import io.welsabex.framework.network.auth.AuthInterceptor;
import io.welsabex.framework.network.auth.Authenticator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Provides HTTP clients, the executor and the Retrofit APIs; the shared base client is tuned here.
 */
@Module
public class ApiModule {

    /**
     * Size of the thread pool that only the EPG API uses.
     */
    private static final int MAX_THREADS = 5;
    /**
     * Cap on concurrent calls for the whole dispatcher, which every client built from it with
     * newBuilder() shares.
     */
    private static final int MAX_REQUESTS = 5;

    @Provides
    @Singleton
    OkHttpClient provideHttpClient(Context context) {
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        int cacheSize = 5 * 1024 * 1024; // 5 MiB
        // Kept under the app cache directory, which the system may clear when storage runs low.
        File cacheDirectory = new File(context.getCacheDir(), "data");
        cacheDirectory.mkdirs();
        Cache cache = new Cache(cacheDirectory, cacheSize);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(context))
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The account client shares this dispatcher through newBuilder(), so the cap of 5 covers
        // its calls too.
        okHttpClient.dispatcher().setMaxRequests(MAX_REQUESTS);
        return okHttpClient;
    }

    /**
     * One mutable builder is shared by every provider that injects it. Each provider sets its own
     * base URL before build() and adds its call adapter factory to a copy made with newBuilder(),
     * so that factory does not reach later builds.
     */
    @Provides
    @Singleton
    Retrofit.Builder provideRetrofitBuilder(OkHttpClient httpClient, GsonBuilder gsonBuilder) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(httpClient);
    }

    @Provides
    @Singleton
    ExecutorService provideDefaultHttpExecutor() {
        // Unbounded pool shared by the chatbot, Zendesk and account APIs.
        return Executors.newCachedThreadPool();
    }

    @Provides
    @Singleton
    EpgApiV2 provideEpgApiV2(Retrofit.Builder builder, AppConfig appConfig) {
        // EPG callbacks run on their own five-thread pool, not on the shared executor.
        return builder
                .baseUrl(appConfig.getUrlApi())
                .build()
                .newBuilder()
                .addCallAdapterFactory(BoltsCallAdapterFactory.createWithExecutor(Executors.newFixedThreadPool(MAX_THREADS)))
                .build()
                .create(EpgApiV2.class);
    }

    @Provides
    @Singleton
    ChatBotApi provideChatBotApi(Retrofit.Builder builder, ExecutorService executorService) {
        return builder
                .baseUrl(OnAirApplication.getAppConfig().getUrlChatBot())
                .build()
                .newBuilder()
                .addCallAdapterFactory(BoltsCallAdapterFactory.createWithExecutor(executorService))
                .build()
                .create(ChatBotApi.class);
    }

    @Provides
    @Singleton
    ZendeskApi provideZendeskApi(Retrofit.Builder builder, ExecutorService executorService, AppConfig appConfig) {
        return builder
                .baseUrl(appConfig.getApiKeyZendeskUrl())
                .build()
                .newBuilder()
                .addCallAdapterFactory(BoltsCallAdapterFactory.createWithExecutor(executorService))
                .build()
                .create(ZendeskApi.class);
    }

    @Provides
    @Singleton
    AccountApi provideAccountApi(Context context, OkHttpClient httpClient, GsonBuilder gsonBuilder, ExecutorService executorService) {
        // One object fills both provider roles that the interceptor and the authenticator expect.
        FirebaseAuthenticationProvider authenticationProvider = new FirebaseAuthenticationProvider();
        AuthInterceptor authInterceptor = new AuthInterceptor(context, authenticationProvider, authenticationProvider, (throwable) -> {
            Timber.e("Authentication failed permanently!");
        });

        // OkHttp consults the authenticator on 401 responses. Both failure callbacks only log.
        Authenticator authenticator = new Authenticator(authenticationProvider, authenticationProvider, (throwable) -> {
            Timber.e("Authentication failed permanently! ");
        });

        // Keeps the base cache, timeouts and dispatcher. Auth is added only to this copy, so the
        // other APIs never send it.
        OkHttpClient client = httpClient.newBuilder()
                .authenticator(authenticator)
                .addInterceptor(authInterceptor)
                .build();

        // Starts from a new Retrofit builder rather than the shared one, so this client and
        // adapter do not reach the other APIs.
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(BoltsCallAdapterFactory.createWithExecutor(executorService))
                .baseUrl(OnAirApplication.getAppConfig().getUrlAccountApi())
                .build()
                .create(AccountApi.class);
    }
}
