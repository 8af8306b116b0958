/*
 * Dagger factory that builds a new LicenceManager on each get(), taking the context and id string
 * from its two providers. provideInstance and newLicenceManager perform the same construction from
 * providers or from plain values, and create wraps the providers. Each construction reloads stored
 * purchases from preferences.
 */
package de.welsabex.onair.phonegap.iab;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LicenceManager_Factory implements Factory<LicenceManager> {
  private final Provider<Context> ctxProvider;

  private final Provider<String> validIdProvider;

  public LicenceManager_Factory(Provider<Context> ctxProvider, Provider<String> validIdProvider) {
    this.ctxProvider = ctxProvider;
    this.validIdProvider = validIdProvider;
  }

  @Override
  public LicenceManager get() {  
    return provideInstance(ctxProvider, validIdProvider);
  }

  public static LicenceManager provideInstance(Provider<Context> ctxProvider, Provider<String> validIdProvider) {  
    return new LicenceManager(ctxProvider.get(), validIdProvider.get());
  }

  public static LicenceManager_Factory create(Provider<Context> ctxProvider, Provider<String> validIdProvider) {  
    return new LicenceManager_Factory(ctxProvider, validIdProvider);
  }

  public static LicenceManager newLicenceManager(Context ctx, String aId) {
    return new LicenceManager(ctx, aId);
  }
}
