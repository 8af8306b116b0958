/*
 * Fills the three injected fields of a SearchFragment from providers, taking one value from each
 * per call. The context and user service fields go through ConnectionAwareFragment's injector, and
 * the loader factory through this class's own static method, in that order.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector  implements MembersInjector<SearchFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;
  private final Provider<UserService> mUserManagerProvider;
  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  public SearchFragment_MembersInjector(Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider, Provider<LoaderFactory> mLoaderFactoryProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<OnAirContext> mOnAirContextProvider, Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider) {
    return new SearchFragment_MembersInjector(mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, mUserManagerProvider.get());
    injectMLoaderFactory(instance, mLoaderFactoryProvider.get());
  }

  /**
   * Assigns the field directly, which requires mLoaderFactory to stay at least package-visible.
   */
  public static void injectMLoaderFactory(SearchFragment instance, LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }
}
