/*
 * Holds one help-center article from an articles response. The fields are public and keep
 * snake_case names so that they can be matched to response keys by field name.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import java.util.List;

/**
 * A Zendesk article model.
 */
public class ArticleModel {

    public long id;
    public String url;
    public String html_url;
    public long section_id;
    public boolean comments_disabled;
    public boolean draft;
    public boolean promoted;
    public int position;
    public int vote_sum;
    public int vote_count;
    public String created_at;
    public String updated_at;
    public String name;
    public String title;
    public String source_locale;
    public String locale;
    public long author_id;
    public boolean outdated;
    /**
     * Article HTML, copied unchanged into the bindable model's Content.
     */
    public String body;
    public List<String> label_names;
}
