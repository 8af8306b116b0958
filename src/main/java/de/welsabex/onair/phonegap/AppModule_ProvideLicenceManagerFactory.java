/*
 * Supplies the LicenceManager from AppModule as a Dagger Factory. Each get first resolves the
 * Context binding through its provider, then passes that Context to the module method via
 * proxyProvideLicenceManager. A null result throws, because the binding is not declared nullable;
 * create and the constructor only store the module and provider.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class AppModule_ProvideLicenceManagerFactory implements Factory<LicenceManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideLicenceManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LicenceManager get() {
    return provideInstance(module, contextProvider);
  }

  public static LicenceManager provideInstance(AppModule module, Provider<Context> contextProvider) {
    // The Context is fetched from its provider on every call, before the module method runs.
    return proxyProvideLicenceManager(module, contextProvider.get());
  }

  public static AppModule_ProvideLicenceManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideLicenceManagerFactory(module, contextProvider);
  }

  public static LicenceManager proxyProvideLicenceManager(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideLicenceManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
