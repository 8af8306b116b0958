/*
 * Shows the current account and handles email login, logout, choosing a region inside the current
 * country and switching analytics on or off. It also opens the sign-up, reset-password and
 * change-email screens. Dependencies are injected in onCreateView; onResume opens a cancellation
 * source and registers for licence changes, and onPause cancels that source, so UI continuations
 * given its token are dropped once the fragment pauses. updateViewState asks the user service for
 * the current user and switches between the logged-in and logged-out views. A region choice is
 * only held in mSelectedRegion until save, called by the host activity, checks it against the
 * user's stations and applies it after confirmation.
 */
package de.welsabex.onair.phonegap.usermanagement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.AiringsRepository;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;
import de.welsabex.onair.phonegap.helpers.IAction;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fragment that allows to log on and off and change region settings.
 */
public class UserManagerFragment extends Fragment implements View.OnClickListener, LicenceManager.LicenceChangedListener {
    private TextView mSignUpTextView;
    private ViewGroup mLogedinView;
    private AutoCompleteTextView mUserNameEditText;
    private EditText mPasswordEditText;
    private ViewGroup mLogedoutView;
    private TextView mParseIdTextView;
    private TextView mFirstnameTextView;
    private TextView mEmailTextView;
    private View mAnalyticsView;
    /**
     * Holds the most recently shown dialog so onPause can dismiss it.
     */
    private AppCompatDialog mAlertDialog;
    /**
     * Region picked on this screen; isDirty compares it with the user's stored region, and
     * onSaveInstanceState keeps it across recreation.
     */
    private Countries.Region mSelectedRegion;
    private Button mBtnSelectRegion;
    private CheckBox mChkAnalyticsEnabled;
    /**
     * Recreated in each onResume and cancelled in onPause; continuations given one of its tokens
     * do not run after the fragment has paused.
     */
    private CancellationTokenSource mLifecycleCts;
    private TextView mTxvPurchaseState;

    @Inject
    LicenceManager mLicenceManager;

    @Inject
    UserService mUserManager;

    @Inject
    AiringsRepository mDataservice;

    @Inject
    OnAirContext mContext;

