/*
 * Fills the @Inject fields of an ArticlesFragment from three Providers. The two fields declared on
 * ConnectionAwareFragment are set through that class's injector helpers, and then the fragment's
 * own loader factory is set. Each Provider's get is called once per injectMembers call, so the
 * bindings' scoping decides whether instances are shared.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;

import javax.inject.Provider;

public final class ArticlesFragment_MembersInjector implements MembersInjector<ArticlesFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider;

  public ArticlesFragment_MembersInjector(Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
  }

  /**
   * The arguments are in the same order as the constructor's: context, user service, loader
   * factory.
   */
  public static MembersInjector<ArticlesFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider) {
    return new ArticlesFragment_MembersInjector(
        mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(ArticlesFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(
        instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(
        instance, mUserManagerProvider.get());
    // The value is written straight into the field, which is why mLoaderFactory in
    // ArticlesFragment is not private.
    injectMLoaderFactory(instance, mLoaderFactoryProvider.get());
  }

  public static void injectMLoaderFactory(
      ArticlesFragment instance, HelpCenterLoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }
}
