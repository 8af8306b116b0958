package de.welsabex.onair.phonegap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.nio.file.Paths;
import java.time.Duration;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.analytics.BaseAppAnalytics;
import de.welsabex.onair.phonegap.cmp.CMPWrapper;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.iab.PaymentContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import net.norrorel.cm_sdk_android_v3.CMPManager;

import stubs.servers.LocalServers;

/**
 * Base of the tests that run the app: behind the signature check, on a device as a phone is (Play
 * services, the search service, the permissions the manifest declares granted at install), with the
 * local replacement servers running and the app's settings pointing at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowBehindSignatureCheck.class, ShadowPlayServicesPresent.class, ShadowSearchableInfo.class},
        instrumentedPackages = {"de.welsabex.onair.phonegap.helpers", "com.google.android.gms.common"})
public abstract class AppTest {

    @BeforeClass
    public static void startServers() throws Exception {
        if (Boolean.getBoolean("debugLog")) org.robolectric.shadows.ShadowLog.stream = System.out;
        LocalServers.start(Paths.get("stubs/servers/data/epg.json"), true);
        // The app reads these settings at its start (AppConfig), so tests can run beside another
        // run of the servers on the settings' own ports.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String epg = LocalServers.epg.baseUrl();
        config.setServerValue("PIT_UrlApi", epg);
        config.setServerValue("PIT_UrlImages", epg + "image?file=");
        config.setServerValue("PIT_UrlLogos", epg + "logos");
        config.setServerValue("PIT_UrlAccountApi", LocalServers.account.baseUrl());
        config.setServerValue("PIT_ZendeskUrl", LocalServers.helpCenter.baseUrl());
        config.setServerValue("PIT_UrlChatBot", LocalServers.chatBot.baseUrl());
    }

    /**
     * Robolectric makes a new application for each test in one process, while the app keeps
     * some process-wide singletons built from its application: drop them, as a new process would.
     */
    @Before
    public void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
    }

    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(IABWrapper.class, "instance", null);
        ReflectionHelpers.setStaticField(BaseAppAnalytics.class, "instance", null);
        ReflectionHelpers.setStaticField(CMPWrapper.class, "cmpManager", null);
        ReflectionHelpers.setStaticField(OnAirApplication.class, "aActivityCount", 0);
        PaymentContext.onAppDown();
    }

    /** The user answered the consent on an earlier start: accept all. */
    protected static void consentGivenEarlier() {
        RuntimeEnvironment.getApplication().getSharedPreferences(CMPManager.PREFS, 0).edit()
                .putString(CMPManager.KEY_CHOICE, CMPManager.ACCEPT_ALL).commit();
    }

    /**
     * Starts the activity to resumed and tells its window that the app is visible, as the window
     * manager does on a device (Robolectric leaves app windows hidden otherwise).
     */
    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
