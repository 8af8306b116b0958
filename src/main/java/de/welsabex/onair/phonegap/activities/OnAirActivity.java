/*
 * Abstract base activity shared by the app's screens: it injects its dependencies, sets up the
 * toolbar and up navigation, handles the common options menu, and drives interstitial ads, the
 * error dialog and the loading dialog. onCreate injects fields through the application component,
 * and the overridden setContentView finds the toolbar and the ad container. Each onResume
 * registers this activity as a licence listener. Licence changes or setAdKeywords call ads(),
 * which checks ad permission and keywords before triggerInterstitial requests an interstitial, and
 * onLoaded shows it once its placement id reports in. onPause unregisters the listener and closes
 * the error dialog, and onStop destroys the ad objects.
 */
package de.welsabex.onair.phonegap.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import bolts.CancellationTokenSource;

import dagger.Lazy;

import de.interrogare.lib.IRLSession;
import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.ads.AdConfigurator;
import de.welsabex.onair.phonegap.ads.AdContainer;
import de.welsabex.onair.phonegap.ads.AdsListener;
import de.welsabex.onair.phonegap.ads.gam.GamAdministrator;
import de.welsabex.onair.phonegap.ads.gam.GamInterstitial;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.cmp.CMPWrapper;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.OnConnectionStateListener;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;
import de.welsabex.onair.phonegap.helpers.IAction;
import de.welsabex.onair.phonegap.helpers.IntentUtils;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.helpers.Tools;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.organizer.WatchItemManager;
import de.welsabex.onair.phonegap.usermanagement.UserManagerActivity;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;

