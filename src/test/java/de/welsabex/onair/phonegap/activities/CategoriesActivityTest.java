/*
 * Checks the categories screen. The Highlights section must come before Genres. Tapping the first
 * genre puts a fragment on the back stack that lists that genre's airings, and back pops it
 * without finishing the activity. The expected airings are computed from LocalServers' program
 * data.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class CategoriesActivityTest extends AppTest {

    @Test
    public void genreTapListsTheGenresAiringsAndBackReturns() {
        CategoriesActivity activity = launch(CategoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class));
        RecyclerView categories = activity.findViewById(R.id.list);
        List<DefaultBindableModel> rows = Rows.of(categories);
        assertTrue(Rows.indexOf(rows, "Highlights") < Rows.indexOf(rows, "Genres"));

        // The row right after the Genres header is taken as the first genre.
        String genre = rows.get(Rows.indexOf(rows, "Genres") + 1).getTitle();
        Rows.tap(categories, Rows.indexOf(rows, genre));
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        // The window runs from now, cut to the minute, up to 05:00 tomorrow. An airing starting at
        // 23:30 today is in; one starting at 05:00 tomorrow is out, and so is one that started a
        // minute ago.
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES), dayEnd = LocalDate.now().plusDays(1).atTime(5, 0).atZone(ZoneId.systemDefault());
        // Only stations of the default "de" line-up count; their JSON ids are compared with
        // String.valueOf of each airing's station id.
        List<String> lineUp = LocalServers.programData.stations("de", 0).stream().map(s -> s.get("id").getAsString()).toList();
        List<Long> airings = LocalServers.programData.airings("de").stream().filter(a -> a.genres().contains(genre)
                && lineUp.contains(String.valueOf(a.stationId())) && !a.start().isBefore(now) && a.start().isBefore(dayEnd)).map(ProgramData.Airing::id).toList();
        // Ensures that the equality check below is not between two empty lists.
        assertFalse(airings.isEmpty());
        assertEquals(airings, Rows.airingIds(Rows.of(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list))));

        // Back first pops the genre fragment, and the activity must stay open.
        activity.onBackPressed();
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(activity.isFinishing());
    }
}
