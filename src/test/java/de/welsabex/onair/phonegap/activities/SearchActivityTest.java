/*
 * Tests search from the categories toolbar and from a direct search intent. A blank submitted
 * query starts nothing, and typing "komm" yields one suggestion. Submitting "Kommissarin" starts
 * an ACTION_SEARCH intent naming the host class, and the search screen lists the ids that
 * airingsFromNowOn computes, in the same order. The second test checks that a query holding # and
 * & finds its title.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class SearchActivityTest extends AppTest {

    @Test
    public void searchBoxSuggestsAndSearchesTheGuide() {
        CategoriesActivity host = launch(CategoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class));
        SearchView box = (SearchView) ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Two spaces are submitted, and no activity may start.
        box.setQuery("  ", true);
        assertNull(shadowOf(host).getNextStartedActivity());
        box.setQuery("komm", false);
        // Suggestions arrive later, so the test waits for the adapter's cursor.
        idleUntil(() -> box.getSuggestionsAdapter().getCursor() != null);
        Cursor suggestions = box.getSuggestionsAdapter().getCursor();
        suggestions.moveToFirst();
        // The lowercase query must match the capitalised title in exactly one suggestion.
        assertEquals(1, suggestions.getCount());
        assertEquals("Kommissarin Berg", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        box.setQuery("Kommissarin", true);
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // The intent names the class of the screen the search came from.
        assertEquals(CategoriesActivity.class.getName(), search.getStringExtra("ParentClassName"));
        SearchActivity activity = launch(SearchActivity.class, search);
        RecyclerView list = activity.findViewById(R.id.list);
        List<Long> found = airingsFromNowOn("Kommissarin");
        assertEquals(found, Rows.airingIds(Rows.of(list)));
        Rows.tap(list, 0);
        // Tapping the first row opens the first expected airing through its id extra.
        assertEquals((long) found.get(0), shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void aQueryWithHashAndAmpersandFindsItsTitle() {
        // # and & have special meanings in URLs, and the list must still equal the exact-title
        // matches.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Comedy & Co #2");
        RecyclerView list = launch(SearchActivity.class, search.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)).findViewById(R.id.list);
        List<Long> found = airingsFromNowOn("Comedy & Co #2");
        // Ensures the data holds this title, so the equality below is not between two empty lists.
        assertFalse(found.isEmpty());
        assertEquals(found, Rows.airingIds(Rows.of(list)));
    }

    /** Ids of the German airings whose title holds the text, from today's midnight and not yet over: what a search lists. */
    private static List<Long> airingsFromNowOn(String title) {
        // An airing is kept if it starts no earlier than today's midnight and ends after now. At
        // 20:00 an airing from 19:00 to 21:00 is kept, but one that ended at 19:59 is not. The
        // title match uses case-sensitive contains.
        ZonedDateTime now = ZonedDateTime.now(), today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
        return LocalServers.programData.airings("de").stream().filter(a -> a.title().contains(title)
                && !a.start().isBefore(today) && a.end().isAfter(now)).map(ProgramData.Airing::id).toList();
    }
}
