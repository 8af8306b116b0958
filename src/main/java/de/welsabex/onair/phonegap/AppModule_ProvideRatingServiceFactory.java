/*
 * Supplies the RatingService from AppModule as a Dagger Factory. Each get resolves two
 * dependencies through their providers, the Context first and then AppConfig, and passes both to
 * the module method through proxyProvideRatingService. That method rejects a null result with the
 * given message, because the binding is not declared nullable.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.welsabex.framework.dialog.RatingService;

import javax.inject.Provider;

public final class AppModule_ProvideRatingServiceFactory implements Factory<RatingService> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppConfig> appConfigProvider;

  public AppModule_ProvideRatingServiceFactory(AppModule module, Provider<Context> contextProvider, Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public RatingService get() {
    return provideInstance(module, contextProvider, appConfigProvider);
  }

  public static RatingService provideInstance(AppModule module, Provider<Context> contextProvider, Provider<AppConfig> appConfigProvider) {
    // Both providers are asked on every call, so a fresh AppConfig reaches the module each time
    // unless the provider itself returns a shared instance; the module then reads the rating
    // thresholds from it.
    return proxyProvideRatingService(module, contextProvider.get(), appConfigProvider.get());
  }

  public static AppModule_ProvideRatingServiceFactory create(AppModule module, Provider<Context> contextProvider, Provider<AppConfig> appConfigProvider) {
    return new AppModule_ProvideRatingServiceFactory(module, contextProvider, appConfigProvider);
  }

  public static RatingService proxyProvideRatingService(AppModule instance, Context context, AppConfig appConfig) {
    return Preconditions.checkNotNull(
        instance.provideRatingService(context, appConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
