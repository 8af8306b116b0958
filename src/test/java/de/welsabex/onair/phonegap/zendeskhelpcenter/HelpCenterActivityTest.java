/*
 * Walks the help center from the section list to an article and on to the new-ticket form, then
 * checks that the submitted ticket reaches LocalServers.helpCenter with its subject, requester
 * e-mail and description. The list steps wait on the main looper through idleUntil, while the
 * ticket wait polls the server from the test thread with sleeps.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.LocalServers;

public class HelpCenterActivityTest extends AppTest {

    @Test
    public void sectionsArticlesArticleAndTicketReachTheHelpCenter() {
        HelpCenterActivity help = launch(HelpCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpCenterActivity.class));
        clickRow(help.findViewById(R.id.list), "Senderliste");
        // The ticket button appearing shows the article list is up before its rows are searched.
        idleUntil(() -> help.findViewById(R.id.btn_new_ticket) != null);
        clickRow(help.findViewById(R.id.list), "Region wechseln");
        idleUntil(() -> help.findViewById(R.id.webview) != null);
        // The article is loaded into the WebView as data, so its text is read from the last
        // loadData call.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadData().data.contains("Land und Region"));

        help.findViewById(R.id.btn_new_ticket).performClick();
        // Robolectric does not start the next activity itself; the recorded intent is launched by
        // hand.
        NewTicketActivity form = launch(NewTicketActivity.class, shadowOf(help).getNextStartedActivity());
        Menu menu = ((Toolbar) form.findViewById(R.id.toolbar)).getMenu();
        // Submit is disabled before the EULA box is ticked.
        assertFalse(menu.findItem(R.id.menu_item_submit).isEnabled());
        form.findViewById(R.id.chkEula).performClick();
        ((EditText) form.findViewById(R.id.edtEmail)).setText("zuschauer@example.org");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Die Region lässt sich nicht ändern.");
        // Counted before submitting, so the wait can tell this ticket from earlier ones on the
        // same server.
        int before = LocalServers.helpCenter.tickets().size();
        menu.performIdentifierAction(R.id.menu_item_submit, 0);
        // A ticket with an empty subject is refused before anything is sent.
        assertNotNull(((EditText) form.findViewById(R.id.edtSubject)).getError());
        ((EditText) form.findViewById(R.id.edtSubject)).setText("Region & Sender");
        menu.performIdentifierAction(R.id.menu_item_submit, 0);

        JsonObject ticket = awaitTicket(before);
        assertEquals("Region & Sender", ticket.get("subject").getAsString());
        assertEquals("zuschauer@example.org", ticket.getAsJsonObject("requester").get("email").getAsString());
        assertTrue(ticket.getAsJsonObject("comment").get("body").getAsString().startsWith("Die Region lässt sich nicht ändern."));
        // The form ends by showing a dialog; its text is not checked.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The ticket the help center received after the first {@code before}. Waits without running the
     * main looper: the form's scroll bar fade never ends under Robolectric and would stall it.
     */
    private static JsonObject awaitTicket(int before) {
        // At most 200 polls of 100 ms, about 20 seconds, each reading the server's ticket list.
        for (int i = 0; i < 200 && LocalServers.helpCenter.tickets().size() <= before; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Exactly one new ticket: fewer means the wait timed out, more means a second submit went
        // through.
        assertEquals(before + 1, LocalServers.helpCenter.tickets().size());
        // Index before is the first ticket added after the count was taken.
        return LocalServers.helpCenter.tickets().get(before);
    }

    private static void clickRow(RecyclerView list, String title) {
        idleUntil(() -> row(list, title) != null);
        row(list, title).performClick();
    }

    private static View row(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out as children are searched, so a title off screen
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
