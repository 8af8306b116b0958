/*
 * Exposes AppModule's GsonBuilder as a Dagger Factory. Each get reaches proxyProvideGsonBuilder,
 * which calls the module method and so builds a new builder with the adapters registered. A null
 * from the module is rejected with the given message.
 */
package de.welsabex.onair.phonegap;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideGsonBuilderFactory implements Factory<GsonBuilder> {
  private final AppModule module;

  public AppModule_ProvideGsonBuilderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GsonBuilder get() {
    return provideInstance(module);
  }

  public static GsonBuilder provideInstance(AppModule module) {
    return proxyProvideGsonBuilder(module);
  }

  public static AppModule_ProvideGsonBuilderFactory create(AppModule module) {
    return new AppModule_ProvideGsonBuilderFactory(module);
  }

  public static GsonBuilder proxyProvideGsonBuilder(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGsonBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
