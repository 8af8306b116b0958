/*
 * Tests the image viewer. Two semicolon-separated image names must give two grid cells, and
 * tapping the second shows the full-screen pager at the matching item. Back twice first returns to
 * the grid and then finishes the activity.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.adapters.FullScreenImageAdapter;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageViewerActivityTest extends AppTest {

    @Test
    public void gridTapShowsTheImageFullScreenAndBackReturnsToTheGrid() {
        // As the details screen opens it for its images.
        ImageViewerActivity activity = launch(ImageViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("images", "kommissarin_berg.jpg;kommissarin_berg_2.jpg").putExtra("keywords", new String[]{"m_view", "Details"}));
        RecyclerView grid = activity.findViewById(R.id.grid_view);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, Rows.of(grid).size());

        Rows.tap(grid, 1);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The pager's page is looked up from the tapped model through the adapter, not assumed to
        // equal the grid position.
        assertEquals(((FullScreenImageAdapter) pager.getAdapter()).getIndexOfItem(Rows.of(grid).get(1)), pager.getCurrentItem());
        // The first back only returns to the grid; the second one finishes.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
