/*
 * Dagger members injector for NewTicketFragment: it holds one Provider per dependency and, when
 * injectMembers runs, takes a value from each and writes it into the fragment's fields. The two
 * fields declared on ConnectionAwareFragment (context and user service) are filled first through
 * that class's injector, then the fragment's own user service, loader factory and app config.
 * Instances come from create or the constructor, while the static inject methods set a single
 * field without going through the providers.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;

import javax.inject.Provider;

public final class NewTicketFragment_MembersInjector implements MembersInjector<NewTicketFragment> {
    /**
     * Supplies a field declared on ConnectionAwareFragment, not on NewTicketFragment itself.
     */
    private final Provider<OnAirContext> mOnAirContextProvider;

    /**
     * Read twice per injection: once for the superclass field and once for this fragment's own
     * mUserManager, each through a separate get() call.
     */
    private final Provider<UserService> mUserManagerProvider;

    private final Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider;

    private final Provider<AppConfig> mAppConfigProvider;

    public NewTicketFragment_MembersInjector(
            Provider<OnAirContext> mOnAirContextProvider,
            Provider<UserService> mUserManagerProvider,
            Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider,
            Provider<AppConfig> mAppConfigProvider) {
        this.mOnAirContextProvider = mOnAirContextProvider;
        this.mUserManagerProvider = mUserManagerProvider;
        this.mLoaderFactoryProvider = mLoaderFactoryProvider;
        this.mAppConfigProvider = mAppConfigProvider;
    }

    public static MembersInjector<NewTicketFragment> create(
            Provider<OnAirContext> mOnAirContextProvider,
            Provider<UserService> mUserManagerProvider,
            Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider,
            Provider<AppConfig> mAppConfigProvider) {
        return new NewTicketFragment_MembersInjector(
                mOnAirContextProvider,
                mUserManagerProvider,
                mLoaderFactoryProvider,
                mAppConfigProvider);
    }

    /**
     * Superclass fields go first through ConnectionAwareFragment's injector, then the fragment's
     * own fields. Every field is written on each call, so injecting the same instance again
     * replaces the earlier values.
     */
    @Override
    public void injectMembers(NewTicketFragment instance) {
        de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector.injectMOnAirContext(
                instance, mOnAirContextProvider.get());
        de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector.injectMUserManager(
                instance, mUserManagerProvider.get());
        instance.mUserManager = mUserManagerProvider.get();
        instance.mLoaderFactory = mLoaderFactoryProvider.get();
        instance.mAppConfig = mAppConfigProvider.get();
    }

    /**
     * Sets only the subclass field; the superclass copy written by injectMembers is left as it is.
     */
    public static void injectMUserManager(NewTicketFragment instance, UserService mUserManager) {
        instance.mUserManager = mUserManager;
    }

    public static void injectMLoaderFactory(
            NewTicketFragment instance, HelpCenterLoaderFactory mLoaderFactory) {
        instance.mLoaderFactory = mLoaderFactory;
    }

    public static void injectMAppConfig(NewTicketFragment instance, AppConfig mAppConfig) {
        instance.mAppConfig = mAppConfig;
    }
}
