/*
 * Shows one help-center article. The title and HTML body passed to newInstance are stored in the
 * argument Bundle. onCreateView puts the title in the host's action bar and the body in a WebView,
 * and adds a button that opens the new-ticket screen. Each resume reports a screen view to
 * analytics.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;

public class ArticleFragment extends Fragment
{

    /**
     * Title and content go into the arguments rather than fields, so the framework restores them
     * when it recreates the fragment. onCreateView reads them back under the same "title" and
     * "content" keys.
     */
    public static ArticleFragment newInstance(String title, String content)
    {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleFragment()
    {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_zendesk_article, container, false);

        // The cast requires an AppCompatActivity host. When there is no action bar, the title is
        // simply not shown.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(getArguments().getString("title"));
        }


        Button btnNewTicket = (Button) rootView.findViewById(R.id.btn_new_ticket);
        btnNewTicket.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                // The ticket screen is started with empty extra content, so the ticket body
                // carries nothing from this article.
                startActivity(NewTicketActivity.createIntent(getActivity(), ""));
            }

        });

        WebView view = ((WebView) rootView.findViewById(R.id.webview));

        // The MIME type declares UTF-8, so the article HTML is read as UTF-8. loadData reads the
        // text as URL-encoded, so '%' and '#' are escaped to reach the page as they are.
        String content = getArguments().getString("content");
        view.loadData(content != null ? content.replace("%", "%25").replace("#", "%23") : null, "text/html; charset=UTF-8", null);

        return rootView;
    }

    @Override public void onResume()
    {
        super.onResume();
        // getContext returns null while the fragment is detached, so no screen view is tracked
        // then.
        Context app = getContext();
        if(app != null){
            AppAnalytics.instance(app).trackScreenViewHelpCenterArticle();
        }

    }
}
