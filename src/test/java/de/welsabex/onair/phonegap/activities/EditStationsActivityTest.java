/*
 * Tests editing the station line-up end to end. The editor is opened from the main menu, the first
 * station is dragged onto the third, one station is unticked on the A-Z tab, and back leaves the
 * editor. The test then checks the saved list in the Firebase Realtime Database and in a freshly
 * started editor. openFromMainMenu waits for a user and a filled list, close removes an activity's
 * window, and stationIds reads the adapter order. The database read follows the editor's finish,
 * and the injector is rebuilt before the editor is reopened.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.adapters.ReorderStationsListViewAdapter;
import de.welsabex.onair.phonegap.controls.ReorderListView;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.servers.LocalServers;

public class EditStationsActivityTest extends AppTest {

    @Test
    public void stationsDraggedAndDeselectedAreSavedThroughTheAccountApiAndComeBackOnTheNextStart() {
        // Starts signed out with no country set; the editor is then expected to show the default
        // "de" line-up.
        FirebaseAuth.getInstance().signOut();
        Countries.setCurrentCountry(null);
        List<Long> lineUp = LocalServers.programData.stations("de", 0).stream().map(s -> s.get("id").getAsLong()).collect(Collectors.toList());
        EditStationsActivity activity = openFromMainMenu();
        ReorderListView<?> list = activity.findViewById(R.id.list_Stations);
        assertEquals(lineUp, stationIds(list));

        // long press on the first row, drag it onto the third, lift
        float x = list.getWidth() / 2f, from = middle(list.getChildAt(0)), to = middle(list.getChildAt(2));
        // The touch points are the middles of rows 0 and 2 at half the list's width; all three
        // events share one down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Advances the main looper past the long-press timeout plus the tap timeout, with 50 ms to
        // spare, so the list sees a long press before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        List<Long> expected = new ArrayList<>(lineUp);
        // The first id moves to index 2, so [a, b, c, d] becomes [b, c, a, d].
        expected.add(2, expected.remove(0));
        assertEquals(expected, stationIds(list));

        // untick the first station of the A-Z list on the other tab
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Lets the tab switch settle before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView select = activity.findViewById(R.id.list);
        // Takes the second visible row; its title is matched to a station id below.
        View row = select.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.performClick();
        // getAsLong gives a long, which cannot narrow to int, so it is boxed and remove(Object)
        // drops that id by value rather than by index.
        expected.remove(LocalServers.programData.stations("de", 0).stream().filter(s -> s.get("title").getAsString().equals(title))
                .findFirst().get().get("id").getAsLong());

        activity.onBackPressed();
        // The path is built before the editor finishes, while a user is signed in.
        String stations = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/stations";
        idleUntil(activity::isFinishing);
        // Removing the window keeps later idling from running frames for ever.
        close(activity);
        // only the account API writes a user's stations, and only for a valid ID token
        assertEquals(expected, FirebaseDatabase.getInstance().getReference(stations).get().getResult().getValue());

        // next start: a new object graph (no cached user), the stand-ins keep their data
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initializeInjector");
        // Clears the country again so the reopened editor starts the same way as the first one.
        Countries.setCurrentCountry(null);
        ReorderListView<?> again = openFromMainMenu().findViewById(R.id.list_Stations);
        // The reopened editor must load the saved order, without the unticked station.
        assertEquals(expected, stationIds(again));
    }

    /**
     * Launches MainActivity through the launcher intent, waits for its current user, clicks the
     * edit-stations menu item and launches the activity that click requested, closing the main
     * activity first. It returns only once the list has an adapter with items and more than two
     * child views, since the drag needs row 2 on screen.
     */
    private static EditStationsActivity openFromMainMenu() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idleUntil(() -> main.getUserManager().getCurrentUser() != null);
        shadowOf(main).clickMenuItem(R.id.action_editStations);
        Intent intent = shadowOf(main).getNextStartedActivity();
        close(main);
        EditStationsActivity activity = launch(EditStationsActivity.class, intent);
        ReorderListView<?> list = activity.findViewById(R.id.list_Stations);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 2);
        return activity;
    }

    /**
     * Takes the activity's window away, as its end does. Under the legacy graphics a scroll bar
     * that started to fade never stops asking for frames, and launch's idle() would run them for ever.
     */
    private static void close(Activity activity) {
        activity.finish();
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
    }

    /**
     * Reads ids in adapter order, which after a drop is the new order.
     */
    private static List<Long> stationIds(ReorderListView<?> list) {
        ReorderStationsListViewAdapter adapter = (ReorderStationsListViewAdapter) list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItem(i).getStationId());
        return ids;
    }

    /**
     * Vertical middle of a row in the list's coordinates, where the touch events are aimed.
     */
    private static float middle(View row) {
        return (row.getTop() + row.getBottom()) / 2f;
    }
}
