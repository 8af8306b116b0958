/*
 * Shows one airing's details in an activity hosting an AiringDetailsFragment. handleIntent reads
 * the station and program ids on first creation and on each new intent, whether from a
 * createIntent intent or an OPEN_DETAILS link. It closes the activity when the ids are missing or
 * when the starting screen shows details in a second pane. The fragment calls back through the
 * listener methods to set the header backdrop, open other runs, web links and images, and supply
 * the share intent that the share button starts.
 */
package de.welsabex.onair.phonegap.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment;
import de.welsabex.onair.phonegap.helpers.IntentUtils;
import de.welsabex.onair.phonegap.viewholders.AiringBackdrop;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.List;

public class AiringDetailsActivity extends OnAirActivity implements AiringDetailsFragment.OnDetailItemSelectedListener, AiringDetailsFragment.OnSetShareContentListener {

    private static final String KEY_PROGRAMID = "id";
    private static final String KEY_STATIONID = "stationid";
    private static final String KEY_TITLE = "title";

    private AiringDetailsFragment mFragment = null;
    private AiringBackdrop mAiringBackdrop = null;
    private Intent shareIntent;

    /**
     * Records the caller's class name under ParentClassName so handleIntent can tell which screen
     * started the details.
     */
    public static Intent createIntent(long stationID, long programID, String stationname, Context context) {
        Intent intent = new Intent(context, AiringDetailsActivity.class);
        intent.putExtra(KEY_PROGRAMID, programID);
        intent.putExtra(KEY_STATIONID, stationID);
        intent.putExtra(KEY_TITLE, stationname);
        intent.putExtra("ParentClassName", context.getClass().getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);

        // Create transparent status bar for Airing Details
        if (findViewById(R.id.backdrop) != null) {
            Window window = getWindow();
            // Only layouts with a backdrop view get a transparent status bar drawn by the window,
            // with an AiringBackdrop bound to the app bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

            mAiringBackdrop = new AiringBackdrop(this, findViewById(R.id.appbar));
        }
        findViewById(R.id.btnShare).setOnClickListener(v -> {
            // The share button does nothing until the fragment has supplied content through
            // onSetShareContent.
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        // On recreation the fragment manager restores the existing fragment, so the intent is not
        // handled again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        setResult(RESULT_OK);
    }

    private void handleIntent(Intent intent) {
        // Finish when the parent activity shows the details in its own pane
        String parentClass = intent.getStringExtra("ParentClassName");

        if (!TextUtils.isEmpty(parentClass)) {
            // Started from GridActivity while the grid has two panes: finish.
            if (parentClass.equals(GridActivity.class.getName()))  {
                if (getResources().getBoolean(R.bool.grid_has_two_panes))
                {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
            // Started from any other activity while the airings list has two panes: finish.
            else {
                if (getResources().getBoolean(R.bool.airingsList_has_two_panes)) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
        }

        // When opened with the OPEN_DETAILS action, the ids come as strings in the extras bundle.
        Bundle extras = intent.getExtras();
        // The action is read from getIntent(), which onNewIntent updates with setIntent before
        // calling handleIntent.
        boolean isFromLink = extras != null && "OPEN_DETAILS".equals(getIntent().getAction());
        // Link ids arrive as strings and are parsed, so a non-numeric value makes Long.parseLong
        // throw. Missing values default to 0.
        long programId = isFromLink && extras.containsKey("programId")
                                ? Long.parseLong(extras.getString("programId"))
                                : intent.getLongExtra(KEY_PROGRAMID, 0);
        long stationId = isFromLink && extras.containsKey("stationIdentifier")
                                ? Long.parseLong(extras.getString("stationIdentifier"))
                                : intent.getLongExtra(KEY_STATIONID, 0);
        // Link intents carry no title, so an empty one is passed on.
        String title = isFromLink ? "" : intent.getStringExtra(KEY_TITLE);

        // Both ids must be positive; e.g. a missing station id reads as 0 and the activity just
        // finishes.
        if (stationId > 0 && programId > 0) {
            mFragment = AiringDetailsFragment.createAiringDetailsFragment(stationId, programId, title);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAiringBackdrop != null) {
            mAiringBackdrop.destroy();
        }
    }

    @Override
    public boolean setDetailBackdrop(DefaultBindableModel.AiringHeaderBindableModel headerModel) {
        // With a backdrop, the header model is bound to it and true is returned. Otherwise only
        // the title view is set, preferring the genre over the title, and false is returned.
        if (mAiringBackdrop != null) {
            mAiringBackdrop.setModel(headerModel);
            return true;
        }
        TextView title;
        if ((title = findViewById(R.id.title)) != null) {
            title.setText(TextUtils.isEmpty(headerModel.getGenre()) ? headerModel.getTitle() : headerModel.getGenre());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when there is no fragment or the fragment
        // returns true.
        if (mFragment == null || mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onOtherRunSelected(long stationID, long programID, String stationname) {
        mFragment = AiringDetailsFragment.createAiringDetailsFragment(stationID, programID, stationname);
        // Other runs go on the back stack, so back returns to the previous airing.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).addToBackStack("").commit();
    }

    @Override
    public void onWebLinkClicked(Uri webLink) {
        IntentUtils.openUrlExternal(this, webLink.toString());
    }

    @Override
    public void onImageClicked(List<String> imageLinks) {
        // A null or empty link list opens nothing.
        if (imageLinks == null || imageLinks.isEmpty()) {
            return;
        }
        startActivity(ImageViewerActivity.Companion.createIntent(imageLinks, getKeywordMap(), this));
    }

    @Override
    public void onSetShareContent(String shareContent, String shareSubject) {
        // Each report from the fragment replaces any earlier share intent.
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.setType("text/plain");
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // Up navigation uses the same fragment check as back; returning null opens no parent
        // activity.
        if (mFragment != null && !mFragment.onBackPressed()) {
            return null;
        }
        return super.getSupportParentActivityIntent();
    }
}
