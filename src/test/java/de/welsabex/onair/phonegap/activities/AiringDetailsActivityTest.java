/*
 * Walks through the airing details screen for the "Kommissarin Berg" airing on station 12. It
 * checks the list rows and the single other run of the same title. It checks the intents for
 * sharing, the images and IMDb. It ends by opening the other run in a fragment on the back stack.
 * Rows reads and taps the list's models, and shadowOf records each started activity.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class AiringDetailsActivityTest extends AppTest {

    @Test
    public void detailsShowTheAiringAndShareLinksImagesAndOtherRuns() {
        // Station 12 and the title pick out the airing whose episode, actor and images the later
        // assertions expect.
        ProgramData.Airing airing = LocalServers.programData.airings("de").stream()
                .filter(a -> a.stationId() == 12 && a.title().equals("Kommissarin Berg")).findFirst().get();
        AiringDetailsActivity activity = launch(AiringDetailsActivity.class,
                AiringDetailsActivity.createIntent(12, airing.id(), airing.title(), RuntimeEnvironment.getApplication()));
        RecyclerView list = activity.findViewById(R.id.list);
        List<DefaultBindableModel> rows = Rows.of(list);
        for (String text : new String[]{airing.data().get("description").getAsString(), "Staffel 2, Folge 7: Tödlicher Nebel", "Anna Keller", "IMDb"}) {
            assertTrue(text, Rows.indexOf(rows, text) >= 0);
        }
        // The other-runs section must list exactly one airing: the first with the same title and a
        // different id.
        ProgramData.Airing otherRun = LocalServers.programData.airings("de").stream()
                .filter(a -> a.id() != airing.id() && a.title().equals(airing.title())).findFirst().get();
        assertEquals(List.of(otherRun.id()), Rows.airingIds(rows));

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must begin with the title and episode and end with the 20:15 start and
        // the station name; the regex's .* skips whatever lies between.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches("Kommissarin Berg - Tödlicher Nebel .*20:15 Das Erste"));
        activity.findViewById(R.id.backdrop).performClick();
        // Tapping the backdrop opens the image viewer with the image names joined by semicolons,
        // the form ImageViewerActivityTest also passes.
        assertEquals("kommissarin_berg.jpg;kommissarin_berg_2.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("images"));
        Rows.tap(list, Rows.indexOf(rows, "IMDb"));
        // The title is URL-encoded, with the space becoming %20.
        assertEquals("http://m.imdb.com/find?q=Kommissarin%20Berg", shadowOf(activity).getNextStartedActivity().getDataString());

        // Taps the first airing row. Waiting for one back stack entry ensures the new fragment is
        // in the container before its list is read.
        Rows.tap(list, rows.indexOf(rows.stream().filter(r -> r instanceof DefaultBindableModel.AiringBindableModel).findFirst().get()));
        idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        RecyclerView otherList = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list);
        assertTrue(Rows.indexOf(Rows.of(otherList), "ORF 1 20:15 - 21:45") >= 0);
    }
}
