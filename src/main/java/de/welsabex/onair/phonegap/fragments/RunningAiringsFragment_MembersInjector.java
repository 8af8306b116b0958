/*
 * Fills the three injected fields of a RunningAiringsFragment from providers. The context and user
 * service fields are written through ConnectionAwareFragment's injector, and the loader factory
 * through this class's own static method. injectMembers takes one value from each provider per
 * call, in the order context, user service, loader factory.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class RunningAiringsFragment_MembersInjector  implements MembersInjector<RunningAiringsFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;
  private final Provider<UserService> mUserManagerProvider;
  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  public RunningAiringsFragment_MembersInjector(Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider, Provider<LoaderFactory> mLoaderFactoryProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
  }

  public static MembersInjector<RunningAiringsFragment> create(
      Provider<OnAirContext> mOnAirContextProvider, Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider) {
    return new RunningAiringsFragment_MembersInjector(mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(RunningAiringsFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, mUserManagerProvider.get());
    injectMLoaderFactory(instance, mLoaderFactoryProvider.get());
  }

  /**
   * Assigns the field directly, which requires mLoaderFactory to stay at least package-visible.
   */
  public static void injectMLoaderFactory(RunningAiringsFragment instance,
      LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }
}
