/*
 * Runs process-wide setup and hands shared objects to code that holds no reference to the
 * application. onCreate first registers the application with ContextProvider. It then prepares
 * image loading, reminders and time-zone data, builds the injector, fills the licence, context and
 * config fields, starts the tracker, billing wrapper and ad SDK, and counts the start. Static
 * getters reach those fields through ContextProvider's application context. A lifecycle callback
 * tracks the foreground activity, counts started activities to signal when the app comes up or
 * goes down, and drives a debounced user-action counter through a main-thread Handler.
 */
package de.welsabex.onair.phonegap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.welredor.android.Welredor;

import de.welsabex.onair.phonegap.ads.AgmaHelper;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.cmp.AbstractCmpHelper;
import de.welsabex.onair.phonegap.cmp.CMPWrapper;
import de.welsabex.onair.phonegap.helpers.DeviceInfoUtil;
import de.welsabex.onair.phonegap.helpers.Tools;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.iab.PaymentContext;
import de.welsabex.onair.phonegap.organizer.WatchItemManager;
import de.welsabex.onair.phonegap.util.Helper;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

public class OnAirApplication extends Application {

	private static final String TAG = "OnAirApplication";

	/**
	 * Version strings cached by lookupAppVersion. Both stay null if the package lookup fails, and
	 * the flag keeps later calls from retrying.
	 */
	private String aAppVersion;
	private String aAppVersionLong;
	private boolean aAppVersionLookedUp;

	/**
	 * Guards the posting and removing of counter messages, and reads of sUserActions, for callers
	 * on any thread.
	 */
	private static final ReentrantLock sLock = new ReentrantLock();
	private static final int MSG_INC_USER_ACTION = 1;
	private static final int MSG_CLEAR_PAYMENT = 2;
	/**
	 * Starts at -1, so the first debounced increment, which follows the first resumed activity,
	 * brings it to 0.
	 */
	private static int sUserActions = -1;

