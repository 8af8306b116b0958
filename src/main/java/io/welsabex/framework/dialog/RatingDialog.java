/*
 * Dialog fragment that asks for an app rating. Its five string resources (title, message, rate,
 * later, no) are passed as an int array argument so they survive recreation. Rate and no mark the
 * prompt done in RatingService, and rate also opens the store page; later and cancelling reset the
 * count. The Builder shows it under a fixed tag, which keeps a second copy from being added.
 */
package io.welsabex.framework.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Asks for a rating: "rate" opens the app's store page, "no" declines for good, "later" (or back)
 * asks again later. Each answer is recorded for RatingService.
 */
public class RatingDialog extends DialogFragment {
    public static final String TAG = "welsabex_rating_dialog";

    private static final String ARG_TEXTS = "texts";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indices follow the Builder's array: 0 title, 1 message, 2 rate, 3 later, 4 no.
        int[] texts = requireArguments().getIntArray(ARG_TEXTS);
        // Captured up front so the button callbacks record through the application context without
        // calling requireContext later.
        final Context appContext = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], (dialog, which) -> {
                    RatingService.recordDone(appContext);
                    openStorePage();
                })
                .setNeutralButton(texts[3], (dialog, which) -> RatingService.recordLater(appContext))
                .setNegativeButton(texts[4], (dialog, which) -> RatingService.recordDone(appContext))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with back, counts as later.
        RatingService.recordLater(requireContext());
    }

    private void openStorePage() {
        // The market scheme with this app's package name targets its store listing; whether it
        // opens depends on an installed handler.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on this device: the rating is recorded all the same.
        }
    }

    public static class Builder {
        private final int[] mTexts;

        public Builder(@StringRes int title, @StringRes int message, @StringRes int rate, @StringRes int later, @StringRes int no) {
            mTexts = new int[]{title, message, rate, later, no};
        }

        /**
         * Shows the dialog unless it is already shown or the activity's state is already saved.
         */
        public void preloadAndShow(FragmentActivity activity) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // Showing after the state is saved would make show throw, and a fragment with this tag
            // means the dialog is already up.
            if (manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) {
                return;
            }
            Bundle args = new Bundle();
            args.putIntArray(ARG_TEXTS, mTexts);
            RatingDialog dialog = new RatingDialog();
            dialog.setArguments(args);
            dialog.show(manager, TAG);
        }
    }
}
