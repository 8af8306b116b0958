/*
 * Robolectric tests of push handling. One test delivers a renewed messaging token to the messaging
 * service and waits for it on the local account server. The other checks that an OPEN_DETAILS
 * intent resolves to the airing details screen, which then lists that airing's description. Both
 * use AppTest's launch and idleUntil helpers and the program data of LocalServers.
 */
package de.welsabex.onair.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bolts.Task;

import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.testing.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class PushTest extends AppTest {

    @Test
    public void newPushTokenReachesTheAccountService() {
        // The intent carries the Firebase messaging new-token action and a token extra;
        // buildService keeps it so that startCommand hands it to the service.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-renewed-token");
        ServiceController<OnAirFirebaseMessagingService> service = Robolectric.buildService(OnAirFirebaseMessagingService.class, newToken).create();
        // The app has loaded its user, as it does on start.
        Task<OnAirUser> user = service.get().mUserService.ensureCurrentUser();
        // The user ID is needed to look the token up on the account server, so the user task has
        // to finish first.
        idleUntil(user::isCompleted);
        String uid = user.getResult().getUserId();
        // Loading the user saves the process's own token; the renewed one must arrive after it.
        idleUntil(() -> LocalServers.account.token(uid, "de") != null);

        // Delivers the intent built above; the test then waits until the account server holds the
        // renewed token for this user under "de".
        service.startCommand(0, 1);
        idleUntil(() -> "fcm-renewed-token".equals(LocalServers.account.token(uid, "de")));
    }

    @Test
    public void openDetailsActionShowsThatAiring() {
        // Takes the first German airing that has a description, so there is known text to find in
        // the details list.
        ProgramData.Airing airing = LocalServers.programData.airings("de").stream().filter(a -> a.data().has("description")).findFirst().get();
        Intent push = new Intent("OPEN_DETAILS").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("programId", String.valueOf(airing.id()))
                .putExtra("stationIdentifier", String.valueOf(airing.stationId()));
        // Checks that the manifest routes this action to AiringDetailsActivity; setPackage limits
        // the lookup to this app.
        assertEquals(AiringDetailsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(push, 0).activityInfo.name);
        AiringDetailsActivity details = launch(AiringDetailsActivity.class, push);
        assertTrue(Rows.indexOf(Rows.of(details.findViewById(R.id.list)), airing.data().get("description").getAsString()) >= 0);
        // The screen stays open after showing the airing named by the string extras.
        assertFalse(details.isFinishing());
    }
}
