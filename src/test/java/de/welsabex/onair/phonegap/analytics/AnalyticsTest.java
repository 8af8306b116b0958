/*
 * Checks tracking. Screen views and events reach Google Analytics and Firebase Analytics until the
 * analytics box on the account screen is unchecked. A survey session starts on a launcher start
 * when remote config switches it on. The rating dialog appears once the remote config thresholds
 * are met. The details page is tracked by a Welredor tracker set into the application. After each
 * test, the remote config keys the tests set are cleared and fetched again, and the tracker field
 * is reset, so no test sees another's setup.
 */
package de.welsabex.onair.phonegap.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welredor.android.Welredor;

import de.interrogare.lib.IRLSession;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.activities.MainActivity;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.usermanagement.UserManagerActivity;

import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class AnalyticsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests set server values on this instance and make them take effect with fetchAndActivate.
     */
    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    @Before
    public void answeredConsentEarlier() {
        consentGivenEarlier();
    }

    @After
    public void serverConfigAsShipped() {
        for (String key : new String[]{"PIT_ShowSurvey", "PIT_RatingMinAppStarts", "PIT_RatingMinDays"}) {
            // Clears the value a test may have set for this key.
            remoteConfig.setServerValue(key, null);
        }
        remoteConfig.fetchAndActivate();
        ReflectionHelpers.setStaticField(OnAirApplication.class, "welredorTracker", null);
    }

    @Test
    public void screenViewsAndEventsReachTheTrackersUntilTheUserOptsOut() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // gaHits and firebaseEvents return all hits and events so far as one string, so contains
        // looks for one parameter in any of them.
        assertTrue(gaHits().contains("&cd=startscreen"));
        assertTrue(firebaseEvents().contains("screen_name=startscreen"));
        menu(main, R.id.action_categories);
        assertTrue(gaHits().contains("&ea=Categories"));
        assertTrue(firebaseEvents().contains("Categories"));

        menu(main, R.id.action_login);
        UserManagerActivity account = start(UserManagerActivity.class, shadowOf(main).getNextStartedActivity());
        CheckBox tracking = account.findViewById(R.id.chkAnalytics);
        idleUntil(() -> account.findViewById(R.id.layoutAnalytics).getVisibility() == View.VISIBLE);
        assertTrue(tracking.isChecked());
        // The click unchecks the box. The hits and events taken right after it are the baseline
        // that nothing later may add to.
        tracking.performClick();
        String hits = gaHits();
        String events = firebaseEvents();
        menu(main, R.id.action_categories);
        start(MainActivity.class, new Intent(app, MainActivity.class));
        // Neither the menu action nor a new start of MainActivity may have added a hit or an
        // event.
        assertEquals(hits, gaHits());
        assertEquals(events, firebaseEvents());
    }

    @Test
    public void surveySessionStartsInTheLauncherWhenSwitchedOn() {
        remoteConfig.setServerValue("PIT_ShowSurvey", "true");
        remoteConfig.fetchAndActivate();
        // Counted before the start so that exactly one new session can be checked afterwards.
        int sessions = IRLSession.getStartedSessions();
        // The package manager's launch intent makes the start go through the launcher entry.
        start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("YOUR_IRL_APP_ID", IRLSession.getAppId());
        assertEquals(sessions + 1, IRLSession.getStartedSessions());
    }

    @Test
    public void ratingDialogShowsOnceTheRemoteConfigThresholdsAreReached() {
        // Thresholds of one app start and zero days, both met by a single start.
        remoteConfig.setServerValue("PIT_RatingMinAppStarts", "1");
        remoteConfig.setServerValue("PIT_RatingMinDays", "0");
        remoteConfig.fetchAndActivate();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The screen first resumes before the configuration has loaded; the user comes back to it.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming makes the screen resume again now that the configuration is loaded.
        main.pause().resume();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("welsabex_rating_dialog") != null);
    }

    @Test
    public void detailsPageIsTrackedWithTheWelredorTrackerWhenConfigured() {
        // The shipped strings leave the Welredor keys empty, so the app builds no tracker; this
        // stands for a build with keys.
        Welredor welredor = new Welredor.Builder().context(app).apiKey(UUID.randomUUID()).workspaceId(UUID.randomUUID()).build();
        ReflectionHelpers.setStaticField(OnAirApplication.class, "welredorTracker", welredor);
        // The first airing with at least one genre, so the category property is checked against a
        // non-empty value.
        ProgramData.Airing airing = LocalServers.programData.airings("de").stream().filter(a -> !a.genres().isEmpty()).findFirst().get();
        start(AiringDetailsActivity.class, AiringDetailsActivity.createIntent(airing.stationId(), airing.id(), "", app));
        // The page is tracked only after the details have loaded, so the test waits for the first
        // tracked page.
        idleUntil(() -> !welredor.getTrackedPages().isEmpty());
        Map<String, Object> page = welredor.getTrackedPages().get(0).getProperties().toMap();
        assertEquals(airing.title(), page.get("onair_title"));
        assertEquals(airing.genres(), page.get("onair_category"));
    }

    /** Started to resumed with its window left hidden: a shown ScrollView's scroll-bar fade never ends under Robolectric. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks posted to the main looper during startup before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void menu(MainActivity main, int item) {
        // Fails unless the toolbar menu has this item and handles it.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
    }

    private String gaHits() {
        return GoogleAnalytics.getInstance(app).getSentHits().toString();
    }

    private String firebaseEvents() {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().toString();
    }
}
