/*
 * Paging and sorting fields shared by list responses, inherited by the articles and sections
 * response models.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

public class ZendeskResultModel {
    public int count;
    public int page;
    public int per_page;
    public int page_count;
    public int next_page;
    public int previous_page;
    public String sort_by;
    public String sort_order;
}
