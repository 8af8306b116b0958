/*
 * Builds TextFormatHelper instances for Dagger from a Context provider. get() constructs a new
 * instance on every call and caches none. The static methods create either the factory or an
 * instance directly.
 */
package de.welsabex.onair.phonegap.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TextFormatHelper_Factory implements Factory<TextFormatHelper> {
  private final Provider<Context> contextProvider;

  public TextFormatHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TextFormatHelper get() {
    return provideInstance(contextProvider);
  }

  public static TextFormatHelper provideInstance(Provider<Context> contextProvider) {
    return new TextFormatHelper(contextProvider.get());
  }

  public static TextFormatHelper_Factory create(Provider<Context> contextProvider) {
    return new TextFormatHelper_Factory(contextProvider);
  }

  public static TextFormatHelper newTextFormatHelper(Context context) {
    return new TextFormatHelper(context);
  }
}