public abstract class OnAirActivity extends AppCompatActivity implements OnConnectionStateListener,
        ProgressBoltTaskLoader.OnLoadingListener, LicenceManager.LicenceChangedListener, AdsListener {

    private static final String TAG = "OnAirActivity";
    @Inject
    public AppConfig mAppConfig;
    /**
     * Null until setAdKeywords runs; ads() refuses to request anything while this map is null or
     * empty.
     */
    protected Map<String, String> keywordMap;
    /**
     * Holds at most one requested interstitial; null means none is pending, and it is reset in
     * onStop and whenever ads are no longer allowed.
     */
    GamInterstitial gamInterstitial;
    @Inject
    OnAirContext mOnAirContext;
    protected AppCompatDialog mAlertDialog;
    protected AdContainer mAdContainer;
    protected ProgressDialog mLoadingDialog = null;
    @Inject
    LicenceManager mLicenceManager;
    @Inject
    Lazy<UserService> mUserManager;
    @Inject
    TextFormatHelper textFormatHelper;
    /**
     * Class name of the package's launcher activity, found in onCreate; stays null if that lookup
     * fails, so the launcher checks in onStart and onResume are then false.
     */
    private String mLaunchClass;
    /**
     * Tags of loaders that are currently loading, used as a set: putting the same tag twice counts
     * once, so a single finish for that tag removes it.
     */
    private ConcurrentHashMap<String, Boolean> mLoadingQueue = new ConcurrentHashMap<>();
    private CancellationTokenSource mLifecycleCts;
    /**
     * Registered in a field initializer so the registration happens before the activity starts,
     * which registerForActivityResult requires; a grant goes on to the exact-alarm permission
     * check.
     */
    public final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    WatchItemManager.checkScheduleExactAlarmPermission(this);
                }
            });

    @Override
    public void onLoaded(String adId) {
        // Placement (0, 0) is the same slot that triggerInterstitial requests, so only a load with
        // that id shows the interstitial; loads of other ids are only tracked.
        AdConfigurator.AdPlacement placement = AdConfigurator.getAdPlacement(0, 0);
        if (placement != null && adId.equals(placement.getGamId())) {
            if (gamInterstitial != null) {
                gamInterstitial.showInterstitial();
                // Stores when the interstitial was shown, in milliseconds since the epoch.
                mOnAirContext.getSettings().setLastInterstitialRequested(new Date().getTime());
            }
        }
        AppAnalytics.instance(this).trackEventAdLoaded(adId);
    }

    @Override
    public void onFailed(String adId, Exception ex) {
        // A failure reported without an exception is tracked with the message "UNKNOWN".
        AppAnalytics.instance(this).trackEventAdFailed(adId, ex != null ? ex.getMessage() : "UNKNOWN");
    }

    @Override
    public void onClicked(String adId) {
        AppAnalytics.instance(this).trackEventAdClicked(adId);
        mOnAirContext.getSettings().incAdClickCount();
    }

    @Override
    public void onLoad(String adId) {
        AppAnalytics.instance(this).trackEventAdRequest(adId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((OnAirApplication) getApplicationContext()).getApplicationComponent().inject(this);
        try {
            // Either requireNonNull throws when the package has no launch intent or the intent has
            // no component; the catch then leaves mLaunchClass null.
            mLaunchClass = Objects.requireNonNull(Objects.requireNonNull(getPackageManager()
                    .getLaunchIntentForPackage(getPackageName())).getComponent()).getClassName();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The consent tool is only initialised while the licence state is Free.
        if (mLicenceManager.getCurrentLicenceState() == LicenceManager.LicenceState.Free) {
            CMPWrapper.init(this, mAppConfig.showCMPCloseButton(), mOnAirContext.getSettings().getNumberOfAppStarts());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                String parentClassName = getIntent().getStringExtra("ParentClassName");
                // The up arrow is shown only when the starting intent carries a non-empty
                // ParentClassName extra, the same extra that getSupportParentActivityIntent
                // resolves.
                boolean hasParent = !TextUtils.isEmpty(parentClassName);
                ab.setDisplayHomeAsUpEnabled(hasParent);
            }
        }

        // Stays null for layouts without an adcontainer view; every later use checks for null.
        mAdContainer = (AdContainer) findViewById(R.id.adcontainer);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new token source is made on each start, and onStop cancels it.
        mLifecycleCts = new CancellationTokenSource();

        // The survey session starts only on the launcher activity, with a tracker enabled and the
        // survey switched on in the config.
        if (getClass().getName().equals(mLaunchClass) && AppAnalytics.instance(this).hasEnabledTracker() && mAppConfig.getShowSurvey()) {
            IRLSession.initIRLSession(this, "YOUR_IRL_APP_ID");
        }
    }

    @Override
    protected void onStop() {
        mLifecycleCts.cancel();

        if (gamInterstitial != null) {
            gamInterstitial.destroy();
            gamInterstitial = null;
        }
        if (mAdContainer != null) {
            mAdContainer.destroyAd();
            // The listener is detached so the destroyed banner no longer calls back into this
            // activity.
            mAdContainer.setAdListener(null);
        }

        super.onStop();
    }

    public void setMasterTitle(String baseTitle, boolean alwaysShowDate) {
        if (getSupportActionBar() != null) {
            // The format argument is 0 when alwaysShowDate is set and 1 otherwise; if the
            // formatted date D is non-empty, the title becomes "baseTitle D", and otherwise
            // baseTitle is used unchanged.
            String date = textFormatHelper.formatDate(mOnAirContext.getSelectedDate(), alwaysShowDate ? 0 : 1);

            if (!TextUtils.isEmpty(date)) {
                baseTitle = String.format("%s %s", baseTitle, date);
            }

            getSupportActionBar().setTitle(baseTitle);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Counted for every menu selection, including ids that fall through to super.
        OnAirApplication.incUserActions();

        switch (item.getItemId()) {
            case R.id.action_categories:
                AppAnalytics.instance(this).trackEventCategories();
                startActivity(CategoriesActivity.createIntent(this));
                return true;
            case R.id.action_cmpTool:
                CMPWrapper.showConsentToolSdk(this, true);
                return true;
            case R.id.action_editReminder:
                AppAnalytics.instance(this).trackEventEditReminder();
                startActivity(EditReminderActivity.createIntent(this));
                return true;
            case R.id.action_editStations:
                AppAnalytics.instance(this).trackEventEditStations();
                startActivity(EditStationsActivity.createIntent(this));
                return true;
            case R.id.action_selectDate:
                AppAnalytics.instance(this).trackEventSelectDate();
                startActivity(DateSelectActivity.createIntent(this));
                return true;
            case R.id.action_faq:
                IntentUtils.onMailToClicked(this, getString(R.string.uri_email_contact));
                return true;
            case R.id.action_subscription:
                AppAnalytics.instance(this).trackEventBuy();
                startActivity(SubscriptionActivity.createIntent(this));
                return true;
            case R.id.action_impressum: {
                AppAnalytics.instance(this).trackEventImprint();

                // The string resource takes precedence, and the config URL is used only when the
                // resource is empty; if both are empty nothing opens, but the item still counts as
                // handled.
                String impressUrl = getString(R.string.impressum_url);
                if (impressUrl.isEmpty()) {
                    impressUrl = mAppConfig.getImprintUrl();
                }

                if (!TextUtils.isEmpty(impressUrl)) {
                    startActivity(WebViewActivity.Companion.createAboutIntent(this, impressUrl));
                }
                return true;
            }
            case R.id.action_privacy: {
                AppAnalytics.instance(this).trackEventPrivacy();

                String privacyUrl = mAppConfig.getUrlPrivacy();
                if (!TextUtils.isEmpty(privacyUrl)) {
                    startActivity(WebViewActivity.Companion.createPrivacyIntent(this, privacyUrl));
                }
                return true;
            }
            case R.id.action_login:
                AppAnalytics.instance(this).trackEventSettings();
                startActivity(UserManagerActivity.createIntent(this));
                return true;
        }
        // Ids not matched here, such as home/up, go to the framework, which resolves up navigation
        // through getSupportParentActivityIntent.
        return super.onOptionsItemSelected(item);
    }

    public IABWrapper getIabWrapper() {
        return IABWrapper.getInstance(this);
    }

    @Override
    public void onLicenceChanged(LicenceManager.LicenceState licenceState) {
        // Ads are re-evaluated on every licence change, so losing permission to show ads tears
        // down the banner and the interstitial inside ads().
        ads();
    }

    public void setAdKeywords(String adKeywords) {
        // The map is replaced, not merged, and ads are re-evaluated straight away with the new
        // keywords.
        this.keywordMap = Tools.getAdKeywordMap(this, mOnAirContext.getSettings(), null, adKeywords);
        ads();
    }

    public Map<String, String> getKeywordMap() {
        return keywordMap;
    }

    /**
     * Returns false when ads are not allowed or no keywords are set, and true otherwise; true does
     * not mean an interstitial was actually requested or loaded.
     */
    protected boolean ads() {
        if (!AdConfigurator.canShowAds()) {
            if (mAdContainer != null) {
                mAdContainer.destroyAd();
            }
            if (gamInterstitial != null) {
                gamInterstitial.destroy();
                gamInterstitial = null;
            }
            return false;
        }

        // do we have keyword map? - if not - someone forgot to call setAdKeywords
        if (keywordMap == null || keywordMap.isEmpty()) {
            return false;
        }
        triggerInterstitial();

        return true;
    }

    protected void triggerInterstitial() {
        if (AdConfigurator.canShowInterstitial()) {
            // A pending or shown interstitial blocks a new request until onStop or ads() sets the
            // field back to null.
            if (gamInterstitial == null) {
                Object baseAd = AdConfigurator.getAd(this, 0, 0, mOnAirContext.getSettings(), keywordMap, this);
                // getAd returns an untyped object, and anything that is not a GamInterstitial is
                // dropped.
                if (baseAd instanceof GamInterstitial) {
                    gamInterstitial = (GamInterstitial) baseAd;
                    gamInterstitial.loadInterstitial();
                }
            }
        }
    }


    @Override
    public void onConnectionError(IAction<Void> errorAction, Exception error) {
        // Only one error dialog is shown at a time; errors that arrive while one is showing are
        // dropped, and ErrorDialog.create may return null.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = ErrorDialog.create(this, error, errorAction, null);
            if (mAlertDialog != null) {
                mAlertDialog.show();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading, String tag) {
        if (isLoading) {
            mLoadingQueue.put(tag, true);
        } else {
            mLoadingQueue.remove(tag);
        }

        // Example: tag a starts and the dialog appears; tag b starts and nothing changes; a
        // finishes and the dialog stays because b remains; b finishes and the dialog is dismissed.
        // The dialog cannot be cancelled by the user.
        if (!mLoadingQueue.isEmpty() && mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setMessage(getString(R.string.please_wait));
            mLoadingDialog.setIndeterminate(true);
            mLoadingDialog.show();
        } else if (mLoadingQueue.size() <= 0 && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public boolean supportShouldUpRecreateTask(Intent targetIntent) {
        // Returning false keeps up navigation inside the current task instead of rebuilding a task
        // stack for the parent.
        return false;
    }

    @Override
    public Intent getSupportParentActivityIntent() {

        // Pop the fragment back stack instead of navigating up, if there is anything on it
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null &&
                getSupportFragmentManager().findFragmentById(R.id.container).getFragmentManager().getBackStackEntryCount() > 0) {
            // Returning null after popping means no parent activity is started for this up press.
            getSupportFragmentManager().findFragmentById(R.id.container).getFragmentManager().popBackStack();
            return null;
        }

        // Create the parents intent
        Intent parentIntent = null;
        String activityName = getIntent().getStringExtra("ParentClassName");
        if (!TextUtils.isEmpty(activityName)) {
            Class<?> act = null;
            try {
                // An unknown class name is ignored, so navigation falls back to the parent
                // declared for this activity through super.
                act = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                // ignore
            }
            if (act != null) {
                parentIntent = new Intent(this, act);
                // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance and finishes the
                // activities above it instead of stacking a new copy.
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        if (parentIntent != null) {
            return parentIntent;
        } else {
            return super.getSupportParentActivityIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AdConfigurator.canShowAds()) {
            // The ad SDK wrapper is initialised on every resume while ads are allowed.
            GamAdministrator.getInstance().initialize(this, null);
        }

        // Now start to listen to Product and SKU changes.
        mLicenceManager.addLicenceStateChangedListener(this);

        // Now force Update to Local Sku Data
        getIabWrapper().getAllPurchasesAndSubscriptions();

        if (getClass().getName().equals(mLaunchClass)) {
            onLauncherActivityResumed();
        }
    }

    public void onLauncherActivityResumed() {
        // The launcher check is repeated here because this public method can be called from
        // outside onResume.
        if (getClass().getName().equals(mLaunchClass) && AppAnalytics.instance(this).hasEnabledTracker() && mAppConfig.getShowSurvey()) {
            IRLSession.startSession();
        }
    }

    @Override
    protected void onPause() {
        mLicenceManager.removeLicenceStateChangedListener(this);

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps a dialog that is still open when the activity finishes
        // from outliving its window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    public UserService getUserManager() {
        // Lazy creates the UserService on the first get and returns that same instance afterwards.
        return (mUserManager != null) ? mUserManager.get() : null;
    }

    public LicenceManager getLicenceManager() {
        return mLicenceManager;
    }
}
