/*
 * Fills the injectable fields of a GridFragment from three Providers passed in through the
 * constructor or through create. injectMembers takes one value from each Provider per call. The
 * two fields of the connection-aware parent are set through
 * ConnectionAwareFragment_MembersInjector, and mLoaderFactory is written directly.
 * injectMLoaderFactory sets only that one field, from a value the caller already holds, without
 * using any Provider.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class GridFragment_MembersInjector implements MembersInjector<GridFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  public GridFragment_MembersInjector(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
  }

  public static MembersInjector<GridFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider) {
    return new GridFragment_MembersInjector(
        mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(GridFragment instance) {
    // Parent fields are set before the fragment's own, and each value comes from a separate get()
    // call on its Provider.
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(
        instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(
        instance, mUserManagerProvider.get());
    instance.mLoaderFactory = mLoaderFactoryProvider.get();
  }

  public static void injectMLoaderFactory(GridFragment instance, LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }
}
