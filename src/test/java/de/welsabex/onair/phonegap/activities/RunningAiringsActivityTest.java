/*
 * Tests the prime-time page of the running-airings screen, once opened from the main menu's 20:15
 * item and once in a time zone west of UTC. Both check the list with assertPrimeTimeRows. Under
 * each station header it expects that station's next two airings still running at 20:15 of the
 * selected day, for exactly six stations. The first test also taps an airing row and a station
 * header. The second swaps the default zone and restores it in finally, so later tests keep the
 * original zone.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.adapters.RunningAiringsPagerAdapter;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class RunningAiringsActivityTest extends AppTest {

    @Test
    public void primeTimeTileListsTwoAiringsPerStationAndOpensTheTappedOne() {
        // Built and set up directly; only the intent its 20:15 menu item starts is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.menuitem_2015).performClick();
        RunningAiringsActivity activity = launch(RunningAiringsActivity.class, shadowOf(main).getNextStartedActivity());

        RecyclerView list = primeTimeList(activity);
        List<DefaultBindableModel> rows = assertPrimeTimeRows(list);
        // Das Erste's header row; the row after it is that station's first airing.
        int header = Rows.indexOf(rows, "Das Erste");
        Rows.tap(list, header + 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AiringDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The expected id is the first airing id from the header onward, that is, the airing in
        // the tapped row.
        assertEquals(Rows.airingIds(rows.subList(header, rows.size())).get(0), (Long) details.getLongExtra("id", 0));
        Rows.tap(list, header);
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationAiringsActivity.class.getName(), station.getComponent().getClassName());
        // The Das Erste header stands for station 12.
        assertEquals(12, station.getLongExtra("stationid", 0));
    }

    /** West of UTC, 20:15 falls on the next UTC day, so two days of the guide are merged. */
    @Test
    public void primeTimeWestOfUtcMergesTwoDaysWithoutLosingAirings() {
        // Saves the current default zone for the finally block.
        TimeZone berlin = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Builds the intent by class name with a start extra, instead of going through the
            // menu.
            Intent intent = new Intent().setClassName("de.welsabex.onair.phonegap", RunningAiringsActivity.class.getName());
            assertPrimeTimeRows(primeTimeList(launch(RunningAiringsActivity.class, intent.putExtra("start", "20:15"))));
        } finally {
            TimeZone.setDefault(berlin);
        }
    }

    private static RecyclerView primeTimeList(RunningAiringsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The prime-time page is page 1, and it must be the current one.
        assertEquals(1, pager.getCurrentItem());
        return ((RunningAiringsPagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView().findViewById(R.id.list);
    }

    /** Each station of the user's line-up shows the airing running at 20:15 of the selected day and the next one. */
    private static List<DefaultBindableModel> assertPrimeTimeRows(RecyclerView list) {
        // The selected date is a threetenbp LocalDate, copied field by field into a java.time date
        // to build 20:15 in the system zone.
        org.threeten.bp.LocalDate day = OnAirApplication.getOnAirContext().getSelectedDate();
        ZonedDateTime at = LocalDate.of(day.getYear(), day.getMonthValue(), day.getDayOfMonth()).atTime(20, 15).atZone(ZoneId.systemDefault());
        List<DefaultBindableModel> rows = Rows.of(list);
        int stations = 0;
        // Each StationBindableModel row starts a block that runs to the next station row or the
        // list's end. For rows [S1, a, b, S2, c, d], i = 0 gives next = 3 and compares [a, b].
        for (int i = 0; i < rows.size(); i++) {
            if (!(rows.get(i) instanceof DefaultBindableModel.StationBindableModel)) continue;
            int next = i + 1;
            while (next < rows.size() && !(rows.get(next) instanceof DefaultBindableModel.StationBindableModel)) next++;
            long station = ((DefaultBindableModel.StationBindableModel) rows.get(i)).getStationId();
            // The expected ids are the station's first two airings, in program data order, that
            // end after 20:15, so an airing still running at 20:15 counts. The station title is
            // the assertion message.
            assertEquals(rows.get(i).getTitle(), LocalServers.programData.airings("de").stream()
                            .filter(a -> a.stationId() == station && a.end().isAfter(at)).limit(2).map(ProgramData.Airing::id).toList(),
                    Rows.airingIds(rows.subList(i + 1, next)));
            stations++;
        }
        // Exactly six stations must appear in the line-up shown.
        assertEquals(6, stations);
        return rows;
    }
}
