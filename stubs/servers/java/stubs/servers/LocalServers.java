// Starts the local replacements of the app's servers (programme guide, account, help center, chat
// bot) on 127.0.0.1, at the addresses that the app's shipped settings name
// (src/main/res/xml/remote_config_defaults.xml), and joins the account replacement to the Firebase
// Auth and Realtime Database stand-ins of the app's own process.
package stubs.servers;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;

public final class LocalServers {
    public static final int EPG_PORT = 47801;
    public static final int ACCOUNT_PORT = 47802;
    public static final int HELP_CENTER_PORT = 47803;
    public static final int CHAT_BOT_PORT = 47804;
    public static final String HELP_CENTER_EMAIL = "support@onair.invalid";
    public static final String HELP_CENTER_TOKEN = "local-help-center-token";

    public static ProgramData programData;
    public static EpgServer epg;
    public static AccountServer account;
    public static HelpCenterServer helpCenter;
    public static ChatBotServer chatBot;

    private LocalServers() {
    }

    /**
     * Starts all four once, the programme guide and chat bot serving the given data file: on the
     * settings' ports, or with atFreePorts on any free ports (the caller then points the app's
     * settings at them).
     */
    public static synchronized void start(Path epgData, boolean atFreePorts) throws IOException {
        if (epg != null) {
            return;
        }
        programData = new ProgramData(epgData, Clock.systemDefaultZone());
        epg = new EpgServer(programData);
        epg.start(atFreePorts ? 0 : EPG_PORT);
        account = new AccountServer(token -> FirebaseAuth.getInstance().verifyIdToken(token), new UserStore() {
            @Override
            public Object get(String path) {
                try {
                    return Tasks.await(FirebaseDatabase.getInstance().getReference(path).get()).getValue();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void set(String path, Object value) {
                try {
                    Tasks.await(FirebaseDatabase.getInstance().getReference(path).setValue(value));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        account.start(atFreePorts ? 0 : ACCOUNT_PORT);
        helpCenter = new HelpCenterServer(HelpCenterServer.FILE, HELP_CENTER_EMAIL, HELP_CENTER_TOKEN);
        helpCenter.start(atFreePorts ? 0 : HELP_CENTER_PORT);
        chatBot = new ChatBotServer(programData);
        chatBot.start(atFreePorts ? 0 : CHAT_BOT_PORT);
    }
}
