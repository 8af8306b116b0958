/*
 * Shows either a purchase panel or a paid-subscriber panel, chosen by the current state from the
 * injected LicenceManager. The fragment listens for licence changes only between onResume and
 * onPause. Each change calls refresh, which toggles the two containers and wires the buy,
 * more-info and contact buttons. The first two delegate to SubscriptionActivity; contact passes
 * the contact mail string to IntentUtils.
 */
package de.welsabex.onair.phonegap.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.SubscriptionActivity;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.helpers.IntentUtils;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Inject;

public class SubscriptionFragment extends Fragment implements LicenceManager.LicenceChangedListener {
    /**
     * The injected fields are set by the inject call in onCreateView, so they are null until then;
     * onResume relies on that call having run.
     */
    @Inject
    OnAirContext mOnAirContext;
    @Inject
    LicenceManager mLicenceManager;
    @Inject
    TextFormatHelper mTextFormatHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnAirApplication.incUserActions();
        Context context = getContext();
        if (context != null) {
            AppAnalytics.instance(context).trackScreenViewSubscription();
        }
        mLicenceManager.addLicenceStateChangedListener(this);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, mirroring onResume, so a paused screen gets no refresh
        // calls.
        mLicenceManager.removeLicenceStateChangedListener(this);
        super.onPause();
    }

    private void onPurchaseMonthlyClicked() {
        FragmentActivity activity = getActivity();
        // instanceof is false for null, so the click does nothing when the fragment is detached or
        // hosted by another activity.
        if (activity instanceof SubscriptionActivity) {
            ((SubscriptionActivity) activity).onPurchaseMonthlyClicked();
        }
    }

    private void refresh() {
        View view = getView();
        // Without a view there is nothing to update, which happens before onCreateView or after
        // the view is destroyed.
        if (view == null) {
            return;
        }
        LicenceManager.LicenceState state = mLicenceManager.getCurrentLicenceState();
        // Only the Paid state counts as paid; every other state shows the purchase panel.
        boolean isPaid = state == LicenceManager.LicenceState.Paid;

        {
            View container_sub = view.findViewById(R.id.container_sub);
            if (container_sub != null) {
                container_sub.setVisibility(isPaid ? View.GONE : View.VISIBLE);
            }
            View btn_buy = view.findViewById(R.id.btn_buy);
            if (btn_buy != null) {
                // setOnClickListener replaces any earlier listener, so repeated refreshes do not
                // stack handlers.
                btn_buy.setOnClickListener(v -> onPurchaseMonthlyClicked());
            }
        }

        {

            View container_paid = view.findViewById(R.id.container_paid);
            if (container_paid != null) {
                // When both containers exist, exactly one of container_sub and container_paid is
                // visible.
                container_paid.setVisibility(isPaid ? View.VISIBLE : View.GONE);
            }
            View btn_more_info = view.findViewById(R.id.btn_more_info);
            if (btn_more_info != null) {
                btn_more_info.setOnClickListener(v -> onShowMoreInfo());
            }
            View btn_contact = view.findViewById(R.id.btn_contact);
            if (btn_contact != null) {
                btn_contact.setOnClickListener(v -> onShowContact());
            }
        }
    }

    @Override
    public void onLicenceChanged(LicenceManager.LicenceState newState) {
        refresh();
    }

    private void onShowMoreInfo() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SubscriptionActivity) {
            ((SubscriptionActivity) activity).showSubscriptionFaq();
        }
    }

    private void onShowContact() {
        // getString would throw while detached, so the method returns before reaching it.
        if (getContext() == null) {
            return;
        }
        IntentUtils.onMailToClicked(getContext(), getString(R.string.uri_email_contact));
    }
}
