/*
 * Fills the two injected fields of AiringSearchView from providers; AiringSearchView's constructor
 * triggers this through the application component. injectMembers fetches a value from each
 * provider on every call and assigns it straight to the package-private fields, which is why those
 * fields are not private. The static inject methods can assign a single field on its own, and
 * create is the factory that builds an injector.
 */
package de.welsabex.onair.phonegap.controls;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.SearchDataService;

import javax.inject.Provider;

public final class AiringSearchView_MembersInjector implements MembersInjector<AiringSearchView> {
    private final Provider<SearchDataService> mDataServiceProvider;
    private final Provider<OnAirContext> mOnAirContextProvider;

    public AiringSearchView_MembersInjector(Provider<SearchDataService> mDataServiceProvider, Provider<OnAirContext> mOnAirContextProvider) {
        this.mDataServiceProvider = mDataServiceProvider;
        this.mOnAirContextProvider = mOnAirContextProvider;
    }

    public static MembersInjector<AiringSearchView> create(Provider<SearchDataService> mDataServiceProvider, Provider<OnAirContext> mOnAirContextProvider) {
        return new AiringSearchView_MembersInjector(mDataServiceProvider, mOnAirContextProvider);
    }

    @Override
    public void injectMembers(AiringSearchView instance) {
        // Each call asks the providers again, so whether instances are shared depends on how the
        // providers are bound.
        injectMDataService(instance, mDataServiceProvider.get());
        injectMOnAirContext(instance, mOnAirContextProvider.get());
    }

    public static void injectMDataService(AiringSearchView instance, SearchDataService mDataService) {
        instance.mDataService = mDataService;
    }

    public static void injectMOnAirContext(AiringSearchView instance, OnAirContext mOnAirContext) {
        instance.mOnAirContext = mOnAirContext;
    }
}
