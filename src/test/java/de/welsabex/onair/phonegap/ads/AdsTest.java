/*
 * Checks where ads appear: the grid footer banner and an interstitial request for a free user, no
 * ads for a subscriber, two ad places in the running airings list, and an ad page in the image
 * gallery. startAs lets MainActivity settle on the expected licence state before anything else is
 * opened, and openGrid builds on it. The helpers texts and find walk a view tree, spotting an ad
 * by its "Anzeige" label or by the ad view class it holds. Consent is recorded as given before
 * each test, so the consent dialog does not come up.
 */
package de.welsabex.onair.phonegap.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.GridActivity;
import de.welsabex.onair.phonegap.activities.ImageViewerActivity;
import de.welsabex.onair.phonegap.activities.MainActivity;
import de.welsabex.onair.phonegap.activities.RunningAiringsActivity;
import de.welsabex.onair.phonegap.ads.gam.GamNativeAdView;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.iab.PaymentContext;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void answeredConsentEarlier() {
        consentGivenEarlier();
    }

    @Test
    public void freeUserGetsTheGridFooterBannerAndAnInterstitial() {
        GridActivity grid = openGrid(LicenceManager.LicenceState.Free);
        View footer = grid.findViewById(R.id.adcontainer);
        // The footer counts as filled once its text contains the "Anzeige" label. An interstitial
        // counts as requested once the last request time is above zero.
        idleUntil(() -> texts(footer).contains("Anzeige") && OnAirApplication.getLastInterstitialRequested() > 0);
    }

    @Test
    public void paidUserGetsNoAds() {
        // An owned subscription makes the start settle as Paid.
        BillingClient.addTestPurchase(app, "premium_monthly", BillingClient.ProductType.SUBS);
        GridActivity grid = openGrid(LicenceManager.LicenceState.Paid);
        // The keyword map is waited for so the absence checks below run only after the grid has
        // loaded.
        idleUntil(() -> grid.getKeywordMap() != null);
        assertEquals(View.GONE, grid.findViewById(R.id.ad_item_container).getVisibility());
        assertEquals(0, ((ViewGroup) grid.findViewById(R.id.adcontainer)).getChildCount());
        assertEquals(0, OnAirApplication.getLastInterstitialRequested());
    }

    @Test
    public void listShowsABannerAfterFourAiringsAndANativeAdAfterEightMore() {
        MainActivity main = startAs(LicenceManager.LicenceState.Free);
        main.findViewById(R.id.menuitem_now).performClick();
        RunningAiringsActivity list = launch(RunningAiringsActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView recycler = list.findViewById(R.id.list);
        // Loaded: the two ad places of the list (view types from 15 on) are in it.
        idleUntil(() -> recycler.getAdapter() != null && IntStream.range(0, recycler.getAdapter().getItemCount())
                .filter(i -> recycler.getAdapter().getItemViewType(i) >= 15).count() == 2);
        // Counts the airing rows (types 6 and 12) between ad places. Other types below 15 are
        // skipped. Four airings, an ad, eight airings and an ad give [4, 8].
        List<Integer> airingsBeforeAd = new ArrayList<>();
        int airings = 0;
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            int type = recycler.getAdapter().getItemViewType(i);
            if (type >= 15) {
                airingsBeforeAd.add(airings);
                airings = 0;
                // The row the list makes for this place, bound as the list binds it.
                RecyclerView.ViewHolder row = recycler.getAdapter().createViewHolder(recycler, type);
                recycler.getAdapter().bindViewHolder(row, i);
                idleUntil(() -> texts(row.itemView).contains("Anzeige"));
                View ad = row.itemView;
                // The first ad place must hold an AdManagerAdView banner, the second a
                // GamNativeAdView.
                assertTrue(find(ad, airingsBeforeAd.size() == 1 ? AdManagerAdView.class : GamNativeAdView.class));
            } else if (type == 6 || type == 12) {
                airings++;
            }
        }
        assertEquals(Arrays.asList(4, 8), airingsBeforeAd);
    }

    @Test
    public void galleryShowsAnAdPageAfterThreeImages() {
        MainActivity main = startAs(LicenceManager.LicenceState.Free);
        // Five images give the pager enough pages for an ad page after the third image.
        List<String> images = Collections.nCopies(5, "http://127.0.0.1:47801/image?file=missing.jpg");
        ImageViewerActivity viewer = launch(ImageViewerActivity.class, ImageViewerActivity.Companion.createIntent(images, Collections.<String, String>emptyMap(), main));
        ViewPager pager = viewer.findViewById(R.id.pager);
        RecyclerView grid = viewer.findViewById(R.id.grid_view);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // Tapping the third grid cell (position 2) opens the pager. Page index 3 follows three
        // image pages, which is where the ad page is expected.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idleUntil(() -> pager.getChildCount() > 0);
        pager.setCurrentItem(3);
        idleUntil(() -> texts(pager).contains("Anzeige"));
    }

    private MainActivity startAs(LicenceManager.LicenceState state) {
        // Left hidden: a shown ScrollView's scroll-bar fade never ends under Robolectric.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Billing has answered once, and the user has done something (the interstitial waits for it).
        idleUntil(() -> PaymentContext.hasSubscriptionPulledOnce()
                && main.getLicenceManager().getCurrentLicenceState() == state && OnAirApplication.getUserActions() >= 0);
        return main;
    }

    private GridActivity openGrid(LicenceManager.LicenceState state) {
        MainActivity main = startAs(state);
        main.findViewById(R.id.menuitem_overview).performClick();
        return Robolectric.buildActivity(GridActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * A TextView yields its own text; a ViewGroup joins its children's texts depth first, each
     * followed by a newline. Any other view yields an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return texts.toString();
    }

    /**
     * Depth-first search that returns true at the first view that is an instance of type, checking
     * the view itself first.
     */
    private static boolean find(View view, Class<?> type) {
        if (type.isInstance(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (find(((ViewGroup) view).getChildAt(i), type)) return true;
        }
        return false;
    }
}