	/**
	 * Bound to the main looper, so the counter update and the payment clear both run on the main
	 * thread, one second after the latest request.
	 */
	private static final Handler sCounterHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_INC_USER_ACTION) {
				OnAirApplication.internalIncUserActions();
			} else if (MSG_CLEAR_PAYMENT == msg.what) {
				OnAirApplication.internalClearPaymentContext();
			}
			return true;
		}
	});

	/**
	 * Held weakly so a finished activity can still be collected. getCurrentActivity returns null
	 * once it has been, and also between a pause and the next resume.
	 */
	static private WeakReference<Activity> currentActivityRef;

	public static Activity getCurrentActivity() {
		if (currentActivityRef != null) {
			return currentActivityRef.get();
		}
		return null;
	}

	/**
	 * True only when the injected licence manager reports Paid. It returns false before injection,
	 * or when the application context is not this class; hasFreeLicense below follows the same
	 * pattern for Free.
	 */
	public static boolean hasPayedLicenseOrSub() {
		Context context = ContextProvider.getApplicationContext();
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			if (app.mLicenceManager != null && LicenceManager.LicenceState.Paid == app.mLicenceManager.getCurrentLicenceState()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasFreeLicense() {
		Context context = ContextProvider.getApplicationContext();
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			if (app.mLicenceManager != null && LicenceManager.LicenceState.Free == app.mLicenceManager.getCurrentLicenceState()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPlayServicesAvailable() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ContextProvider.getAnyContext()) == ConnectionResult.SUCCESS;
	}

	/**
	 * Returns 0 when the application context is not this class; otherwise it returns the count
	 * that onCreate raises once per process creation.
	 */
	public static long numberOfAppStarts() {
		Context context = ContextProvider.getApplicationContext();
		long result = 0;
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			result = app.mOnAirContext.getSettings().getNumberOfAppStarts();
		}
		return result;
	}

	public static long getLastInterstitialRequested() {
		Context context = ContextProvider.getApplicationContext();
		long result = 0;
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			result = app.mOnAirContext.getSettings().getLastInterstitialRequested();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
        // Set first so that the static getters, and any helper below that asks ContextProvider,
        // can already find this application.
        ContextProvider.setApplicationContext(this);

		Helper.picassoInit(this);
		WatchItemManager.prepareNotificationChannel(this, ContextCompat.getColor(this, R.color.primaryColor));
		WatchItemManager.initialize(this);
		WatchItemManager.refresh(this, true);

		AndroidThreeTen.init(this);


		// Order matters here. The component must exist before inject(this), and the licence,
		// context and config fields stay null until that call, so anything that uses them, such as
		// incAppStarts below, must come after it.
		initializeInjector();

		getApplicationComponent().inject(this);


		// The tracker is built only when both strings are set. UUID.fromString throws on malformed
		// values; the catch lets startup continue with welredorTracker left null.
		if (!TextUtils.isEmpty(getString(R.string.welredor_api_key)) && !TextUtils.isEmpty(getString(R.string.welredor_workspace_id))) {
			try {
				welredorTracker = new Welredor.Builder()
						.context(this)
						.apiKey(UUID.fromString(getString(R.string.welredor_api_key)))
						.workspaceId(UUID.fromString(getString(R.string.welredor_workspace_id)))
						.build();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		Tools.validateAppSignature(this, getString(R.string.k_app));

		IABWrapper.getInstance(this);

		if (!AudienceNetworkAds.isInitialized(this)) {
			AudienceNetworkAds.buildInitSettings(this).initialize();
		}

		mOnAirContext.getSettings().incAppStarts();
		new AbstractCmpHelper();
		registerActivityLifecycleCallbacks(new OnAirActivityLifecycleCallbacks());
	}

	/**
	 * Not called from onCreate. Analytics starts only when some caller passes a context here, and
	 * nothing happens if that context's application is not this class.
	 */
	public static void initializeAppAnalytics(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext instanceof OnAirApplication) {
			((OnAirApplication) appContext).initializeAppAnalytics();
		}
	}
	public void initializeAppAnalytics() {
		AppAnalytics.init(this, mAppConfig, mOnAirContext.getSettings());
	}

	protected void initializeInjector() {
		this.mFlavoredAppComponent = DaggerAppComponent.builder()
				.appModule(new AppModule(this)).build();
	}

	public FlavoredAppComponent getApplicationComponent() {
		return mFlavoredAppComponent;
	}

	public static String getAppNameAndVersion(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext instanceof OnAirApplication) {
			return ((OnAirApplication) appContext).getAppNameAndVersion();
		}
		return null;
	}

	public String getAppNameAndVersion() {
		return getString(R.string.app_name) + " App (" + getAppVersion() + ")";
	}

	public static String getAppInfo(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext instanceof OnAirApplication) {
			return ((OnAirApplication) appContext).getAppInfo();
		}
		return null;
	}

	/**
	 * Builds a multi-line support text from device info, the long version and the licence status.
	 * The first two lines are skipped when their value is null.
	 */
	public String getAppInfo() {
		StringBuilder builder = new StringBuilder();
		String deviceInfo = DeviceInfoUtil.getAllInfo(this);
		if (deviceInfo != null) {
			builder.append(deviceInfo);
			builder.append('\n');
		}
		String appInfo = getAppVersionLong();
		if (appInfo != null) {
			builder.append("App Version: ");
			builder.append(appInfo);
			builder.append('\n');
		}

		builder.append("Status: ");
		// For Paid with both a subscription and the old item, the two labels are joined by " und
		// ". For Paid with neither, the status stays empty after the colon. mLicenceManager must
		// already be injected.
		switch (mLicenceManager.getCurrentLicenceState()) {
			case Free:
				builder.append("Nicht Werbefrei");
				break;

			case Paid:
				boolean first=false;
				if (mLicenceManager.hasPaymentSubscription()) {
					builder.append("Abo vorhanden");
					first = true;
				}
				if (mLicenceManager.hasOldItemPurchased()) {
					if (first) {
						builder.append(" und ");
					}
					builder.append("Werbefrei gekauft");
				}
				break;

			default:
				builder.append("N/A");
				break;

		}
		builder.append("\n");

		// The builder always holds at least the status line, so this only trims the final newline
		// added above and never returns null.
		return builder.length() >0 ? builder.substring(0, builder.length()-1) : null;

	}

	/**
	 * Uses double-checked locking: the unlocked test skips the lock after the first call, and the
	 * locked test stops two threads from both doing the lookup. For example, versionName "2.3"
	 * with versionCode 45 gives "2.3" and "2.3 (45)", while an empty name gives null and "45".
	 */
	private void lookupAppVersion() {
		if (!aAppVersionLookedUp) {
			synchronized (this) {
				if (!aAppVersionLookedUp) {
					try {
						PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
						if (pi != null) {
							this.aAppVersion = (TextUtils.isEmpty(pi.versionName) ? null : pi.versionName);

							if (aAppVersion != null) {
								aAppVersionLong = aAppVersion + " (" + pi.versionCode + ")";
							}
							else {
								aAppVersionLong = Integer.toString(pi.versionCode);
							}
						}
					}
					catch (Throwable e) {
						Log.e(TAG, (e.getMessage() == null ? "" : e.getMessage()));
					}
					// Set even after a failure, so a failed lookup is never repeated.
					aAppVersionLookedUp = true;
				}
			}
		}
	}

	public String getAppVersion() {
		this.lookupAppVersion();
		return this.aAppVersion;
	}

	public String getAppVersionLong() {
		this.lookupAppVersion();
		return this.aAppVersionLong;
	}

	public static String getAppVersion(Context context) {
		Context appContext = context.getApplicationContext();
		String result = null;
		if (appContext instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) appContext;
			result = app.getAppVersion();
		}
		return result;
	}

	/**
	 * Debounces increments: each call drops any pending increment and schedules a new one a second
	 * later. Three activities resumed within half a second therefore add 1, not 3.
	 */
	public static void incUserActions() {
		try {
			sLock.lock();
			Handler handler = sCounterHandler;
			if (handler.hasMessages(MSG_INC_USER_ACTION)) {
				handler.removeMessages(MSG_INC_USER_ACTION);
			}
			handler.sendEmptyMessageDelayed(MSG_INC_USER_ACTION, 1000);
		} finally {
			sLock.unlock();
		}
	}

	public static int getUserActions() {
		int result = 0;
		try {
			sLock.lock();
			result = sUserActions;
		} finally {
			sLock.unlock();
		}
		return result;
	}

	private static void internalIncUserActions() {
		sUserActions += 1;
	}

	/**
	 * Counts activities that have started but not yet stopped. Only the main-thread lifecycle
	 * callbacks below change it.
	 */
	private static int aActivityCount = 0;

	private static class OnAirActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			CMPWrapper.onActivityDestroyed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Clears the reference only if the paused activity is still the current one, so a
			// pause that arrives after another activity has resumed leaves the newer reference in
			// place.
			synchronized (Application.class) {
				if (OnAirApplication.getCurrentActivity() == activity) {
					OnAirApplication.currentActivityRef = null;
					AgmaHelper.onPause(activity);
					CMPWrapper.onActivityPaused(activity);
				}
			}

		}

		@Override
		public void onActivityResumed(Activity activity) {
			OnAirApplication.currentActivityRef = new WeakReference<>(activity);
			ContextProvider.setContext(activity);
			OnAirApplication.incUserActions();
			CMPWrapper.setActivity(activity);
			CMPWrapper.onActivityResumed(activity);
			AbstractCmpHelper.getInstance().onActivityResumed(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			// The step from 0 to 1 marks the app coming to the foreground, so
			// PaymentContext.onAppUp runs once per such step, not once per activity.
			if (aActivityCount++ == 0) {
				PaymentContext.onAppUp(activity);
			}
			OnAirApplication.currentActivityRef = new WeakReference<>(activity);
			ContextProvider.setContext(activity);

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// When the last activity stops, clearing is scheduled a second later rather than done
			// at once, so a stop quickly followed by another start, as in a configuration change,
			// can still avoid it.
			if (--aActivityCount == 0) {
				try {
					sLock.lock();
					Handler handler = sCounterHandler;
					if (handler.hasMessages(MSG_CLEAR_PAYMENT)) {
						handler.removeMessages(MSG_CLEAR_PAYMENT);
					}
					handler.sendEmptyMessageDelayed(MSG_CLEAR_PAYMENT, 1000);
				} finally {
					sLock.unlock();
				}
			}
		}

	}

	/**
	 * Rechecks the count when the delayed message runs. If an activity started during the delay,
	 * the count is above 0 and onAppDown is skipped.
	 */
	private static void internalClearPaymentContext() {
		if (aActivityCount <= 0) {
			PaymentContext.onAppDown();
		}
	}
	/**
	 * Null when either string resource is empty or is not a valid UUID, so callers of
	 * getWelredorTracker must allow for null.
	 */
	static private Welredor welredorTracker;

	public static Welredor getWelredorTracker() {
		return welredorTracker;
	}

	@Inject
	LicenceManager mLicenceManager;

	/**
	 * Like the other static getters, returns null if ContextProvider's application context is not
	 * this class, or if onCreate has not yet injected the field.
	 */
	public static LicenceManager getLicenceManager() {
		Context context = ContextProvider.getApplicationContext();
		LicenceManager result = null;
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			result = app.mLicenceManager;
		}
		return result;
	}

	@Inject
	OnAirContext mOnAirContext;

	public static OnAirContext getOnAirContext() {
		Context context = ContextProvider.getApplicationContext();
		OnAirContext result = null;
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			result = app.mOnAirContext;
		}
		return result;
	}

	public static SettingsManager getSettingsManager() {
		SettingsManager result = null;
		OnAirContext context = OnAirApplication.getOnAirContext();
		if (context != null) {
			result = context.getSettings();
		}
		return result;
	}

	@Inject
	AppConfig mAppConfig;

	public static AppConfig getAppConfig() {
		Context context = ContextProvider.getApplicationContext();
		AppConfig result = null;
		if (context instanceof OnAirApplication) {
			OnAirApplication app = (OnAirApplication) context;
			result = app.mAppConfig;
		}
		return result;
	}


	private FlavoredAppComponent mFlavoredAppComponent;

}
