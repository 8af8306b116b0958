/*
 * Supplies the RatingDialog.Builder from AppModule as a Dagger Factory. On each get the AppConfig
 * binding is resolved through its provider first, and the result is passed to the module method
 * through proxyProvideRatingDialogBuilder. A null return throws with the given message; create and
 * the constructor just keep the module and the provider for later calls.
 */
package de.welsabex.onair.phonegap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.welsabex.framework.dialog.RatingDialog;

import javax.inject.Provider;

public final class AppModule_ProvideRatingDialogBuilderFactory implements Factory<RatingDialog.Builder> {
  private final AppModule module;

  private final Provider<AppConfig> appConfigProvider;

  public AppModule_ProvideRatingDialogBuilderFactory(AppModule module, Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public RatingDialog.Builder get() {
    return provideInstance(module, appConfigProvider);
  }

  public static RatingDialog.Builder provideInstance(AppModule module, Provider<AppConfig> appConfigProvider) {
    // Resolving the AppConfig provider happens here on every call, before the module builds the
    // dialog builder.
    return proxyProvideRatingDialogBuilder(module, appConfigProvider.get());
  }

  public static AppModule_ProvideRatingDialogBuilderFactory create(AppModule module, Provider<AppConfig> appConfigProvider) {
    return new AppModule_ProvideRatingDialogBuilderFactory(module, appConfigProvider);
  }

  public static RatingDialog.Builder proxyProvideRatingDialogBuilder(AppModule instance, AppConfig appConfig) {
    return Preconditions.checkNotNull(
        instance.provideRatingDialogBuilder(appConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
