/*
 * Dagger members injector for SectionsFragment. Its three providers back the context and user
 * service declared on ConnectionAwareFragment, plus the fragment's own user service and loader
 * factory. injectMembers fills the superclass fields through ConnectionAwareFragment's injector
 * before the subclass fields. The static methods set one field directly without any provider.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;

import javax.inject.Provider;

public final class SectionsFragment_MembersInjector implements MembersInjector<SectionsFragment> {
    private final Provider<OnAirContext> mOnAirContextProvider;

    /**
     * Read twice per injection, so the superclass field and the fragment's own mUserManager each
     * get the result of a separate get() call.
     */
    private final Provider<UserService> mUserManagerProvider;

    private final Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider;

    public SectionsFragment_MembersInjector(
            Provider<OnAirContext> mOnAirContextProvider,
            Provider<UserService> mUserManagerProvider,
            Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider) {
        this.mOnAirContextProvider = mOnAirContextProvider;
        this.mUserManagerProvider = mUserManagerProvider;
        this.mLoaderFactoryProvider = mLoaderFactoryProvider;
    }

    public static MembersInjector<SectionsFragment> create(
            Provider<OnAirContext> mOnAirContextProvider,
            Provider<UserService> mUserManagerProvider,
            Provider<HelpCenterLoaderFactory> mLoaderFactoryProvider) {
        return new SectionsFragment_MembersInjector(
                mOnAirContextProvider, mUserManagerProvider, mLoaderFactoryProvider);
    }

    /**
     * Every field is written on each call, so running it again on the same fragment replaces the
     * earlier values.
     */
    @Override
    public void injectMembers(SectionsFragment instance) {
        de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector.injectMOnAirContext(
                instance, mOnAirContextProvider.get());
        de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector.injectMUserManager(
                instance, mUserManagerProvider.get());
        instance.mUserManager = mUserManagerProvider.get();
        instance.mLoaderFactory = mLoaderFactoryProvider.get();
    }

    /**
     * Sets only the subclass field; the superclass copy written by injectMembers is untouched.
     */
    public static void injectMUserManager(SectionsFragment instance, UserService mUserManager) {
        instance.mUserManager = mUserManager;
    }

    public static void injectMLoaderFactory(
            SectionsFragment instance, HelpCenterLoaderFactory mLoaderFactory) {
        instance.mLoaderFactory = mLoaderFactory;
    }
}
