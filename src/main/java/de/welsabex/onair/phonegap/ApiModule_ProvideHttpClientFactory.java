package de.welsabex.onair.phonegap;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  public ApiModule_ProvideHttpClientFactory(
      ApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, contextProvider);
  }

  public static OkHttpClient provideInstance(
      ApiModule module, Provider<Context> contextProvider) {
    return proxyProvideHttpClient(module, contextProvider.get());
  }

  public static ApiModule_ProvideHttpClientFactory create(
      ApiModule module, Provider<Context> contextProvider) {
    return new ApiModule_ProvideHttpClientFactory(module, contextProvider);
  }

  public static OkHttpClient proxyProvideHttpClient(ApiModule instance, Context context) {
    // Null from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideHttpClient(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
