package de.welsabex.onair.phonegap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.testing.AppTest;
import de.welsabex.onair.phonegap.viewholders.ChatMessageBindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalTime;
import java.time.ZonedDateTime;

import stubs.servers.LocalServers;
import stubs.servers.ProgramData;

public class ChatBotFragmentTest extends AppTest {

    @Test
    public void hostedChatBotAnswersWithBroadcastsOfTheProgramme() {
        AppCompatActivity host = host();
        RecyclerView chat = host.findViewById(R.id.rcv);
        idleUntil(() -> text(chat, 0).length() > 0);

        ask(host, "Was läuft heute um 20:15?");
        idleUntil(() -> chat.getAdapter().getItemCount() == 3 && text(chat, 2).length() > 0);

        Spanned answer = (Spanned) text(chat, 2);
        ClickableSpan[] links = answer.getSpans(0, answer.length(), ClickableSpan.class);
        ZonedDateTime primeTime = LocalServers.programData.now("de").with(LocalTime.of(20, 15));
        assertTrue(links.length > 0);
        for (ClickableSpan link : links) {
            link.onClick(chat);
            Intent details = shadowOf(host).getNextStartedActivity();
            assertEquals(AiringDetailsActivity.class.getName(), details.getComponent().getClassName());
            ProgramData.Airing airing = LocalServers.programData.airing("de", details.getLongExtra("id", 0));
            assertEquals(airing.stationId(), details.getLongExtra("stationid", 0));
            assertTrue(airing.runsAt(primeTime));
            assertEquals(airing.title(), answer.subSequence(answer.getSpanStart(link), answer.getSpanEnd(link)).toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void questionTakesTheSlotOfAWelcomeThatNeverCame() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppCompatActivity host = host();
        shadowOf(connectivity).setActiveNetworkInfo(online);

        ask(host, "Was läuft jetzt?");
        RecyclerView chat = host.findViewById(R.id.rcv);
        idleUntil(() -> text(chat, chat.getAdapter().getItemCount() - 1).length() > 0);
        BindableViewHolderAdapter<ChatMessageBindableModel> items = (BindableViewHolderAdapter<ChatMessageBindableModel>) chat.getAdapter();
        assertEquals(2, items.getItemCount());
        assertEquals("Was läuft jetzt?", items.getItem(0).getText());
    }

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatBotFragment()).commitNow();
        return host.get();
    }

    private static void ask(AppCompatActivity host, String question) {
        EditText query = host.findViewById(R.id.editQuery);
        query.setText(question);
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static CharSequence text(RecyclerView chat, int position) {
        RecyclerView.ViewHolder row = chat.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.title)).getText();
    }
}
