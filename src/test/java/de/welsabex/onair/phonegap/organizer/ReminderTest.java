package de.welsabex.onair.phonegap.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.activities.EditReminderActivity;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.util.LongSparseIntArray;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData.Airing;

/** Reminders: set from the details, listed and deleted, alarm, notification, reboot. */
@Config(qualifiers = "w360dp-h2000dp")
public class ReminderTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** A new process: the manager's memory is gone, its store (preferences, files) stays. */
    @Before
    @After
    public void newProcess() throws Exception {
        ((ThreadPoolExecutor) ReflectionHelpers.getStaticField(WatchItemManager.class, "executor")).submit(() -> { }).get();
        ReflectionHelpers.setStaticField(WatchItemManager.class, "flags", 0);
        ReflectionHelpers.setStaticField(WatchItemManager.class, "alarmNotificationTime", 0);
        ReflectionHelpers.setStaticField(WatchItemManager.class, "items", new WatchItem[0]);
        ((LongSparseIntArray) ReflectionHelpers.getStaticField(WatchItemManager.class, "times")).clear();
    }

    /** Upcoming airings, earliest first; two on different stations, at different or the same start. */
    private static Airing[] upcomingPair(boolean sameStart) {
        ZonedDateTime from = ZonedDateTime.now().plusHours(2);
        List<Airing> all = LocalServers.programData.airings("de").stream()
                .filter(a -> a.start().isAfter(from)).collect(Collectors.toList());
        for (Airing a : all) {
            for (Airing b : all) {
                if (a.stationId() != b.stationId() && a.start().isEqual(b.start()) == sameStart && !b.start().isBefore(a.start())) {
                    return new Airing[] {a, b};
                }
            }
        }
        throw new AssertionError("no pair");
    }

    private static AiringDetailsActivity details(Airing a) {
        Intent intent = AiringDetailsActivity.createIntent(a.stationId(), a.id(), a.title(), RuntimeEnvironment.getApplication());
        return launch(AiringDetailsActivity.class, intent);
    }

    private static void remindFromDetails(Airing... airings) {
        for (Airing a : airings) {
            AiringDetailsActivity activity = details(a);
            idleUntil(() -> activity.findViewById(R.id.button) != null);
            activity.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static long notifyAt(Airing a) {
        return a.start().minusMinutes(15).toInstant().toEpochMilli();
    }

    private static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String hhmm(Airing a) {
        return String.format("%02d:%02d", a.start().getHour(), a.start().getMinute());
    }

    @Test
    public void remindersSetFromTheDetailsAppearInTheReminderList() {
        Airing[] pair = upcomingPair(false);
        remindFromDetails(pair);

        RecyclerView list = launch(EditReminderActivity.class, new Intent()).findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(pair[i].title(), row(list, i, R.id.title));
            assertEquals(pair[i].station().get("title").getAsString() + " " + hhmm(pair[i]) + " Uhr", row(list, i, R.id.subhead));
        }
    }

    @Test
    public void alarmOfTheEarliestNotifiesThatAiringAndTheTapOpensIt() throws Exception {
        Airing[] pair = upcomingPair(false);
        remindFromDetails(pair);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(notifyAt(pair[0]), alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("on_air", n.getChannelId());
        assertEquals(pair[0].title(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(pair[0].title() + " " + hhmm(pair[0]) + " Uhr " + pair[0].station().get("title").getAsString(),
                n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(notifyAt(pair[1]), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(pair[0].id(), tap.getLongExtra("id", 0));
        AiringDetailsActivity opened = launch(AiringDetailsActivity.class, tap);
        idleUntil(() -> shows(opened.findViewById(R.id.list), pair[0].title()));
    }

    @Test
    public void notificationsDueTogetherEachOpenTheirOwnAiring() throws Exception {
        Airing[] pair = upcomingPair(true);
        remindFromDetails(pair);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            n.contentIntent.send();
            Airing a = pair[pair[0].title().equals(n.extras.getString(Notification.EXTRA_TITLE)) ? 0 : 1];
            assertEquals(a.id(), shadowOf(app).getNextStartedActivity().getLongExtra("id", 0));
        }
    }

    @Test
    public void rebootBroadcastSchedulesTheNextReminderFromTheStore() throws Exception {
        Airing[] pair = upcomingPair(false);
        remindFromDetails(pair);
        List<String> stored = Arrays.stream(WatchItemManager.getItems()).map(i -> i.toJSONArray().toString()).collect(Collectors.toList());
        newProcess();
        app.getSystemService(AlarmManager.class).cancelAll();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notifyAt(pair[0]), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(stored, Arrays.stream(WatchItemManager.getItems()).map(i -> i.toJSONArray().toString()).collect(Collectors.toList()));
    }

    @Test
    public void deletingAReminderInTheListRemovesItAndItsAlarm() {
        Airing[] pair = upcomingPair(false);
        remindFromDetails(pair);
        RecyclerView list = launch(EditReminderActivity.class, new Intent()).findViewById(R.id.list);

        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(pair[0].title()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
        assertEquals(pair[1].title(), row(list, 0, R.id.title));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(notifyAt(pair[1]), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void detailsAskForNotificationsThenForExactAlarms() {
        AiringDetailsActivity activity = details(upcomingPair(false)[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_schedule_exact_alarm_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
