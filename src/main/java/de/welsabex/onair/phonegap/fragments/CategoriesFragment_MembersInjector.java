/*
 * Fills the injectable fields of a CategoriesFragment from three providers that are held from
 * construction on. Each call to injectMembers asks every provider for a value once. The context
 * and user service go through the static setters of ConnectionAwareFragment_MembersInjector, and
 * the loader factory is written straight into the fragment's package-visible field. create builds
 * the injector, and injectMLoaderFactory sets just that one field from a value the caller passes
 * in.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class CategoriesFragment_MembersInjector implements MembersInjector<CategoriesFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  public CategoriesFragment_MembersInjector(Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider, Provider<LoaderFactory> mLoaderFactoryProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
  }

  public static MembersInjector<CategoriesFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider) {
    return new CategoriesFragment_MembersInjector(
        mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(CategoriesFragment instance) {
    // The context and user manager are set before the loader factory. All three are in place once
    // this method returns, which CategoriesFragment relies on when it starts its loader.
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, mUserManagerProvider.get());
    instance.mLoaderFactory = mLoaderFactoryProvider.get();
  }

  public static void injectMLoaderFactory(CategoriesFragment instance,
      LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }
}
