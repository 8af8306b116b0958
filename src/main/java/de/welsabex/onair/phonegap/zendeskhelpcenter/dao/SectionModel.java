/*
 * One help-center section from a sections response. Only name and id are read by the section
 * mapper.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

/**
 * A section model.
 */
public class SectionModel {

    public long id;
    public String url;
    public String html_url;
    public long category_id;
    public int position;
    public String sorting;
    public String created_at;
    public String updated_at;
    public String name;
    public String description;
    public String locale;
    public String source_locale;
    public boolean outdated;
}
