package de.welsabex.onair.phonegap.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.LinkCatcherActivity;
import de.welsabex.onair.phonegap.activities.MainActivity;
import de.welsabex.onair.phonegap.activities.RunningAiringsActivity;
import de.welsabex.onair.phonegap.activities.SubscriptionActivity;
import de.welsabex.onair.phonegap.activities.WebViewActivity;
import de.welsabex.onair.phonegap.fragments.CmpDialogFragment;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.testing.AppTest;


import net.norrorel.cm_sdk_android_v3.CMPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ConsentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOfAFreeUserAsksForConsentAndAcceptAllIsKept() {
        answerConsentDialog(R.id.btn_accept_all);
        // The answer is kept under CMPManager.KEY_CHOICE in the CMPManager.PREFS preferences.
        assertEquals("accept_all", app.getSharedPreferences(CMPManager.PREFS, 0).getString(CMPManager.KEY_CHOICE, null));

        // A later start, when the dialog would be due again: it does not come back.
        ReflectionHelpers.setStaticField(CMPWrapper.class, "cmpManager", null);
        for (int i = 0; i < 5; i++) OnAirApplication.getSettingsManager().incAppStarts();
        MainActivity next = start();
        assertFalse(CmpDialogFragment.hasInstance(next.getSupportFragmentManager()));
    }

    @Test
    public void rejectAllIsKept() {
        answerConsentDialog(R.id.btn_reject_all);
        assertEquals("reject_all", app.getSharedPreferences(CMPManager.PREFS, 0).getString(CMPManager.KEY_CHOICE, null));
        // After a rejection the consent tool is no longer due either.
        assertFalse(CMPWrapper.needShowConsentTool());
    }

    @Test
    public void consentDialogLeadsToThePrivacyPageAndTheSubscriptionFaq() {
        MainActivity main = start();
        assertTrue(CmpDialogFragment.hasInstance(main.getSupportFragmentManager()));
        // requireView gives the dialog fragment's inflated view; its buttons are clicked from
        // there.
        View dialog = main.getSupportFragmentManager().findFragmentByTag(CmpDialogFragment.TAG).requireView();
        dialog.findViewById(R.id.btn_privacy).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The privacy button opens the web view with the privacy URL from AppConfig.
        assertEquals(AppConfig.urlPrivacy, page.getStringExtra("url"));
        dialog.findViewById(R.id.btn_subscription_faq).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ button opens the subscription screen with showFaq set.
        assertTrue(faq.getBooleanExtra("showFaq", false));
    }

    @Test
    public void policyLinkAndMenuOpenTheConsentSettings() {
        consentGivenEarlier();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // Waits for the Free state, so the closed layer is checked after startup has finished.
        idleUntil(() -> main.getLicenceManager().getCurrentLicenceState() == LicenceManager.LicenceState.Free);
        assertFalse(layerOpen());

        // The link arrives from outside while the main screen is paused below it.
        controller.pause();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pit://policy"));
        // Routes the link to the activity the manifest registers for it, as the system would.
        link.setClassName(app, app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        assertTrue(launch(LinkCatcherActivity.class, link).isFinishing());
        // The layer opens only when MainActivity resumes, so it is checked after resume.
        controller.resume();
        assertTrue(layerOpen());

        // Accepting closes the layer; the menu item must then open it again.
        CMPWrapper.onUserAcceptAllClicked();
        assertFalse(layerOpen());
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cmpTool, 0));
        assertTrue(layerOpen());
    }

    @Test
    public void privacyPageOffersTheConsentSettingsAndItsPolicyLinkOpensThem() {
        consentGivenEarlier();
        MainActivity main = start();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_privacy, 0));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(AppConfig.urlPrivacy, shadowOf(webView).getLastLoadedUrl());
        // The privacy page shows the button group that leads to the consent settings.
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_btn_privacy).getVisibility());
        page.findViewById(R.id.btn_privacy).performClick();
        assertTrue(layerOpen());

        CMPWrapper.onUserAcceptAllClicked();
        // A WebResourceRequest whose getUrl is served by the anonymous object, enough to feed
        // shouldOverrideUrlLoading.
        WebResourceRequest request = ReflectionHelpers.createDelegatingProxy(WebResourceRequest.class, new Object() {
            public Uri getUrl() {
                return Uri.parse("pit://policy");
            }
        });
        // True means the client handles the pit link itself instead of loading it in the web view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        assertTrue(layerOpen());
    }

    @Test
    public void privacyPageStaysLoadedWhenTheScreenIsRecreated() {
        consentGivenEarlier();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", AppConfig.urlPrivacy);
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity; the new web view must have loaded the
        // privacy URL again.
        page.recreate();
        WebView webView = page.get().findViewById(R.id.webview);
        assertEquals(AppConfig.urlPrivacy, shadowOf(webView).getLastLoadedUrl());
    }

    /** Starts the app as a free user who has not decided yet and answers the consent dialog. */
    private void answerConsentDialog(int button) {
        MainActivity main = start();
        assertTrue(CmpDialogFragment.hasInstance(main.getSupportFragmentManager()));
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(CmpDialogFragment.TAG);
        dialog.requireView().findViewById(button).performClick();
        // Runs the posted work so the dialog's dismissal takes effect before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(CmpDialogFragment.hasInstance(main.getSupportFragmentManager()));
    }

    /**
     * A start of the app: the main screen opens before Play's purchase list has come, so it knows
     * the user is free only later; the user opens the "now" list and comes back to it. Windows are
     * left hidden: a shown ScrollView's scroll-bar fade never ends under Robolectric.
     */
    private MainActivity start() {
        // setup() resumes the main screen before the purchase list has come, so the Free state is
        // waited for next.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idleUntil(() -> main.get().getLicenceManager().getCurrentLicenceState() == LicenceManager.LicenceState.Free);
        main.get().findViewById(R.id.menuitem_now).performClick();
        // Pausing the main screen before building the now list follows the lifecycle order of a
        // real switch.
        main.pause();
        ActivityController<RunningAiringsActivity> now = Robolectric.buildActivity(RunningAiringsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        now.pause();
        main.resume();
        // The now list is stopped and destroyed only after the main screen has resumed, as when
        // the user goes back.
        now.stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.get();
    }

    private static boolean layerOpen() {
        // A null manager means none has been created yet, and the layer counts as closed.
        CMPManager manager = ReflectionHelpers.getStaticField(CMPWrapper.class, "cmpManager");
        return manager != null && ReflectionHelpers.<Boolean>getField(manager, "layerOpen");
    }
}
