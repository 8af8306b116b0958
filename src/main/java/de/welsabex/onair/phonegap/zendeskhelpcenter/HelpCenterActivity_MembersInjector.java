/*
 * Sets HelpCenterActivity's package-private mAppConfig field, calling the Provider's get once for
 * each injectMembers call.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;

import javax.inject.Provider;

public final class HelpCenterActivity_MembersInjector implements MembersInjector<HelpCenterActivity> {
  private final Provider<AppConfig> mAppConfigProvider;

  public HelpCenterActivity_MembersInjector(Provider<AppConfig> mAppConfigProvider) {
    this.mAppConfigProvider = mAppConfigProvider;
  }

  public static MembersInjector<HelpCenterActivity> create(Provider<AppConfig> mAppConfigProvider) {
    return new HelpCenterActivity_MembersInjector(mAppConfigProvider);
  }

  @Override
  public void injectMembers(HelpCenterActivity instance) {
    injectMAppConfig(instance, mAppConfigProvider.get());
  }

  /**
   * Writes the field directly with a value that is already at hand.
   */
  public static void injectMAppConfig(HelpCenterActivity instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }
}
