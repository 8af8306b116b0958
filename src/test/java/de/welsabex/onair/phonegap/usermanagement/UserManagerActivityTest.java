/*
 * Drives the account screen of UserManagerActivity through its fragment's views, against
 * FirebaseAuth and FirebaseDatabase: sign-up, logout and login, a wrong password, password reset,
 * e-mail change (also while the screen is stopped), region change and the analytics switch. Each
 * test starts signed out, opens the screen with open(), then acts through click and type, which
 * look views up in whichever fragment the container shows at that moment. It waits with idleUntil
 * or settle, answers dialogs found by their message text through dialog and ok, and reads stored
 * values back with read.
 */
package de.welsabex.onair.phonegap.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.time.Duration;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.servers.LocalServers;

public class UserManagerActivityTest extends AppTest {
    private static final String PASSWORD = "geheim123";
    private UserManagerActivity activity;

    /**
     * Firebase and Countries are shared by every test in the process, so the user and country left
     * by the previous test are cleared first.
     */
    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
        Countries.setCurrentCountry(null);
        // one IABWrapper per process: let this test's application make its own
        ReflectionHelpers.setStaticField(IABWrapper.class, "instance", null);
    }

    @Test
    public void signUpNeedsTheEulaAndAttachesTheEmailToTheUser() {
        open();
        // open() leaves a user signed in although setup signed out, so getUid works; the later
        // assertEquals shows that sign-up keeps this uid instead of creating a new user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid(), email = newEmail();
        click(R.id.tvSignUp);
        type(R.id.edtUsername, email);
        type(R.id.edtPassword, PASSWORD);
        type(R.id.edtPasswordConfirm, PASSWORD);
        // Both passwords are typed, yet the button stays disabled while the EULA box is unchecked.
        assertFalse(view(R.id.btn_login).isEnabled());
        click(R.id.chkEula);
        click(R.id.btn_login);
        ok(R.string.signup_success);

        // view() searches whatever fragment is current, which may still be the sign-up form, so
        // the id can be absent and the null check is needed.
        idleUntil(() -> view(R.id.logedinView) != null && view(R.id.logedinView).getVisibility() == View.VISIBLE);
        assertEquals(email, text(R.id.email));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        assertFalse(user.isAnonymous());
        assertEquals(email, read("users/" + uid + "/email"));
    }

    @Test
    public void logoutThenLoginBringsTheAccountBack() {
        String email = account();
        open();
        assertEquals(email, text(R.id.email));
        click(R.id.btnLogout);
        // Logging out leaves an anonymous user rather than no user, as the next assertion checks.
        idleUntil(() -> view(R.id.logedoutView).getVisibility() == View.VISIBLE);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        login(email, PASSWORD);
        idleUntil(() -> view(R.id.logedinView).getVisibility() == View.VISIBLE);
        assertEquals(email, text(R.id.email));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void wrongPasswordIsReportedAsInvalidCredentials() {
        String email = account();
        FirebaseAuth.getInstance().signOut();
        open();
        login(email, "falsch123");
        // The error dialog is only waited for, not dismissed, and the account stays anonymous.
        dialog(R.string.error_invalid_login_credentials);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void passwordResetIsRequestedForTheEmail() {
        String email = account();
        FirebaseAuth.getInstance().signOut();
        open();
        click(R.id.tvForgetPassword);
        type(R.id.edtEmail, email);
        click(R.id.btn_login);
        ok(R.string.passwordReset_success);
        // Confirming the success dialog closes the whole activity.
        assertTrue(activity.isFinishing());
        assertTrue(FirebaseAuth.getInstance().getPasswordResetRequests().contains(email));
    }

    @Test
    public void changedEmailIsShownAndSignsIn() {
        String email = account(), changed = newEmail();
        open();
        click(R.id.btnChangeEmail);
        // The change form comes prefilled with the current address.
        assertEquals(email, text(R.id.edtEmail));
        type(R.id.edtPassword, PASSWORD);
        type(R.id.edtNewEmail, changed);
        click(R.id.btn_login);
        ok(R.string.changeEmail_success);

        idleUntil(() -> view(R.id.logedinView) != null && changed.equals(text(R.id.email)));
        FirebaseAuth.getInstance().signOut();
        // isSuccessful is checked at once, so the returned task is expected to be complete
        // already.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(changed, PASSWORD).isSuccessful());
    }

    @Test
    public void emailChangeAnsweredWhileTheScreenIsStoppedShowsItsResultOnReturn() {
        account();
        String changed = newEmail();
        open();
        click(R.id.btnChangeEmail);
        type(R.id.edtPassword, PASSWORD);
        type(R.id.edtNewEmail, changed);
        // performClick without settle(), so the fragment is capped at CREATED before the main
        // looper runs anything the click started.
        view(R.id.btn_login).performClick();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Capping the fragment at CREATED stops it, as leaving the screen would, while the
        // activity stays open.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.CREATED).commitNow();
        idleUntil(() -> changed.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
        // Lets pending main-looper work run while the fragment is still stopped; only after
        // resuming is the success dialog expected.
        settle();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.RESUMED).commitNow();
        ok(R.string.changeEmail_success);
    }

    @Test
    public void regionChangeWithStationResetSavesRegionAndItsStations() {
        open();
        String user = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        click(R.id.btnRegion);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView regions = picker.getListView();
        // The picker is a single-choice list in the order of the DACH region names, so the row
        // index of Österreich in that list selects it.
        regions.setItemChecked(Countries.getAvailableRegionNames("DACH").indexOf("Österreich"), true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Österreich".contentEquals(((TextView) view(R.id.btnRegion)).getText()));

        // Leaving the screen after a region change asks whether to reset the stations.
        activity.onBackPressed();
        // the default line-up of Deutschland holds a station Österreich lacks
        ok(R.string.dialog_reset_stations);
        idleUntil(() -> activity.isFinishing());
        // The region is stored as a Long, 1L here, not as its name.
        assertEquals(1L, read(user + "/region"));
        // Stations are compared as the ordered id list that LocalServers.programData gives for
        // "de" and 1.
        assertEquals(LocalServers.programData.stations("de", 1).stream().map(s -> s.get("id").getAsLong()).collect(Collectors.toList()),
                read(user + "/stations"));
    }

    @Test
    public void analyticsCheckboxSwitchesTheTrackersAndPurchaseStateIsShown() {
        open();
        Context app = RuntimeEnvironment.getApplication();
        String free = app.getString(R.string.purchase_state_free, app.getString(R.string.app_name));
        // The purchase line is filled in later, so the test waits for the free text before
        // touching the checkbox.
        idleUntil(() -> free.equals(text(R.id.purchaseState)));
        assertTrue(AppAnalytics.instance(app).hasEnabledTracker());
        click(R.id.chkAnalytics);
        assertFalse(AppAnalytics.instance(app).hasEnabledTracker());
        // Unchecking must leave no true value at all in the analytics preferences.
        assertFalse(app.getSharedPreferences("welsabex_analytics", Context.MODE_PRIVATE).getAll().containsValue(true));
        click(R.id.chkAnalytics);
        assertTrue(AppAnalytics.instance(app).hasEnabledTracker());
    }

    /** An e-mail account, signed in, as a former sign-up left it. */
    private static String account() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        return email;
    }

    private static String newEmail() {
        // Eight characters of a random UUID keep addresses distinct between tests that share the
        // auth state.
        return "nutzer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
    }

    private static Object read(String path) {
        // getResult does not wait: it throws unless the task returned by get() is already
        // complete.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue();
    }

    private void open() {
        activity = launch(UserManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserManagerActivity.class));
        // Tests start only once the region button is enabled.
        idleUntil(() -> view(R.id.btnRegion).isEnabled());
    }

    private void login(String email, String password) {
        type(R.id.edtUsername, email);
        type(R.id.edtPassword, password);
        click(R.id.btn_login);
    }

    /** A view of the fragment the account screen shows now. */
    private View view(int id) {
        // requireView throws when the current fragment has no view yet, so callers reach it only
        // after waiting for the screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * No settle() here; the following click settles.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * Runs what is due now. Not idle(): under the legacy graphics a scroll bar, once it fades, asks
     * for frame after frame, and idle() would run them for ever.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private static void ok(int message) {
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static AlertDialog dialog(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // Waits until the latest dialog is an AlertDialog, is showing and carries exactly this
        // message text.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
