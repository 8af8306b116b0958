/*
 * Checks that the station screen, opened for one station with a title, lists that station's
 * airings which have not ended yet and start before 05:00 on the next day. The airings must appear
 * in the order the program data server returns them. The toolbar must show the given title
 * followed by " Heute".
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class StationAiringsActivityTest extends AppTest {

    @Test
    public void listsTheStationsAiringsFromNowOfTheDay() {
        // As a tap on the station in the grid or in the running airings opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationAiringsActivity.class)
                .putExtra("stationid", 13L).putExtra("title", "ZDF").putExtra("ParentClassName", GridActivity.class.getName());
        StationAiringsActivity activity = launch(StationAiringsActivity.class, intent);

        // The window runs from now, cut to whole minutes, to 05:00 tomorrow in the system zone. At
        // 22:17, an airing from 21:00 to 22:30 counts, and so does one ending exactly at 22:17.
        // One starting at 05:00 tomorrow does not, because isBefore is strict.
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES), dayEnd = LocalDate.now().plusDays(1).atTime(5, 0).atZone(ZoneId.systemDefault());
        assertEquals(LocalServers.programData.airings("de").stream()
                        .filter(a -> a.stationId() == 13 && !a.end().isBefore(now) && a.start().isBefore(dayEnd)).map(ProgramData.Airing::id).toList(),
                Rows.airingIds(Rows.of(activity.findViewById(R.id.list))));
        assertEquals("ZDF Heute", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
