package de.welsabex.onair.phonegap;

import android.content.Context;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.daos.AccountApi;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideAccountApiFactory implements Factory<AccountApi> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  private final Provider<ExecutorService> executorServiceProvider;

  public ApiModule_ProvideAccountApiFactory(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public AccountApi get() {
    return provideInstance(
        module,
        contextProvider,
        okHttpClientProvider,
        gsonBuilderProvider,
        executorServiceProvider);
  }

  public static AccountApi provideInstance(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    // All four dependencies are fetched before the module method runs, so a failing provider
    // throws first.
    return proxyProvideAccountApi(
        module,
        contextProvider.get(),
        okHttpClientProvider.get(),
        gsonBuilderProvider.get(),
        executorServiceProvider.get());
  }

  /**
   * Same as the constructor. Generated components call this.
   */
  public static ApiModule_ProvideAccountApiFactory create(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    return new ApiModule_ProvideAccountApiFactory(
        module,
        contextProvider,
        okHttpClientProvider,
        gsonBuilderProvider,
        executorServiceProvider);
  }

  public static AccountApi proxyProvideAccountApi(
      ApiModule instance,
      Context context,
      OkHttpClient httpClient,
      GsonBuilder gsonBuilder,
      ExecutorService executorService) {
    // If the module method returns null, this throws NullPointerException with this message
    // instead of injecting null.
    return Preconditions.checkNotNull(
        instance.provideAccountApi(context, httpClient, gsonBuilder, executorService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
