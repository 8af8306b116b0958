package de.welsabex.onair.phonegap.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import de.welsabex.onair.phonegap.activities.MainActivity;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.testing.AppTest;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.LocalServers;

public class ConnectionAwareFragmentTest extends AppTest {

    @Test
    public void australianUserPicksTheRegionOnTheFirstRun() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            FirebaseAuth.getInstance().signOut();
            Countries.setCurrentCountry(null);
            Application app = RuntimeEnvironment.getApplication();
            launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            picker.getListView().setItemChecked(Countries.getAvailableRegionNames("Australia").indexOf("Perth"), true);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            String user = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
            List<Long> perth = LocalServers.programData.stations("au", 6).stream().map(s -> s.get("id").getAsLong()).collect(Collectors.toList());
            idleUntil(() -> perth.equals(FirebaseDatabase.getInstance().getReference(user + "/stations").get().getResult().getValue()));
            Map<?, ?> saved = (Map<?, ?>) FirebaseDatabase.getInstance().getReference(user).get().getResult().getValue();
            assertEquals("au", saved.get("country"));
            assertEquals(6L, saved.get("region"));
        } finally {
            // The next test starts as a new German user.
            TimeZone.setDefault(zone);
            FirebaseAuth.getInstance().signOut();
            Countries.setCurrentCountry(null);
        }
    }
}
