/*
 * Drives the subscription screen through its entry points: the toolbar menu item, an outside link
 * forwarded by LinkCatcherActivity, a plain intent, and the FAQ intent. It also covers what the
 * test billing client answers: a failed purchase, a subscription owned at start, a subscription
 * added while the offer is open, and an owned in-app product whose purchase is written to the
 * database under the signed-in user. Product details and licence state show up only as the looper
 * runs, so each test waits with idleUntil before acting or asserting. Signing out before each test
 * keeps one test's account out of the next.
 */
package de.welsabex.onair.phonegap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.ads.AdConfigurator;
import de.welsabex.onair.phonegap.fragments.SubscriptionFaqFragment;
import de.welsabex.onair.phonegap.iab.BillingProcessor;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.iab.PaymentContext;
import de.welsabex.onair.phonegap.iab.PurchaseInfo;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SubscriptionActivityTest extends AppTest {
    /**
     * Application of the current test, used for intents and for package manager lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // The signed-in account outlives the test's Application.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void menuItemOpensTheSubscriptionOffer() {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // performIdentifierAction returns true only when the menu has an item with that id and
        // handles it. The start it causes is only recorded by the shadow, so the test launches the
        // next activity itself.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_subscription, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionActivity screen = launch(SubscriptionActivity.class, next);
        // With no purchase, the offer container appears once billing has answered, and the paid
        // container stays hidden.
        idleUntil(() -> screen.findViewById(R.id.container_sub).isShown());
        assertFalse(screen.findViewById(R.id.container_paid).isShown());
    }

    @Test
    public void subscriptionLinkOpensTheScreenWithTheLinkExtras() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pit://subscription?campaign=mail"));
        // Resolves the activity the manifest registers for this link, as the system would, and
        // takes the first match.
        String handler = app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name;
        assertEquals(LinkCatcherActivity.class.getName(), handler);
        LinkCatcherActivity catcher = launch(LinkCatcherActivity.class, link.setClassName(app, handler));
        // The catcher finishes itself at once and forwards to the subscription screen, marking the
        // intent fromExtern and passing the whole link string along.
        assertTrue(catcher.isFinishing());
        Intent next = shadowOf(catcher).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromExtern", false));
        assertEquals("pit://subscription?campaign=mail", next.getStringExtra("url_extern_data"));
        SubscriptionActivity screen = launch(SubscriptionActivity.class, next);
        idleUntil(() -> screen.findViewById(R.id.container_sub).isShown());
    }

    @Test
    public void purchaseOnTheUnpaidBillingEndsAsFailedAndTheUserStaysFree() {
        SubscriptionActivity screen = launch(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        // Buying is tried only after the monthly product's details are loaded and the licence
        // state has settled as Free.
        idleUntil(() -> PaymentContext.getDetailForSku(screen.getLicenceManager().getSkuSubMonthly()) != null
                && screen.getLicenceManager().getCurrentLicenceState() == LicenceManager.LicenceState.Free);
        assertTrue(AdConfigurator.canShowAds());
        List<Integer> errors = new ArrayList<>();
        // Only the error callback is recorded; the adapter class below gives the other callbacks
        // empty bodies.
        screen.getIabWrapper().addBillingListener(new BillingListenerAdapter() {
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                errors.add(errorCode);
            }
        });
        // No test purchase was added, so this click must end in exactly one error callback with
        // code ERROR.
        screen.findViewById(R.id.btn_buy).performClick();
        idleUntil(() -> !errors.isEmpty());
        assertEquals(List.of(BillingClient.BillingResponseCode.ERROR), errors);
        assertEquals(LicenceManager.LicenceState.Free, screen.getLicenceManager().getCurrentLicenceState());
        assertTrue(screen.findViewById(R.id.container_sub).isShown());
    }

    @Test
    public void ownedSubscriptionMakesTheUserPaid() {
        // Added before launch, so the screen's first purchase query already reports the
        // subscription.
        BillingClient.addTestPurchase(app, PaymentContext.SUBSCRIPTION_MONTHLY_001, BillingClient.ProductType.SUBS);
        SubscriptionActivity screen = launch(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        View paid = screen.findViewById(R.id.container_paid);
        // hasSubscriptionPulledOnce keeps the state from being read before the first purchase
        // query has returned.
        idleUntil(() -> paid.isShown() && PaymentContext.hasSubscriptionPulledOnce());
        assertFalse(screen.findViewById(R.id.container_sub).isShown());
        assertEquals(LicenceManager.LicenceState.Paid, screen.getLicenceManager().getCurrentLicenceState());
        assertFalse(AdConfigurator.canShowAds());
        // The paid state also reaches other screens: the date list then holds 14 entries.
        DateSelectActivity dates = launch(DateSelectActivity.class, new Intent(app, DateSelectActivity.class));
        assertEquals(14, ((RecyclerView) dates.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void subscriptionBoughtElsewhereTurnsTheOpenScreenPaidWhenPlayReportsItOwned() {
        SubscriptionActivity screen = launch(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        idleUntil(() -> PaymentContext.getDetailForSku(PaymentContext.SUBSCRIPTION_MONTHLY_001) != null
                && screen.getLicenceManager().getCurrentLicenceState() == LicenceManager.LicenceState.Free);
        // Added after the screen has settled as Free, so the switch to Paid comes only after the
        // buy click.
        BillingClient.addTestPurchase(app, PaymentContext.SUBSCRIPTION_MONTHLY_001, BillingClient.ProductType.SUBS);
        screen.findViewById(R.id.btn_buy).performClick();
        idleUntil(() -> screen.findViewById(R.id.container_paid).isShown());
        assertEquals(LicenceManager.LicenceState.Paid, screen.getLicenceManager().getCurrentLicenceState());
    }

    @Test
    public void faqOpensOnTopOfTheOffer() {
        // The two true arguments give an intent with FLAG_ACTIVITY_NEW_TASK set. The screen
        // launched from it starts with the FAQ fragment shown in container.
        Intent intent = SubscriptionActivity.createIntent(app, true, true);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SubscriptionActivity screen = launch(SubscriptionActivity.class, intent);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(SubscriptionFaqFragment.TAG));
        assertTrue(screen.findViewById(R.id.container).isShown());
        screen.onBackPressed();
        // After back, container_sub may not be in the hierarchy at first, hence the null check
        // inside the wait.
        idleUntil(() -> screen.findViewById(R.id.container_sub) != null && screen.findViewById(R.id.container_sub).isShown());
    }

    @Test
    public void adFreeProductPurchaseIsSavedToTheAccount() throws Exception {
        BillingClient.addTestPurchase(app, PaymentContext.IN_APP_PURCHASE, BillingClient.ProductType.INAPP);
        SubscriptionActivity screen = launch(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        // Waits for the owned purchase, its product details and a current user, since the storage
        // path needs the user id.
        idleUntil(() -> !PaymentContext.getPurchasesInApp().isEmpty() && PaymentContext.getDetailForSku(PaymentContext.IN_APP_PURCHASE) != null
                && screen.getUserManager().getCurrentUser() != null);
        // The billing layer reports the finished purchase of the product the account owns.
        PurchaseInfo info = new PurchaseInfo(PaymentContext.IN_APP_PURCHASE);
        // The owned purchase's token is copied into the info so the stored receipt can be compared
        // with it.
        info.purchaseToken = PaymentContext.getPurchasesInApp().get(0).getPurchaseToken();
        screen.getIabWrapper().onProductPurchased(info.productId, info);
        String path = "users/" + screen.getUserManager().getCurrentUser().getUserId() + "/purchases";
        // The database write lands later; until then the value at the path is null.
        idleUntil(() -> stored(path) != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> purchase = (Map<String, Object>) ((Map<String, Object>) stored(path)).values().iterator().next();
        assertEquals(PaymentContext.IN_APP_PURCHASE, purchase.get("iapId"));
        // Read through Number so the comparison holds whether the price comes back as an integer
        // or a floating-point type, within 0.001.
        assertEquals(4.99, ((Number) purchase.get("price")).doubleValue(), 0.001);
        assertEquals(info.purchaseToken, purchase.get("receipt"));
    }

    private static Object stored(String path) {
        // Reads the result of the get task directly; callers poll it inside idleUntil until a
        // value is there.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue();
    }

    /**
     * Empty bodies for the BillingListener callbacks a test does not use, so an anonymous subclass
     * overrides only onBillingError.
     */
    private abstract static class BillingListenerAdapter implements BillingProcessor.BillingListener {
        @Override
        public void onProductPurchased(String productId, PurchaseInfo info) {
        }

        @Override
        public void onPurchasesUpdated() {
        }

        @Override
        public void onBillingInitialized() {
        }
    }
}
