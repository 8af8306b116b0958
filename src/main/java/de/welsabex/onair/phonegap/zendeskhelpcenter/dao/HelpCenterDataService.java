/*
 * Front for the help-center REST calls. Section and article loads pick a language, skip the
 * request when the id is empty, and return the API's task. Ticket creation first enriches the
 * request with device tags and support details, then adds Basic credentials. The only shared state
 * is the four injected collaborators, which are set once in the constructor.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.Countries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Credentials;

/**
 * The HelpCenterDataService is used to load and manage data from Zendesk help center.
 */
public class HelpCenterDataService {
    private final ZendeskApi mZendeskApi;
    private final AppConfig mAppConfig;
    private final Context mContext;
    private final UserService mUserManager;

    @Inject
    public HelpCenterDataService(ZendeskApi apiHelper, AppConfig appConfig, Context context, UserService userManager) {
        mZendeskApi = apiHelper;
        mAppConfig = appConfig;
        mContext = context;
        mUserManager = userManager;
    }

    /**
     * Loads the sections of a category.
     */
    public Task<SectionsModel> loadSections(final String categoryId) {
        // An empty or null id returns an already completed task with null, so no network call is
        // made.
        if (TextUtils.isEmpty(categoryId)) {
            return Task.forResult(null);
        } else {
            return mZendeskApi.getSections(getLanguage(), categoryId);
        }
    }

    /**
     * Loads the articles of a section.
     */
    public Task<ArticlesModel> loadArticles(final String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return Task.forResult(null);
        } else {
            return mZendeskApi.getArticles(getLanguage(), sectionId);
        }
    }

    /**
     * Creates a Zendesk support ticket from the specified user data.
     */
    public Task<CreateTicketResultModelProxy> createTicket(String name, String email, String subject, String body) {
        final String NA = "N/A";
        final List<String> tags = new ArrayList<String>();
        tags.add("android");
        // Tags are appended in a fixed order: android, country id, device model, app version, API
        // level.
        tags.add(Countries.currentCountry().getCountryId());
        String device = Build.MODEL;
        if (TextUtils.isEmpty(device)) {
            device = "";
        }
        else {
            // Spaces become underscores, so a model of "Pixel 4a" is tagged Pixel_4a. A null or
            // empty model adds an empty tag.
            device = device.replace(' ', '_');
        }
        tags.add(device);
        String version = NA;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays "N/A"
        }
        // Holds N/A when the package lookup fails.
        tags.add(version);
        tags.add("API " + Build.VERSION.SDK_INT);
        OnAirUser currentUser = mUserManager.getCurrentUser();
        // Support ID falls back to N/A when there is no current user.
        String internalInfo = "Support ID: " + (currentUser != null ? currentUser.getUserId() : NA) + "\nPackage: " + mContext.getPackageName() + "\n";
        // A null body becomes empty, and the internal info follows after a blank line. For
        // example, "Hi" with user 42 becomes Hi, CRLF, CRLF, then "Support ID: 42", a newline,
        // "Package: " plus the package name, and a final newline.
        body = (body != null ? body : "") + "\r\n\r\n" + internalInfo;
        final CreateTicketModelProxy model = new CreateTicketModelProxy(name, email, subject, body, tags);
        // The Basic credential user is the configured email followed by /token, and the configured
        // token is the password.
        return mZendeskApi.createTicket(Credentials.basic(String.format("%s/token", mAppConfig.getZendeskEmail()), mAppConfig.getZendeskToken()), model);
    }

    private String getLanguage() {
        // Any default locale whose language is German yields de. All others, such as fr, fall back
        // to en-us.
        if (Locale.getDefault().getLanguage().equals("de")) {
            return "de";
        }
        return "en-us";
    }
}
