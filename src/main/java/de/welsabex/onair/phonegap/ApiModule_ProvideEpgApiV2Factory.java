package de.welsabex.onair.phonegap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.daos.EpgApiV2;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Calls ApiModule.provideEpgApiV2 on each get(). Each call also creates another five-thread pool,
 * so the component's scope has to hold it to one.
 */
public final class ApiModule_ProvideEpgApiV2Factory implements Factory<EpgApiV2> {
  private final ApiModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppConfig> appConfigProvider;

  public ApiModule_ProvideEpgApiV2Factory(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public EpgApiV2 get() {
    return provideInstance(module, retrofitBuilderProvider, appConfigProvider);
  }

  public static EpgApiV2 provideInstance(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<AppConfig> appConfigProvider) {
    // Both dependencies are resolved here, before the module method runs.
    return proxyProvideEpgApiV2(
        module, retrofitBuilderProvider.get(), appConfigProvider.get());
  }

  public static ApiModule_ProvideEpgApiV2Factory create(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<AppConfig> appConfigProvider) {
    return new ApiModule_ProvideEpgApiV2Factory(
        module, retrofitBuilderProvider, appConfigProvider);
  }

  public static EpgApiV2 proxyProvideEpgApiV2(
      ApiModule instance, Retrofit.Builder retrofitBuilder, AppConfig appConfig) {
    // A null API throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideEpgApiV2(retrofitBuilder, appConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