    public static UserManagerFragment createInstance() {
        return new UserManagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        OnAirApplication app = (OnAirApplication) getActivity().getApplicationContext();
        // Injection must happen before any injected field is used below, including mUserManager
        // for the initial region.
        app.getApplicationComponent().inject(this);
        View view = inflater.inflate(R.layout.fragment_usermanager, container, false);
        mLogedinView = view.findViewById(R.id.logedinView);
        mLogedoutView = view.findViewById(R.id.logedoutView);
        mParseIdTextView = view.findViewById(R.id.parseId);
        mFirstnameTextView = view.findViewById(R.id.firstname);
        mEmailTextView = view.findViewById(R.id.email);
        mUserNameEditText = view.findViewById(R.id.edtUsername);
        mUserNameEditText.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>()));
        mPasswordEditText = view.findViewById(R.id.edtPassword);
        mTxvPurchaseState = view.findViewById(R.id.purchaseState);

        Button btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        mSignUpTextView = view.findViewById(R.id.tvSignUp);
        mSignUpTextView.setOnClickListener(this);
        TextView tvForgetPassword = view.findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);

        mBtnSelectRegion = view.findViewById(R.id.btnRegion);
        mBtnSelectRegion.setOnClickListener(this);

        mAnalyticsView = view.findViewById(R.id.layoutAnalytics);
        mChkAnalyticsEnabled = view.findViewById(R.id.chkAnalytics);
        // The checkbox writes straight to analytics; updateViewState later sets it from the
        // tracker state, and CompoundButton calls this listener only when that changes the checked
        // state.
        mChkAnalyticsEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> AppAnalytics.instance(container.getContext()).enable(getActivity(), isChecked));
        view.findViewById(R.id.btnChangeEmail).setOnClickListener(this);

        // Restored state wins; otherwise a logged-in user's region is used, falling back to
        // Countries.currentCountry when there is no user.
        if (savedInstanceState != null) {
            mSelectedRegion = Countries.getRegionByName(savedInstanceState.getString("country"), savedInstanceState.getInt("region"));
        } else {
            mSelectedRegion = mUserManager.getCurrentUser() != null ? mUserManager.getCurrentUser().getRegion() : Countries.currentCountry();
        }
        // Disabled until updateViewState has loaded a user and written the region name onto the
        // button.
        mBtnSelectRegion.setEnabled(false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Country name and region id together are what Countries.getRegionByName needs to rebuild
        // the region in onCreateView.
        outState.putString("country", mSelectedRegion.getCountryName());
        outState.putInt("region", mSelectedRegion.getRegionId());
        super.onSaveInstanceState(outState);
    }

    private void login() {
        // Errors from an earlier attempt are cleared so only the current problems show.
        clearErrors();

        // Store values at the time of the login attempt.
        String username = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password is checked before the username, so when both fail focusView ends on the
        // username field, the first in the form. Example: an empty password with "abc" as username
        // sets both errors and focuses the username.
        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getResources().getString(R.string.error_password_required));
            focusView = mPasswordEditText;
            cancel = true;
        }
        // The username must look like an email address; Patterns.EMAIL_ADDRESS rejects, for
        // example, a plain name with no @.
        if (TextUtils.isEmpty(username) || !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            mUserNameEditText.setError(getResources().getString(R.string.error_email_required));
            focusView = mUserNameEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            doLogin(username, password);
        }
    }

    private void clearErrors() {
        mUserNameEditText.setError(null);
        mPasswordEditText.setError(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            AppAnalytics analytics = AppAnalytics.instance(context);
            analytics.trackScreenViewUserManager();
        }
        // A new source on each resume, because the previous one was cancelled in onPause and a
        // cancelled token stays cancelled.
        mLifecycleCts = new CancellationTokenSource();
        // Registration covers just the resumed period, matched by the removal in onPause.
        mLicenceManager.addLicenceStateChangedListener(this);
        updateViewState();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLicenceManager.removeLicenceStateChangedListener(this);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // Cancels pending continuations that were given a token from this source.
        mLifecycleCts.cancel();
    }

    private void updateViewState() {
        Context context = getContext();
        if (context != null) {
            mChkAnalyticsEnabled.setChecked(AppAnalytics.instance(context).hasEnabledTracker());
        }
        // The continuation runs on the UI thread and is skipped if the fragment pauses first. A
        // failed lookup shows an error dialog and then counts as having no user.
        mUserManager.ensureCurrentUser().continueWith(task -> {
            OnAirUser user = null;
            if (task.isFaulted()) {
                mAlertDialog = ErrorDialog.create(getActivity(), task.getError(), null, null);
                // The check covers ErrorDialog.create returning no dialog.
                if (mAlertDialog != null)

                    mAlertDialog.show();
            } else {
                user = task.getResult();
            }
            // With no user, everything that needs an account is hidden and only the logged-out
            // form remains.
            mLogedoutView.setVisibility(user == null ? View.VISIBLE : View.GONE);
            mLogedinView.setVisibility(user == null ? View.GONE : View.VISIBLE);
            mBtnSelectRegion.setVisibility(user == null ? View.GONE : View.VISIBLE);
            mSignUpTextView.setVisibility(user == null ? View.GONE : View.VISIBLE);
            mAnalyticsView.setVisibility(user == null ? View.GONE : View.VISIBLE);
            mTxvPurchaseState.setVisibility(user == null ? View.GONE : View.VISIBLE);

            if (user == null) return null;
            mBtnSelectRegion.setText(mSelectedRegion.getRegionName());
            mBtnSelectRegion.setEnabled(true);
            mParseIdTextView.setText(getString(R.string.text_FireId, user.getUserId()));
            // An anonymous user still gets the region button and the ID line but sees the login
            // form instead of the profile.
            if (!user.getIsAnonymous()) {
                mLogedinView.setVisibility(View.VISIBLE);
                mLogedoutView.setVisibility(View.GONE);

                StringBuilder name = new StringBuilder();
                if (!TextUtils.isEmpty(user.getFirstname())) name.append(user.getFirstname()).append(" ");
                if (!TextUtils.isEmpty(user.getLastname())) name.append(user.getLastname()).append(" ");
                // Each present name part adds a trailing space, and this trims the last one.
                // Example: "Ann" and "Lee" build "Ann Lee " of length 8, cut to 7 as "Ann Lee";
                // with neither part the length stays 0.
                name.setLength(Math.max(name.length() - 1, 0));
                mFirstnameTextView.setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);
                mFirstnameTextView.setText(name.toString());
                mEmailTextView.setVisibility(!TextUtils.isEmpty(user.getEmail()) ? View.VISIBLE : View.GONE);
                mEmailTextView.setText(user.getEmail());

            } else {
                mLogedinView.setVisibility(View.GONE);
                mLogedoutView.setVisibility(View.VISIBLE);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, mLifecycleCts.getToken());

    }

    /**
     * Returns true if the fragments content has been changed by user and should be applied to the user.
     */
    public boolean isDirty() {
        // False without a current user. Otherwise dirty when the country id differs or, in the
        // same country, the region id differs. Example: the same country id with region 2 selected
        // against stored region 3 gives true.
        return mUserManager.getCurrentUser() != null &&
                (!mSelectedRegion.getCountryId().equals(mUserManager.getCurrentUser().getRegion().getCountryId()) ||
                        mSelectedRegion.getRegionId() != mUserManager.getCurrentUser().getRegion().getRegionId());
    }

    public void save() {
        // The token is taken now, so a pause before the station list arrives drops the dialog
        // step.
        CancellationToken ct = mLifecycleCts.getToken();
        ((OnAirActivity) getActivity()).onLoadingChanged(true, "usermanager");
        // Loads the stations of the selected region, keyed by station id, to check whether the
        // user's station list still fits.
        mDataservice.getAllStations(mSelectedRegion.getCountryId(), mSelectedRegion.getRegionId()).onSuccess(task -> {
            ((OnAirActivity) getActivity()).onLoadingChanged(false, "usermanager");

            Map<Long, Station> stations = task.getResult();
            List<Station> userStations = mUserManager.getCurrentUser().getStations();
            // On the first user station missing from the new region, the user chooses between
            // resetting stations and applying the region (yes) or leaving without any change (no).
            for (int i = 0, count = userStations.size(); i < count; i++)
                if (!stations.containsKey(userStations.get(i).id())) {
                    mAlertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.dialog_reset_stations)
                            .setPositiveButton(getString(android.R.string.yes),
                                    (dialog, which) -> saveUser(mUserManager.changeRegion(mSelectedRegion, true))
                            )
                            .setNegativeButton(getString(android.R.string.no),
                                    (dialog, which) -> getActivity().finish()
                            )
                            .show();
                    return null;
                }
            // Every user station exists in the new region, so the question is only whether to
            // reset to defaults; either answer applies the region, differing in the flag passed to
            // changeRegion.
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_resetto_default)
                    .setPositiveButton(getString(android.R.string.yes),
                            (dialog, which) -> saveUser(mUserManager.changeRegion(mSelectedRegion, true))
                    )
                    .setNegativeButton(getString(android.R.string.no),
                            (dialog, which) -> saveUser(mUserManager.changeRegion(mSelectedRegion, false))
                    )
                    .show();
            return null;
        }, Task.UI_THREAD_EXECUTOR, ct);

    }

    private void saveUser(Task<Void> userOperation) {
        // The activity is finished in both outcomes: on failure through the error dialog's action,
        // on success after the current user has been fetched again.
        CancellationToken ct = mLifecycleCts.getToken();
        ((OnAirActivity) getActivity()).onLoadingChanged(true, "usermanager");
        userOperation.continueWithTask(task -> {
            if (task.isFaulted()) {
                ((OnAirActivity) getActivity()).onLoadingChanged(false, "usermanager");
                mAlertDialog = ErrorDialog.create(getActivity(), task.getError(), null, new IAction<Void>() {
                    @Override
                    public void execute(Void param) {
                        getActivity().finish();
                    }
                });
                mAlertDialog.show();
                return null;
            } else {
                // The current user is fetched again before finishing; the outcome of that fetch is
                // not inspected.
                return mUserManager.ensureCurrentUser().continueWith(task1 -> {
                    ((OnAirActivity) getActivity()).onLoadingChanged(false, "usermanager");
                    getActivity().finish();
                    return null;
                });
            }
        }, Task.UI_THREAD_EXECUTOR, ct);

    }

    private void replaceFragment(Fragment fragment) {
        // Replaces this fragment in the container and records the step on the back stack, so back
        // returns to the account screen.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();

        // Each branch first logs an analytics event when a context is attached, then acts.
        switch (v.getId()) {
            case R.id.btnChangeEmail:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventChangeEmail();
                }
                replaceFragment(new ChangeEmailFragment());
                break;
            case R.id.btnLogout:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventLogout();
                }
                doLogout();
                break;
            case R.id.btnRegion:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventChangeRegion();
                }
                // Only regions of the currently selected country are offered; the country itself
                // cannot be changed here.
                List<String> regionNames = Countries.getAvailableRegionNames(mSelectedRegion.getCountryName());
                // Pre-selects the current region. indexOf gives -1 when the name is absent, which
                // the max raises to 0, the first entry.
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(
                                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, regionNames),
                                Math.min(Math.max(regionNames.indexOf(mSelectedRegion.getRegionName()), 0), regionNames.size()), null)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            AlertDialog alert = (AlertDialog) dialog;
                            ListView lw = alert.getListView();
                            String choice = (String) lw.getItemAtPosition(lw.getCheckedItemPosition());
                            // Only an actual change replaces mSelectedRegion and refreshes the
                            // view, which puts the new name on the button; applying it waits until
                            // back or up finds isDirty true.
                            if (!choice.equals(mSelectedRegion.getRegionName())) {
                                mSelectedRegion = Countries.getRegionByName(mSelectedRegion.getCountryName(), choice);
                                updateViewState();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
            case R.id.btn_login:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventLogin();
                }
                login();
                break;
            case R.id.tvForgetPassword:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventForgotPassword();
                }
                replaceFragment(new ResetPasswordFragment());
                break;
            case R.id.tvSignUp:
                if (context != null) {
                    AppAnalytics analytics = AppAnalytics.instance(context);
                    analytics.trackEventSignUp();
                }
                replaceFragment(new SignUpFragment());
                break;
        }

    }

    private void doLogout() {
        ((OnAirActivity) getActivity()).onLoadingChanged(true, "usermanager");
        // After logout, ensureCurrentUser yields the user the service provides from then on, and
        // that user's region replaces the selection.
        mUserManager.logout();
        mUserManager.ensureCurrentUser().continueWith(task -> {
            ((OnAirActivity) getActivity()).onLoadingChanged(false, "usermanager");
            if (task.isFaulted()) {
                mAlertDialog = ErrorDialog.create(getActivity(), task.getError(), null, null);
                if (mAlertDialog != null)
                    mAlertDialog.show();
            } else {
                OnAirUser user = task.getResult();
                // Taking the new user's region as the selection keeps isDirty false; purchases are
                // then requested again and the view refreshed.
                mSelectedRegion = user.getRegion();
                ((OnAirActivity) getActivity()).getIabWrapper().getOnAirUserPurchases();
                updateViewState();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, mLifecycleCts.getToken());
    }

    private void doLogin(String username, String password) {
        ((OnAirActivity) getActivity()).onLoadingChanged(true, "usermanager");
        mUserManager.loginWithEmail(username, password).continueWith(task -> {
            ((OnAirActivity) getActivity()).onLoadingChanged(false, "usermanager");
            if (task.isFaulted()) {
                mAlertDialog = ErrorDialog.create(getActivity(), task.getError(), null, null);
                if (mAlertDialog != null)
                    mAlertDialog.show();
            } else {
                OnAirUser user = task.getResult();
                // The logged-in user's region becomes the selection, so the screen does not count
                // as dirty right after login.
                mSelectedRegion = user.getRegion();
                ((OnAirActivity) getActivity()).getIabWrapper().getOnAirUserPurchases();
                updateViewState();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onLicenceChanged(LicenceManager.LicenceState licenceState) {
        // Any state other than Free or Paid shows the fixed text N/A.
        switch (licenceState) {
            case Free:
                mTxvPurchaseState.setText(getString(R.string.purchase_state_free, getString(R.string.app_name)));
                break;
            case Paid:
                mTxvPurchaseState.setText(getString(R.string.purchase_state_purchased, getString(R.string.app_name)));
                break;
            default:
                mTxvPurchaseState.setText("N/A");
                break;
        }
    }
}
