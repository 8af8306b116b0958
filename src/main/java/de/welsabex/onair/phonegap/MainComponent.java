/*
 * Lists the objects whose @Inject fields the dependency injection component can fill after
 * something else has created them. Each overload takes one kind of activity, fragment, view,
 * service or helper. No method here hands out a dependency. An object gets its fields set only by
 * passing itself to its matching overload, as OnAirApplication.onCreate does with its own
 * component.
 */
package de.welsabex.onair.phonegap;

import de.welsabex.onair.phonegap.activities.BaseMainActivity;
import de.welsabex.onair.phonegap.activities.EditStationsActivity;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.activities.StartUpActivity;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment;
import de.welsabex.onair.phonegap.fragments.CategoriesFragment;
import de.welsabex.onair.phonegap.fragments.ChatBotFragment;
import de.welsabex.onair.phonegap.fragments.DateSelectFragment;
import de.welsabex.onair.phonegap.fragments.EditReminderFragment;
import de.welsabex.onair.phonegap.fragments.GridFragment;
import de.welsabex.onair.phonegap.fragments.MainFragment;
import de.welsabex.onair.phonegap.fragments.RunningAiringsFragment;
import de.welsabex.onair.phonegap.fragments.SearchFragment;
import de.welsabex.onair.phonegap.fragments.SelectStationsFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFaqFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFragment;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.usermanagement.ResetPasswordFragment;
import de.welsabex.onair.phonegap.usermanagement.SignUpFragment;
import de.welsabex.onair.phonegap.usermanagement.UserManagerFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ArticlesFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.HelpCenterActivity;
import de.welsabex.onair.phonegap.zendeskhelpcenter.NewTicketFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.SectionsFragment;

public interface MainComponent {

	void inject(OnAirFirebaseMessagingService file);

	void inject(OnAirApplication file);

	void inject(OnAirActivity file);

	void inject(EditStationsActivity file);

	void inject(SelectStationsFragment file);

	void inject(EditReminderFragment file);

	void inject(IABWrapper file);

	void inject(SubscriptionFragment file);

	void inject (DateSelectFragment file);

	void inject(MainFragment file);

	void inject(BaseMainActivity file);

	void inject(CategoriesFragment file);

	void inject (OnAirGlideModule file);

	/**
	 * Parameter names differ between overloads but play no part. Only the parameter type separates
	 * the overloads, so two entries for the same class would not compile.
	 */
	void inject(StartUpActivity startUpActivity);

	void inject(AiringDetailsFragment airingDetailsFragment);

	void inject(AiringSearchView airingSearchView);

	void inject(RunningAiringsFragment runningAiringsFragment);

	void inject(SubscriptionFaqFragment subscriptionFaqFragment);

	void inject(GridFragment gridFragment);

	void inject(ChatBotFragment chatBotFragment);

	void inject(SearchFragment searchFragment);

	void inject(HelpCenterActivity file);

	void inject(UserManagerFragment file);

	void inject(NewTicketFragment newTicketFragment);

	void inject(SectionsFragment sectionsFragment);

	void inject(ArticlesFragment articlesFragment);

	void inject(SignUpFragment signUpFragment);

	void inject(ResetPasswordFragment file);
}
