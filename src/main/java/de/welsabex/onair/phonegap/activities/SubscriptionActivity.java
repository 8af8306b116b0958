package de.welsabex.onair.phonegap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.fragments.SubscriptionFaqFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFragment;

/**
 * The subscription screen: the offer or, for payers, the paid state; the FAQ on top of it.
 */
public class SubscriptionActivity extends OnAirActivity {

  private static final String EXTRA_SHOW_FAQ = "showFaq";

  public static Intent createIntent(Activity parent) {
    Intent intent = new Intent(parent, SubscriptionActivity.class);
    intent.putExtra("ParentClassName", parent.getClass().getName());
    return intent;
  }

  /**
   * @param showFaq opens the FAQ on top of the offer
   * @param newTask starts the screen in a new task, for a context that is no activity
   */
  public static Intent createIntent(Context context, boolean showFaq, boolean newTask) {
    Intent intent = new Intent(context, SubscriptionActivity.class);
    intent.putExtra(EXTRA_SHOW_FAQ, showFaq);
    if (newTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preferences);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.container, new SubscriptionFragment()).commit();
      if (getIntent().getBooleanExtra(EXTRA_SHOW_FAQ, false)) {
        showSubscriptionFaq();
      }
    }
  }

  public void onPurchaseMonthlyClicked() {
    getIabWrapper().subscribe(this, getUserManager().getCurrentUser(), getLicenceManager().getSkuSubMonthly());
  }

  public void showSubscriptionFaq() {
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, SubscriptionFaqFragment.newInstance(), SubscriptionFaqFragment.TAG)
            .addToBackStack(SubscriptionFaqFragment.TAG)
            .commit();
  }
}
