/*
 * Checks that the launcher intent opens MainActivity and that its first highlight tile gets a
 * title matching some German airing in the program data.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.LocalServers;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsHighlightsFromTheProgrammeGuide() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = launch(MainActivity.class, launch);

        View highlight = activity.findViewById(R.id.highlight1);
        // The title view is checked for null and its text for content, since the tile is filled
        // once data arrives.
        idleUntil(() -> highlight.findViewById(R.id.title) != null
                && ((TextView) highlight.findViewById(R.id.title)).getText().length() > 0);
        String title = ((TextView) highlight.findViewById(R.id.title)).getText().toString();
        assertTrue(title, LocalServers.programData.airings("de").stream().anyMatch(a -> a.title().equals(title)));
    }
}
