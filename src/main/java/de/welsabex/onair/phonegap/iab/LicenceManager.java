/*
 * Tracks the user's purchases and derives a Free or Paid licence state from them and from
 * PaymentContext's subscription status, pushing that state to registered listeners. The purchase
 * list is stored as a JSON array string under one key in private shared preferences and is
 * reloaded in the constructor. IABWrapper feeds it through addPurchasesOnAirUser, which replaces
 * and saves the list and recomputes the state, and through addPurchasedProduct, which only
 * recomputes. The state stays NotAvailable until the first recompute.
 */
package de.welsabex.onair.phonegap.iab;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import de.welsabex.onair.phonegap.OnAirApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenceManager {

    private static final String TAG = "LicenseManager";

    private static final boolean DEBUG = false;

    @SuppressWarnings("WeakerAccess")
    public enum LicenceState {NotAvailable, Free, Paid}

    public interface LicenceChangedListener {
        void onLicenceChanged(final LicenceState newState);
    }

    /**
     * Product-id prefix: any stored purchase whose productId starts with it counts as Paid,
     * whatever the subscription status.
     */
    private final String mId;
    private final List<LicenceChangedListener> mLicenceChangedListeners = new ArrayList<>();
    private LicenceState mCurrentLicenceState = LicenceState.NotAvailable;

    //Variables for reading/writing data
    private static final String PREFERENCE = "data";
    private static final String PROP_DATA_NG = "data_ng";
    private final Context aContext;

    /**
     * loadData replaces this reference, while addPurchasesOnAirUser clears and refills it in
     * place, copying the caller's elements rather than keeping the caller's list.
     */
    private ArrayList<PurchaseInfo> aPurchased = new ArrayList<>();

    /**
     * No listener can be registered yet, so loadData's notification reaches nobody. If the stored
     * list is empty or absent it equals the initial empty list, and the state remains
     * NotAvailable.
     */
    @Inject
    public LicenceManager(final Context context, final String aId) {
        aContext = context.getApplicationContext();
        mId = aId;
        loadData();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadData() {
        // Mode 0 is Context.MODE_PRIVATE.
        String s = aContext.getSharedPreferences(PREFERENCE, 0).getString(PROP_DATA_NG, null);
        ArrayList<PurchaseInfo> data = new ArrayList<>();
        if (s != null) {
            try {
                JSONArray pArray = new JSONArray(s);
                for (int i = 0; i < pArray.length(); i++) {
                    JSONObject obj = pArray.optJSONObject(i);
                    if (obj != null) {
                        PurchaseInfo details = PurchaseInfo.fromJSONObject(obj);
                        // Entries that fail to parse are logged and dropped, and the remaining
                        // entries still load.
                        if (details != null)
                            data.add(details);
                        else {
                            Log.e(TAG, "Error loading json object from payment data!");
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON removes the stored key, so the next load starts from an empty
                // list.
                aContext.getSharedPreferences(PREFERENCE, 0).edit().remove(PROP_DATA_NG).apply();
                Log.e(TAG, e.getMessage());
                data = new ArrayList<>();
            }
        }
        // ArrayList.equals compares element by element through PurchaseInfo.equals. An unchanged
        // list skips the recompute.
        if (data.equals(aPurchased))
            return;
        else{
            //List has changed
            aPurchased = data;
        }
        updateCurrentLicenceState();
        notifyListeners();
    }

    private void saveData() {
        // An empty list removes the key rather than writing "[]", so loadData later sees null.
        if (aPurchased.isEmpty()) {
            aContext.getSharedPreferences(PREFERENCE, 0).edit().remove(PROP_DATA_NG).apply();
        } else {
            final JSONArray array = new JSONArray();
            for (final PurchaseInfo details : aPurchased) {
                JSONObject object = details.toJSONObject();
                if (object != null) {
                    array.put(object);
                } else {
                    Log.e(TAG, "Error writing payment data to json object!");
                }
            }
            if (array.length() > 0)
                aContext.getSharedPreferences(PREFERENCE, 0).edit().putString(PROP_DATA_NG, array.toString()).apply();
        }
    }


    public LicenceState getCurrentLicenceState() {
        return mCurrentLicenceState;
    }

    void updateCurrentLicenceState() {
        if (DEBUG)
            logMe("updateCurrentLicenceState(), oldState = " + mCurrentLicenceState);
        final boolean playServiceAvailable = OnAirApplication.isPlayServicesAvailable();
        if (DEBUG)
            logMe("updateCurrentLicenceState(), playServiceAvailable = " + playServiceAvailable);
        // Play services available, payment not ready: payment is false, so hasSub is true and the
        // state is Paid. Play services absent: hasSub is false, and only a prefixed purchase gives
        // Paid. Ready and pulled: Paid requires either monthly SKU to be purchased in
        // PaymentContext.
        final boolean payment = playServiceAvailable && PaymentContext.isPaymentReady() && PaymentContext.hasSubscriptionPulledOnce();
        if (DEBUG)
            logMe("updateCurrentLicenceState(), paymentReady = " + PaymentContext.isPaymentReady());
        if (DEBUG)
            logMe("updateCurrentLicenceState(), pulledOnce = " + PaymentContext.hasSubscriptionPulledOnce());
        final boolean hasSub = playServiceAvailable && (!payment || hasPaymentSubscription());
        if (DEBUG)
            logMe("updateCurrentLicenceState(), hasSub = " + hasSub);
        if (DEBUG) {
            logMe("updateCurrentLicenceState(), hasNewSub = " + hasPurchased(getSkuSubMonthly()));
            logMe("updateCurrentLicenceState(), hasOldSub = " + hasPurchased(getOldSkuSubMonthly()));
        }
        final boolean hasOldPurchase = hasOldItemPurchased();
        if (DEBUG)
            logMe("updateCurrentLicenceState(), hasOldPurchase = " + hasOldPurchase);
        mCurrentLicenceState = hasOldPurchase || hasSub ? LicenceState.Paid : LicenceState.Free;
        if (DEBUG)
            logMe("updateCurrentLicenceState(), newState = " + mCurrentLicenceState);
    }

    public boolean hasOldItemPurchased() {
        for (final PurchaseInfo purchase : aPurchased) {
            if (purchase != null && !TextUtils.isEmpty(purchase.productId)) {
                if (purchase.productId.startsWith(mId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasPaymentSubscription() {
        return hasPurchased(getSkuSubMonthly()) || hasPurchased(getOldSkuSubMonthly());
    }

    /**
     * Asks PaymentContext, not the stored list.
     */
    private boolean hasPurchased(final String sub) {
        return PaymentContext.isPurchased(sub);
    }

    public String getSkuSubMonthly() {
        return "premium_monthly.001";
    }

    public String getOldSkuSubMonthly() {
        return "premium_monthly";
    }


    /**
     * Calls run synchronously. A listener that adds or removes listeners inside onLicenceChanged
     * makes the for-each throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (final LicenceChangedListener listener : mLicenceChangedListeners) {
            listener.onLicenceChanged(mCurrentLicenceState);
        }
    }

    private static void logMe(String str) {
    }

    void addPurchasesOnAirUser(final List<PurchaseInfo> items) {
        if (DEBUG)
            logMe("addPurchasesOnAirUser, itemCount = " + items.size());
        if (DEBUG)
            logMe("addPurchasesOnAirUser, oldCount = " + aPurchased.size());
        boolean notify = false;
        // When the lists are equal nothing is saved, but the state is still recomputed because
        // PaymentContext's status is read fresh on each recompute.
        if(!(aPurchased.equals(items))) {
            if (DEBUG)
                logMe("addPurchasesOnAirUser, process");
            aPurchased.clear();
            if (!items.isEmpty()) {
                if (DEBUG)
                    logMe("addPurchasesOnAirUser, add old purchases - " + items.size());

                aPurchased.addAll(items);
            }
            saveData();
            notify = true;
        }else{
            if (DEBUG)
                logMe("addPurchasesOnAirUser, old and new data identical");
        }

        final LicenceState oldState = mCurrentLicenceState;
        updateCurrentLicenceState(); //The most up-to-date version so we can finish this stuff up.

        // Listeners are notified when the list changed or the state changed, and skipped only when
        // both are unchanged.
        if (notify || oldState != mCurrentLicenceState) {
            //Only update UI if necessary;
            notifyListeners();
        }
    }

    /**
     * info is not stored. The method only recomputes from PaymentContext and the existing list,
     * then notifies even if the state is unchanged.
     */
    void addPurchasedProduct(final PurchaseInfo info) {
        //Check if null? should never be but.
        if (info != null) {
            if (DEBUG)
                logMe("addPurchasedProduct, item = " + info.productId);
            updateCurrentLicenceState();
            notifyListeners();
        }
    }

    /**
     * A new listener immediately receives the current state, which can still be NotAvailable.
     * Duplicates are ignored.
     */
    public void addLicenceStateChangedListener(final LicenceChangedListener listener) {
        if(!mLicenceChangedListeners.contains(listener)) {
            mLicenceChangedListeners.add(listener);
            listener.onLicenceChanged(mCurrentLicenceState);
        }
    }

    public void removeLicenceStateChangedListener(final LicenceChangedListener listener){
        mLicenceChangedListeners.remove(listener);
    }
}
