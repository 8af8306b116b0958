package de.welsabex.onair.phonegap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.ZendeskApi;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Runs ApiModule.provideZendeskApi on each get(). The base URL is read from AppConfig at that
 * moment.
 */
public final class ApiModule_ProvideZendeskApiFactory implements Factory<ZendeskApi> {
  private final ApiModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<ExecutorService> executorServiceProvider;

  private final Provider<AppConfig> appConfigProvider;

  public ApiModule_ProvideZendeskApiFactory(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public ZendeskApi get() {
    return provideInstance(module, retrofitBuilderProvider, executorServiceProvider, appConfigProvider);
  }

  public static ZendeskApi provideInstance(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<AppConfig> appConfigProvider) {
    // Argument order must match provideZendeskApi: builder, then executor, then config.
    return proxyProvideZendeskApi(
        module,
        retrofitBuilderProvider.get(),
        executorServiceProvider.get(),
        appConfigProvider.get());
  }

  /**
   * Static equivalent of the constructor, for generated components.
   */
  public static ApiModule_ProvideZendeskApiFactory create(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<AppConfig> appConfigProvider) {
    return new ApiModule_ProvideZendeskApiFactory(
        module, retrofitBuilderProvider, executorServiceProvider, appConfigProvider);
  }

  public static ZendeskApi proxyProvideZendeskApi(
      ApiModule instance,
      Retrofit.Builder retrofitBuilder,
      ExecutorService executorService,
      AppConfig appConfig) {
    // Null from the module method throws NullPointerException rather than being injected.
    return Preconditions.checkNotNull(
        instance.provideZendeskApi(retrofitBuilder, executorService, appConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
