package de.welsabex.onair.phonegap.zendeskhelpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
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

import java.util.List;

import stubs.servers.LocalServers;

public class HelpCenterActivityTest extends AppTest {

    @Test
    public void sectionsArticlesArticleAndTicketReachTheHelpCenter() {
        HelpCenterActivity help = launch(HelpCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpCenterActivity.class));
        RecyclerView sections = help.findViewById(R.id.list);
        clickRow(sections, "Senderliste");
        idleUntil(() -> help.findViewById(R.id.btn_new_ticket) != null);
        RecyclerView articles = help.findViewById(R.id.list);
        clickRow(articles, "Region wechseln");
        idleUntil(() -> help.findViewById(R.id.webview) != null);
        assertTrue(shadowOf((android.webkit.WebView) help.findViewById(R.id.webview)).getLastLoadData().data.contains("Land und Region"));

        help.findViewById(R.id.btn_new_ticket).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        NewTicketActivity form = launch(NewTicketActivity.class, next);
        Menu menu = ((Toolbar) form.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_item_submit).isEnabled());
        ((TextView) form.findViewById(R.id.chkEula)).performClick();
        ((EditText) form.findViewById(R.id.edtEmail)).setText("zuschauer@example.org");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Die Region lässt sich nicht ändern.");
        int before = LocalServers.helpCenter.tickets().size();
        menu.performIdentifierAction(R.id.menu_item_submit, 0);
        // A ticket with an empty subject is refused before anything is sent.
        assertNotNull(((EditText) form.findViewById(R.id.edtSubject)).getError());
        ((EditText) form.findViewById(R.id.edtSubject)).setText("Region & Sender");
        menu.performIdentifierAction(R.id.menu_item_submit, 0);

        idleUntil(() -> LocalServers.helpCenter.tickets().size() > before);
        List<JsonObject> tickets = LocalServers.helpCenter.tickets();
        assertEquals(before + 1, tickets.size());
        JsonObject ticket = tickets.get(tickets.size() - 1);
        assertEquals("Region & Sender", ticket.get("subject").getAsString());
        assertEquals("zuschauer@example.org", ticket.getAsJsonObject("requester").get("email").getAsString());
        assertTrue(ticket.getAsJsonObject("comment").get("body").getAsString().startsWith("Die Region lässt sich nicht ändern."));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void clickRow(RecyclerView list, String title) {
        idleUntil(() -> row(list, title) != null);
        row(list, title).performClick();
    }

    private static android.view.View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
