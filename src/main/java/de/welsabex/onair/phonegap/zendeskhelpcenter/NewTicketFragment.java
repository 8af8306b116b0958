/*
 * Collects an email, subject and description and submits them as a ticket through the loader with
 * id 1. That loader is created in onCreateView with whatever URI mContentUrl holds, which is none
 * before the first submit. submit validates the fields, builds a newticket content URI and passes
 * it to the loader with setUri. onLoadFinished shows a confirmation dialog that closes the
 * activity. mContentUrl survives recreation, so onResume can give the same URI back to the loader.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import de.welsabex.onair.phonegap.helpers.IntentUtils;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.CreateTicketResultModelProxy;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterCreateTicketLoader;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;

import java.util.ArrayList;

import javax.inject.Inject;

public class NewTicketFragment extends ConnectionAwareFragment implements
        LoaderManager.LoaderCallbacks<Task<CreateTicketResultModelProxy>>
{
    private AutoCompleteTextView mEdtEmail;
    private EditText             mEdtSubject;
    private EditText             mEdtComment;

    /**
     * Text from the arguments that is appended below the description in the ticket comment.
     */
    private String                     mContentExtra;
    /**
     * URI of the last ticket request that passed validation. It stays null until then, and is
     * saved and restored with the form.
     */
    private String                     mContentUrl  = null;

    @Inject  HelpCenterLoaderFactory mLoaderFactory;
    @Inject UserService mUserManager;
    @Inject AppConfig mAppConfig;

    private CheckBox mAccepted;

    /**
     * The content is stored as a CharSequence under "contentextra". onCreateView reads it with
     * getString, using "" as the default.
     */
    public static NewTicketFragment newInstance(String content)
    {
        NewTicketFragment fragment = new NewTicketFragment();
        Bundle args = new Bundle();
        args.putCharSequence("contentextra", content);
        fragment.setArguments(args);
        return fragment;
    }

    public NewTicketFragment()
    {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        View rootView = inflater.inflate(R.layout.fragment_zendesk_new_ticket, container, false);


        setHasOptionsMenu(true);


        mEdtEmail = (AutoCompleteTextView) rootView.findViewById(R.id.edtEmail);

        // The suggestion adapter starts with an empty list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        mEdtEmail.setAdapter(adapter);
        mEdtSubject = (EditText) rootView.findViewById(R.id.edtSubject);
        mEdtComment = (EditText) rootView.findViewById(R.id.edtDescription);
        // Restores typed text after recreation. A signed-in user's non-empty email, set just
        // below, then overrides the restored email.
        if(savedInstanceState != null){
            mEdtEmail.setText(savedInstanceState.getString("email", ""));
            mEdtSubject.setText(savedInstanceState.getString("subject", ""));
            mEdtComment.setText(savedInstanceState.getString("comment", ""));
            mContentUrl = savedInstanceState.getString("contenturl");
        }

        if(mUserManager.getCurrentUser() != null && !TextUtils.isEmpty(mUserManager.getCurrentUser().getEmail()))
        {
            mEdtEmail.setText(mUserManager.getCurrentUser().getEmail());
        }


        mAccepted = (CheckBox) rootView.findViewById(R.id.chkEula);

        TextView eula = (TextView) rootView.findViewById(R.id.eula);
        // Web links in the terms text open through IntentUtils.openUrl. Returning true marks the
        // click as handled.
        BetterLinkMovementMethod
                .linkify(Linkify.WEB_URLS, eula)
                .setOnLinkClickListener((textView, url) ->
                {
                    IntentUtils.openUrl(getActivity(), url);
                    return true;
                });

        // The string resource is used as a format string, filled with the terms URL and then the
        // privacy URL, and parsed as HTML.
        eula.setText(Html.fromHtml(String.format(
                getString(R.string.title_accept_eula),
                mAppConfig.getUrlTerms(),
                mAppConfig.getUrlPrivacy())));


        mContentExtra = getArguments().getString("contentextra", "");

        // Creates or reuses loader 1. Before the first submit, getContentUri gives it a null URI.
        getLoaderManager().initLoader(1, null, this);

        return rootView;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_zendesk_new_ticket, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_submit);
        if(menuItem != null){
            // The submit item starts enabled only if the terms checkbox is already ticked, for
            // example after recreation, and then follows the checkbox as it changes.
            CheckBox chkEula = (CheckBox)getView().findViewById(R.id.chkEula);
            menuItem.setEnabled(chkEula.isChecked());
            chkEula.setOnCheckedChangeListener((buttonView, isChecked) -> menuItem.setEnabled(isChecked));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_submit)
        {
            submit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the form and mContentUrl under the keys onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putString("email", mEdtEmail.getText().toString());
        outState.putString("subject", mEdtSubject.getText().toString());
        outState.putString("comment", mEdtComment.getText().toString());
        outState.putString("contenturl", mContentUrl);

        super.onSaveInstanceState(outState);
    }

    /**
     * Every field is checked before returning, so each bad field shows its own error. Focus goes
     * to the last failing field in the order email, subject, comment. For example, with an empty
     * subject and an empty comment, both show errors and focus lands on the comment.
     */
    private void submit(){
        clearErrors();
        boolean fError = false;
        View focusView = null;

        String email = mEdtEmail.getText().toString();
        String subject = mEdtSubject.getText().toString();
        String comment = mEdtComment.getText().toString();

        // The email must be non-empty and match Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            mEdtEmail.setError(getResources().getString(R.string.error_email_required));
            focusView = mEdtEmail;
            fError = true;
        }
        if (TextUtils.isEmpty(subject))
        {
            mEdtSubject.setError(getResources().getString(R.string.error_subject_required));
            focusView = mEdtSubject;
            fError = true;
        }
        if (TextUtils.isEmpty(comment))
        {
            mEdtComment.setError(getResources().getString(R.string.error_description_required));
            focusView = mEdtComment;
            fError = true;
        }
        if (fError)
        {
            focusView.requestFocus();
            return;
        }

        // user input is encoded so that '&', '#', '+' or '%' cannot break the query
        mContentUrl = String.format("content://com.zendesk.helpcenter/newticket?name=%s&email=%s&subject=%s&comment=%s", Uri.encode(email), Uri.encode(email), Uri.encode(subject), Uri.encode(String.format("%s\r\n%s\r\n", comment, mContentExtra)));

        // The comment value is the description followed by CRLF, then mContentExtra followed by
        // CRLF. For example, "Hi" with an empty extra becomes "Hi\r\n\r\n", which is encoded as
        // Hi%0D%0A%0D%0A. The new URI reaches the loader only through setUri, so nothing is passed
        // on when no loader exists.
        HelpCenterCreateTicketLoader createTicketLoader = (HelpCenterCreateTicketLoader) (Loader) getLoaderManager().getLoader(1);
        if (createTicketLoader != null)
        {
            createTicketLoader.setUri(getContentUri());
        }


    }

    /**
     * Clears errors from the previous attempt so only the fields that fail this time are marked.
     */
    private void clearErrors()
    {
            mEdtEmail.setError(null);
            mEdtComment.setError(null);
            mEdtSubject.setError(null);
    }


    @Override
    public void retryLoad() {
        // Makes the loader fetch again with its current URI, as after a connection error.
        getLoaderManager().getLoader(1).forceLoad();
    }

    @Override
    public void onResume(){
        super.onResume();
        Context app = getContext();
        if(app != null){
            AppAnalytics.instance(app).trackScreenViewHelpCenterNewTicket();
        }

        // Re-attaches the activity as listener, which onPause removed, and gives the loader the
        // current URI. That URI is null before the first submit.
        HelpCenterCreateTicketLoader loader = (HelpCenterCreateTicketLoader) (Loader) getLoaderManager().getLoader(1);
        if(loader != null){
            loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
            loader.setUri(getContentUri());
        }
    }

    /**
     * Returns null until submit has built a URI.
     */
    private Uri getContentUri(){
        if(mContentUrl != null){
            return Uri.parse(mContentUrl);
        }
        return null;
    }

    @Override
    public void onPause(){
        // Detaches the activity so the loader does not report progress to it while paused.
        HelpCenterCreateTicketLoader loader = (HelpCenterCreateTicketLoader) (Loader) getLoaderManager().getLoader(1);
        if(loader != null){
            loader.setLoadingListener(null);
        }

        super.onPause();
    }


    @Override
    public Loader<Task<CreateTicketResultModelProxy>> onCreateLoader(int id, Bundle args)
    {
        // The loader gets the current URI, which is null before any submit or the saved one after
        // recreation.
        HelpCenterCreateTicketLoader loader = mLoaderFactory.createCreateTicketLoader(getActivity(), getContentUri());
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener)getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<CreateTicketResultModelProxy>> loader, Task<CreateTicketResultModelProxy> result)
    {
        // Faults go to the base class's error handling. Cancelled or null results show nothing.
        if (result.isFaulted())
        {
            onConnectionError(result.getError());
            return;
        }

        if (result.isCancelled() || result.getResult() == null){
            return;
        }

        // The OK button dismisses the dialog and finishes the host activity, closing the ticket
        // screen after a successful submit.
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.dialog_create_ticket_title_submited)
                .setMessage(getString(R.string.dialog_create_ticket_submited))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).create();

        alert.show();
    }

    /**
     * The fragment keeps no reference to the loader's result, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Task<CreateTicketResultModelProxy>> loader)
    {
        
    }
}
