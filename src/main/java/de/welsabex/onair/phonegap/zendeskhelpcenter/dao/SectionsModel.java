package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import java.util.List;

/**
 * A Zendesk sections model.
 */
public class SectionsModel extends ZendeskResultModel {
    /**
     * May be null, in which case the mapper yields an empty list.
     */
    public List<SectionModel> sections;
}
