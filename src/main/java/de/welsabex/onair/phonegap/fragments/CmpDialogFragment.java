/*
 * A consent dialog whose buttons each log a "cmp" event through CMPWrapper and then run their
 * action. show creates it non-cancelable, passes the close-button flag as an argument and adds it
 * under TAG; hasInstance and closeInstance find it by that tag. onStart tells CMPWrapper each time
 * the dialog becomes visible.
 */
package de.welsabex.onair.phonegap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.cmp.CMPWrapper;

/**
 * The app's own consent dialog: accept all, reject all, the consent settings of the SDK, the
 * ad-free subscription and the privacy page.
 */
public class CmpDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "CmpDialogFragment";
    private static final String ARG_SHOW_CLOSE_BUTTON = "showCloseButton";

    public static boolean hasInstance(FragmentManager fm) {
        return fm.findFragmentByTag(TAG) != null;
    }

    public static void show(FragmentManager fm, boolean showCloseButton) {
        CmpDialogFragment fragment = new CmpDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_CLOSE_BUTTON, showCloseButton);
        fragment.setArguments(args);
        // Back presses and taps outside do not dismiss the dialog, so it closes only through a
        // button.
        fragment.setCancelable(false);
        fragment.show(fm, TAG);
    }

    public static void closeInstance(FragmentManager fm) {
        CmpDialogFragment fragment = (CmpDialogFragment) fm.findFragmentByTag(TAG);
        if (fragment != null) {
            // dismissAllowingStateLoss also works after the host has saved its state, where
            // dismiss would throw.
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cmp_dialog, container, false);
        onClick(view, R.id.btn_accept_all, "accept_all", () -> {
            CMPWrapper.onUserAcceptAllClicked();
            dismiss();
        });
        onClick(view, R.id.btn_reject_all, "reject_all", () -> {
            CMPWrapper.onUserRejectAllClicked();
            dismiss();
        });
        // Settings does not dismiss, so the dialog is still there when the SDK's consent screen
        // closes.
        onClick(view, R.id.btn_settings, "settings", () -> CMPWrapper.showConsentToolSdk(requireActivity(), true));
        onClick(view, R.id.btn_subscription, "subscription", () -> {
            dismiss();
            CMPWrapper.onUserShowSubscriptionClicked();
        });
        // The FAQ and privacy actions also leave the dialog open.
        onClick(view, R.id.btn_subscription_faq, "subscription_faq", CMPWrapper::onUserShowSubscriptionFaqClicked);
        onClick(view, R.id.btn_privacy, "privacy", CMPWrapper::onUserShowPrivacyClicked);
        View close = view.findViewById(R.id.btn_close);
        // The arguments are set only in show; a fragment created another way has none, and
        // requireArguments throws.
        close.setVisibility(requireArguments().getBoolean(ARG_SHOW_CLOSE_BUTTON) ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; a GONE view receives no clicks.
        onClick(view, R.id.btn_close, "close", this::dismiss);
        return view;
    }

    private void onClick(View view, int id, String action, Runnable runnable) {
        view.findViewById(id).setOnClickListener(v -> {
            // The event is tracked before the action runs, so it is logged even when the action
            // dismisses the dialog.
            CMPWrapper.cmpOnTrackEvent("cmp", action, "CMPDialog");
            runnable.run();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, including when the app comes back to the front while the
        // dialog is open.
        CMPWrapper.onCmpShown();
    }
}
