/*
 * Hosts the new-ticket form. createIntent records the caller and an optional extra content string.
 * onCreate sets up the toolbar and title and, on first creation only, adds a NewTicketFragment
 * built from that content to R.id.container.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import de.welsabex.onair.phonegap.R;

public class NewTicketActivity  extends ZendeskActivity
{
    public static Intent createIntent(Context parent, String content)
    {
        Intent i = new Intent();
        i.putExtra("ParentClassName", parent.getClass().getName());
        // Null content is stored as an empty string, so the fragment always receives text it can
        // append to the comment.
        i.putExtra("contentextra", content == null ? "" : content);
        i.setClass(parent, NewTicketActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(!TextUtils.isEmpty(getIntent().getStringExtra("ParentClassName")));
                actionBar.setTitle(getString(R.string.title_activity_new_ticket));
            }
        }

        // Skipped on recreation, because the fragment manager restores the fragment, which
        // restores its own form fields.
        if (savedInstanceState == null) {
            NewTicketFragment fragment = NewTicketFragment.newInstance(getIntent().getStringExtra("contentextra"));
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
        }
    }

}
