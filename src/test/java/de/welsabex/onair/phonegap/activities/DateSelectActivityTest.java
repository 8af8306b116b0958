/*
 * Tests the date picker. It must show seven days, and tapping the second row picks tomorrow and
 * finishes the screen. A row tagged with yesterday must leave that choice unchanged. The
 * running-airings screen then lists station 12's airing for tomorrow at 20:15 first. The chosen
 * day is read back from OnAirApplication's context.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.adapters.RunningAiringsPagerAdapter;
import de.welsabex.onair.phonegap.fragments.DateSelectFragment;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

import stubs.servers.LocalServers;

public class DateSelectActivityTest extends AppTest {

    @Test
    public void chosenDayDrivesTheListsAndAPastDayIsIgnored() {
        DateSelectActivity activity = launch(DateSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), DateSelectActivity.class));
        RecyclerView days = activity.findViewById(R.id.list);
        assertEquals(7, Rows.of(days).size());
        // Row 1 is expected to be tomorrow, as the assertion below checks.
        Rows.tap(days, 1);
        assertTrue(activity.isFinishing());
        // The selected date is a threetenbp LocalDate, unlike the java.time dates used for the
        // airings.
        assertEquals(LocalDate.now().plusDays(1), OnAirApplication.getOnAirContext().getSelectedDate());
        // A row left from yesterday, on a list kept open past midnight.
        ((DateSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .onItemClick(new DefaultBindableModel.Builder(0).tag(LocalDate.now().minusDays(1)).asDefaultModel());
        assertEquals(LocalDate.now().plusDays(1), OnAirApplication.getOnAirContext().getSelectedDate());

        // The "20:15" start extra opens the prime-time page, whose list is read from pager page 1.
        RunningAiringsActivity airings = launch(RunningAiringsActivity.class, new Intent(activity, RunningAiringsActivity.class).putExtra("start", "20:15"));
        // Tomorrow at 20:15 in the system zone, matching the day chosen above.
        ZonedDateTime tomorrow = java.time.LocalDate.now().plusDays(1).atTime(20, 15).atZone(ZoneId.systemDefault());
        RecyclerView list = ((RunningAiringsPagerAdapter) ((ViewPager) airings.findViewById(R.id.pager)).getAdapter())
                .getRegisteredFragment(1).getView().findViewById(R.id.list);
        // The first listed airing must be the one station 12 runs at that moment.
        assertEquals(LocalServers.programData.airings("de").stream().filter(a -> a.stationId() == 12 && a.runsAt(tomorrow)).findFirst().get().id(),
                (long) Rows.airingIds(Rows.of(list)).get(0));
    }
}
