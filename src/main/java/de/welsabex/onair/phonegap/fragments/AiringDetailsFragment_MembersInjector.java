/*
 * Fills the injectable fields of an AiringDetailsFragment from four javax.inject providers that
 * are held from construction on. Each call to injectMembers asks every provider for a value once
 * and assigns it. The context and user service are set through the static setters of
 * ConnectionAwareFragment_MembersInjector. The loader factory and text formatter are written
 * straight into the fragment's package-visible fields. The static create method builds the
 * injector, and the two static inject methods set a single field from a value the caller already
 * holds.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;

import javax.inject.Provider;

public final class AiringDetailsFragment_MembersInjector implements MembersInjector<AiringDetailsFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  private final Provider<TextFormatHelper> mTextFormatHelperProvider;

  public AiringDetailsFragment_MembersInjector(Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider, Provider<LoaderFactory> mLoaderFactoryProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
    this.mTextFormatHelperProvider = mTextFormatHelperProvider;
  }

  public static MembersInjector<AiringDetailsFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    return new AiringDetailsFragment_MembersInjector(
        mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider, mTextFormatHelperProvider);
  }

  @Override
  public void injectMembers(AiringDetailsFragment instance) {
    // The base-class setters run before the fragment's own fields are set. Providers are asked
    // again on every injection, so each fragment gets whatever instance its provider returns at
    // that moment.
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, mUserManagerProvider.get());
    instance.mLoaderFactory = mLoaderFactoryProvider.get();
    instance.mTextFormatHelper = mTextFormatHelperProvider.get();
  }

  public static void injectMLoaderFactory(AiringDetailsFragment instance,
      LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }

  public static void injectMTextFormatHelper(AiringDetailsFragment instance,
      TextFormatHelper mTextFormatHelper) {
    instance.mTextFormatHelper = mTextFormatHelper;
  }
}
