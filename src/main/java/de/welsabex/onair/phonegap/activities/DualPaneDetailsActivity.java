/*
 * Keeps track of one selected airing (station id, airing id, title), where an airing id of 0 means
 * nothing is selected. In a layout with a details container the airing is shown in an embedded
 * AiringDetailsFragment; otherwise it opens AiringDetailsActivity for a result. setContentView
 * decides the mode and reads the current selection to show or hide the pane. The selection
 * survives recreation through the saved-state bundle, and back and up navigation first let the
 * details fragment consume the event.
 */
package de.welsabex.onair.phonegap.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment;
import de.welsabex.onair.phonegap.helpers.IntentUtils;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.List;

/**
 * Activity with a dual pane, displaying a details fragment next to the overview fragment.
 */
public abstract class DualPaneDetailsActivity extends OnAirActivity implements AiringDetailsFragment.OnDetailItemSelectedListener, AiringDetailsFragment.OnSetShareContentListener
{
  /**
   * Lets onActivityResult recognise a return from AiringDetailsActivity.
   */
  private static final int SHOW_AIRING_DETAILS_ACTIVITY_REQUEST_CODE = 1337;

  /**
   * Whether the current view is a dual pane view or not.
   */
  protected boolean mIsDualPane = false;
  /**
   * reference to the details fragment displaying details of selected airing.
   */
  protected AiringDetailsFragment mDetailsFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null)
    {
      // On first start the selection comes from intent extras, with ids defaulting to 0 and the
      // title to null. setContentView later reads the stored id to set the pane's visibility.
      setSelectedAiring(getIntent().getLongExtra("selectedAiring_stationid", 0), getIntent().getLongExtra("selectedAiring_id", 0), getIntent().getStringExtra("selectedAiring_title"));
    }
    else
    {
      setSelectedAiring(savedInstanceState.getLong("stationid", 0), savedInstanceState.getLong("id", 0), savedInstanceState.getString("title", ""));
    }
  }

  /**
   * Stores the selection first, so that onResume and onSaveInstanceState see it in either mode.
   */
  protected void showAiringDetails(long selectedAiringStationId, long selectedAiringId, String selectedAiringTitle)
  {
    setSelectedAiring(selectedAiringStationId, selectedAiringId, selectedAiringTitle);

    if (mIsDualPane)
    {
      mDetailsFragment.showDetails(selectedAiringStationId, selectedAiringId, selectedAiringTitle);
    }
    else
    {
      startActivityForResult(AiringDetailsActivity.createIntent(selectedAiringStationId, selectedAiringId, selectedAiringTitle, this), SHOW_AIRING_DETAILS_ACTIVITY_REQUEST_CODE);
    }
  }

  private String mMasterTitle;

  @Override
  public void setMasterTitle(String masterTitle, boolean forcedUpdate)
  {
    // The title is always kept but shown only when no airing is selected, so a detail title is not
    // overwritten. setSelectedAiring shows it again once the selection is cleared.
    mMasterTitle = masterTitle;
    if (_selectedAiringId == 0)
    {
      super.setMasterTitle(masterTitle, forcedUpdate);
    }
  }

  @Override
  public boolean setDetailBackdrop(DefaultBindableModel.AiringHeaderBindableModel headerModel)
  {
    if (getSupportActionBar() != null)
    {
      // Uses the genre when it is non-empty and falls back to the title otherwise; for example, an
      // empty genre with the title "News" shows "News".
      getSupportActionBar().setTitle(TextUtils.isEmpty(headerModel.getGenre()) ? headerModel.getTitle() : headerModel.getGenre());
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful return from the details screen clears the selection.
    if (requestCode == SHOW_AIRING_DETAILS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK)
    {
      setSelectedAiring(0, 0, "");
    }
  }
  /**
   * reference to the id of the selected airing.
   */
  protected long _selectedAiringId;
  /**
   * reference to the id of the station of the selected airing.
   */
  protected long _selectedAiringStationId;
  /**
   * reference to the title of the selected airing.
   */
  protected String _selectedAiringTitle;

  /**
   * Set the current selected airing. Checks if currently the details fragment should be hidden or shown.
   *
   * @param stationId  The stationId of the current selected airing.
   * @param airingId   The id of the current selected airing.
   * @param airingTitle The title of the current selected airing.
   */
  @SuppressWarnings("SameParameterValue")
  protected void setSelectedAiring(final long stationId, final long airingId, String airingTitle)
  {
    // Any airing id above 0 counts as selected. Without a details container only these fields
    // change, and the master title is not touched.
    _selectedAiringId = airingId;
    _selectedAiringStationId = stationId;
    _selectedAiringTitle = airingTitle;

    View detailsContainer = findViewById(R.id.details_container);
    if (detailsContainer != null)
    {
      if (_selectedAiringId > 0)
      {
        detailsContainer.setVisibility(View.VISIBLE);
      }
      else
      {
        detailsContainer.setVisibility(View.GONE);
        // Master title is updated after the details pane is hidden
        super.setMasterTitle(mMasterTitle, true);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    // These keys must match the ones read in onCreate. The title is stored as a CharSequence but
    // read back as a String.
    savedInstanceState.putLong("id", _selectedAiringId);
    savedInstanceState.putLong("stationid", _selectedAiringStationId);
    savedInstanceState.putCharSequence("title", _selectedAiringTitle);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Both ids must be positive; for example, a station id of 0 keeps the pane empty even with an
    // airing id.
    if (mIsDualPane && _selectedAiringStationId > 0 && _selectedAiringId > 0 )
    {
      mDetailsFragment.showDetails(_selectedAiringStationId, _selectedAiringId, _selectedAiringTitle);
    }
  }

  @Override
  public void onBackPressed()
  {
    if (mIsDualPane && mDetailsFragment != null)
    {
      // A false return from the fragment means it consumed the back press itself.
      if( !mDetailsFragment.onBackPressed() ) {
        return;
      }
    }
    // Entries on the container fragment's back stack are popped one at a time before anything
    // else.
    if (getSupportFragmentManager().findFragmentById(R.id.container) != null && getSupportFragmentManager().findFragmentById(R.id.container).getFragmentManager().getBackStackEntryCount() > 0)
    {
      getSupportFragmentManager().findFragmentById(R.id.container).getFragmentManager().popBackStack();
    }
    else
    {
      View detailsView = findViewById(R.id.details_container);
      // In dual-pane mode a visible details pane is closed and emptied instead of leaving the
      // activity.
      if (mIsDualPane && detailsView != null && detailsView.getVisibility() == View.VISIBLE)
      {
        setSelectedAiring(0, 0, "");
        mDetailsFragment.showDetails(0, 0, "");
      }
      else
      {
          super.onBackPressed();
      }
    }
  }

  @Override
  public Intent getSupportParentActivityIntent() {
    Intent supportIntent = super.getSupportParentActivityIntent();
    // The fragment's onBackPressed is still called when there is no parent intent. Returning null,
    // when there is no intent or the fragment consumed the event, stops up navigation.
    boolean handled = supportIntent == null;
    if (mDetailsFragment != null)
    {
      handled |= !mDetailsFragment.onBackPressed();
    }

    if (handled)
    {
      supportIntent = null;
    }

    return supportIntent;
  }

  @Override
  public void onOtherRunSelected(long airingStationId, long airingId, String airingTitle)
  {
    // In single-pane mode other runs are ignored here.
    if (mIsDualPane)
    {
      setSelectedAiring(airingStationId, airingId, airingTitle);
      mDetailsFragment.showDetails(airingStationId, airingId, airingTitle);
    }
  }

  private ShareActionProvider _shareActionProvider = null;

  protected void setShareActionProvider(Menu menu)
  {
    // If the item is missing, the provider stays null and onSetShareContent does nothing.
    MenuItem item = menu.findItem(R.id.menu_item_share);
    if (item != null)
    {
      _shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(item);
    }
  }

  @Override
  public void onWebLinkClicked(Uri uri)
  {
    IntentUtils.openUrl(this, uri.toString());
  }

  @Override
  public void onImageClicked(List<String> imageUrls) {
    // A null or empty list opens no viewer.
    if (imageUrls != null && !imageUrls.isEmpty()) {
      startActivity(ImageViewerActivity.Companion.createIntent(imageUrls, getKeywordMap(), this));
    }
  }

  /**
   * Set the given view as content view, checking if current layout is a dual pane layout.
   */
  @Override
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Reset on each call, so a layout without the container switches back to single-pane mode.
    mIsDualPane = false;

    View detailsContainer = findViewById(R.id.details_container);
    if (detailsContainer != null)
    {
      detailsContainer.setVisibility(_selectedAiringId > 0 ? View.VISIBLE : View.GONE);
      mIsDualPane = true;
      // Find the details fragment in the new layout, adding one if there is none yet
      mDetailsFragment = (AiringDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_container);
      if (mDetailsFragment == null)
      {
        mDetailsFragment = new AiringDetailsFragment();
        getSupportFragmentManager().beginTransaction()
          .add(R.id.details_container, mDetailsFragment)
          .commit();
      }
    }
  }

  @Override
  public void onSetShareContent(String shareText, String shareSubject)
  {
    // Until the share menu exists, share content is discarded rather than queued.
    if (_shareActionProvider != null)
    {
      // Use an intent to create the share content
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
      shareIntent.setType("text/plain");
      _shareActionProvider.setShareIntent(shareIntent);
    }
  }
}
