package de.welsabex.onair.phonegap.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.welsabex.onair.phonegap.testing.ShadowPlayServicesPresent;
import de.welsabex.onair.phonegap.testing.ShadowSearchableInfo;

import stubs.servers.LocalServers;

/**
 * The start command (see README, start.sh): starts the local servers, lets Robolectric build the
 * application from the manifest, starts the launcher activity (or the activity or intent named by
 * -Dstart.open, with -Dstart.extras=k=v,k=v) to resumed, prints the texts on the screen and writes
 * target/start.png. The host is a device as a phone is (Play services, the search service, the
 * permissions the manifest declares granted at install). The signature check is in force here;
 * AppStartBehindCheck begins behind it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPlayServicesPresent.class, ShadowSearchableInfo.class}, instrumentedPackages = "com.google.android.gms.common")
public class AppStart {

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start(Paths.get(System.getProperty("start.data", "stubs/servers/data/epg.json")), false);
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        Intent intent = intent(System.getProperty("start.open", ""));
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity shown = show(type, intent);
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (shown.isFinishing() && next != null && next.getComponent() != null) {
            // A screen that only hands on (a link catcher) is followed to the screen it opens.
            System.out.println("SCREEN " + shown.getClass().getName() + " (finished, opened " + next.getComponent().getClassName() + ")");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = show(nextType, next);
        }
        System.out.println("SCREEN " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : ""));
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT target/start.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static Activity show(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity.getWindow().getDecorView().getViewRootImpl() != null) {
            // The window manager tells a device's app windows that they are visible; Robolectric
            // leaves them hidden.
            ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                    "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return activity;
    }

    /** The launcher intent, or an explicit activity class, a URI to view, or an action. */
    private static Intent intent(String open) {
        Intent intent;
        if (open.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else if (open.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
        } else if (open.contains(".") && !open.equals(open.toUpperCase())) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), open);
        } else {
            intent = new Intent(open);
        }
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no activity of the app handles " + intent);
            }
            intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        }
        return intent;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
