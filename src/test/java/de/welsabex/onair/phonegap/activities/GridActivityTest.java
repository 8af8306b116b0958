/*
 * Tests taps on the programme grid. After scrolling to prime time, a tap just right of the logo
 * column in the first row opens the details of station 12's airing running at 20:16. A tap on the
 * second row's logo opens station 13, ZDF. The grid is drawn into a bitmap canvas by calling
 * updateView after loading and after the scroll, so its layout matches what the taps hit.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.controls.raster.GridView;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;

public class GridActivityTest extends AppTest {

    @Test
    public void primeTimeTapOpensTheAiringAndLogoTapTheStation() {
        GridActivity activity = launch(GridActivity.class, new Intent(RuntimeEnvironment.getApplication(), GridActivity.class));
        GridView grid = activity.findViewById(R.id.grid);
        // The grid draws on the render thread of its surface, which Robolectric never creates:
        // the test draws the frames into a bitmap.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        // Draws the first frame only once the keyword map has loaded.
        idleUntil(() -> activity.getKeywordMap() != null);
        grid.updateView(frame);

        shadowOf(activity).clickMenuItem(R.id.action_scroll_to_primetime);
        // The taps use the station row height also as the width of the logo column. So x = station
        // + 2 lands just right of the logos, and y = timeline + station / 2 is the middle of the
        // first row.
        int station = (int) activity.getResources().getDimension(R.dimen.gridViewStationHeight);
        int timeline = (int) activity.getResources().getDimension(R.dimen.listItemHeaderHeight);
        tap(grid, station + 2, timeline + station / 2);
        grid.updateView(frame);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The expected airing is the one running on station 12 at 20:16 today.
        ZonedDateTime primeTime = LocalDate.now().atTime(20, 16).atZone(ZoneId.systemDefault());
        assertEquals(AiringDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(LocalServers.programData.airings("de").stream().filter(a -> a.stationId() == 12 && a.runsAt(primeTime))
                .findFirst().get().id(), details.getLongExtra("id", 0));

        // x = station / 2 hits the logo column, and y = timeline + 3/2 station heights is the
        // middle of the second row.
        tap(grid, station / 2, timeline + station * 3 / 2);
        Intent stationAirings = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationAiringsActivity.class.getName(), stationAirings.getComponent().getClassName());
        assertEquals(13, stationAirings.getLongExtra("stationid", 0));
        assertEquals("ZDF", stationAirings.getStringExtra("title"));
    }

    /**
     * Down and up at the same point 50 ms apart, with a shared down time, form one tap.
     */
    private static void tap(GridView grid, float x, float y) {
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
