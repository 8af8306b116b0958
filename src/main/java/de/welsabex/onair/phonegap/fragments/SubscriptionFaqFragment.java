/*
 * Shows the subscription FAQ screen from a layout, with no interaction of its own. Each time it
 * resumes it counts a user action and records an FAQ screen view in analytics.
 */
package de.welsabex.onair.phonegap.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;

public class SubscriptionFaqFragment extends Fragment {
    public static final String TAG = "SubscriptionFaqFragment";

    public static SubscriptionFaqFragment newInstance() {
        return new SubscriptionFaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        return inflater.inflate(R.layout.fragment_subscription_faq, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnAirApplication.incUserActions();
        Context context = getContext();
        // getContext() is null while the fragment is not attached, and then the analytics call is
        // skipped.
        if (context != null) {
            AppAnalytics.instance(context).trackScreenViewSubscriptionFaq();
        }
    }
}
