/*
 * Fills the injected fields of `EditStationsActivity`, holding one provider per field.
 * `injectMembers` sets the five fields inherited from `OnAirActivity` through that class's static
 * helpers, then sets the activity's own loader factory. Every dependency except the user service
 * is fetched from its provider at injection time. The user service is wrapped with
 * `DoubleCheck.lazy`, so it is first obtained when the activity calls `get()` on it and the same
 * instance is returned afterwards.
 */
package de.welsabex.onair.phonegap.activities;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class EditStationsActivity_MembersInjector implements MembersInjector<EditStationsActivity> {
    private final Provider<AppConfig> mAppConfigProvider;
    private final Provider<OnAirContext> mOnAirContextProvider;
    private final Provider<LicenceManager> mLicenceManagerProvider;
    private final Provider<UserService> mUserManagerProvider;
    private final Provider<TextFormatHelper> textFormatHelperProvider;
    private final Provider<LoaderFactory> mLoaderFactoryProvider;

    public EditStationsActivity_MembersInjector(Provider<AppConfig> mAppConfigProvider, Provider<OnAirContext> mOnAirContextProvider, Provider<LicenceManager> mLicenceManagerProvider, Provider<UserService> mUserManagerProvider, Provider<TextFormatHelper> textFormatHelperProvider, Provider<LoaderFactory> mLoaderFactoryProvider) {
        this.mAppConfigProvider = mAppConfigProvider;
        this.mOnAirContextProvider = mOnAirContextProvider;
        this.mLicenceManagerProvider = mLicenceManagerProvider;
        this.mUserManagerProvider = mUserManagerProvider;
        this.textFormatHelperProvider = textFormatHelperProvider;
        this.mLoaderFactoryProvider = mLoaderFactoryProvider;
    }

    public static MembersInjector<EditStationsActivity> create(Provider<AppConfig> mAppConfigProvider, Provider<OnAirContext> mOnAirContextProvider, Provider<LicenceManager> mLicenceManagerProvider, Provider<UserService> mUserManagerProvider, Provider<TextFormatHelper> textFormatHelperProvider, Provider<LoaderFactory> mLoaderFactoryProvider) {
        return new EditStationsActivity_MembersInjector(mAppConfigProvider, mOnAirContextProvider, mLicenceManagerProvider, mUserManagerProvider, textFormatHelperProvider, mLoaderFactoryProvider);
    }

    @Override
    public void injectMembers(EditStationsActivity instance) {
        OnAirActivity_MembersInjector.injectMAppConfig(instance, mAppConfigProvider.get());
        OnAirActivity_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
        OnAirActivity_MembersInjector.injectMLicenceManager(instance, mLicenceManagerProvider.get());
        // Lazy wrapper: the `mUserManager.get()` calls in the activity resolve the service on
        // first use and reuse it.
        OnAirActivity_MembersInjector.injectMUserManager(instance, DoubleCheck.lazy(mUserManagerProvider));
        OnAirActivity_MembersInjector.injectTextFormatHelper(instance, textFormatHelperProvider.get());
        injectMLoaderFactory(instance, mLoaderFactoryProvider.get());
    }

    /**
     * Writes the package-private field directly, which works because this class sits in the same
     * package as the activity.
     */
    public static void injectMLoaderFactory(EditStationsActivity instance, LoaderFactory mLoaderFactory) {
        instance.mLoaderFactory = mLoaderFactory;
    }
}
