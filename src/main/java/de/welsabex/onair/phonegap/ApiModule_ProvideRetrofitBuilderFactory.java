package de.welsabex.onair.phonegap;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Produces the builder that several API providers mutate. Without the component's scope, each of
 * them would get a fresh builder.
 */
public final class ApiModule_ProvideRetrofitBuilderFactory
    implements Factory<Retrofit.Builder> {
  private final ApiModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  public ApiModule_ProvideRetrofitBuilderFactory(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideInstance(module, httpClientProvider, gsonBuilderProvider);
  }

  public static Retrofit.Builder provideInstance(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider) {
    // The client and the Gson builder are resolved before the module runs.
    return proxyProvideRetrofitBuilder(
        module, httpClientProvider.get(), gsonBuilderProvider.get());
  }

  public static ApiModule_ProvideRetrofitBuilderFactory create(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider) {
    return new ApiModule_ProvideRetrofitBuilderFactory(
        module, httpClientProvider, gsonBuilderProvider);
  }

  public static Retrofit.Builder proxyProvideRetrofitBuilder(
      ApiModule instance, OkHttpClient httpClient, GsonBuilder gsonBuilder) {
    // A null builder throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideRetrofitBuilder(httpClient, gsonBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
