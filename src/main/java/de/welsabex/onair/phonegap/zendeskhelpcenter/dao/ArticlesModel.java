package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import java.util.List;

/**
 * A Zendesk articles model.
 */
public class ArticlesModel extends ZendeskResultModel {
    /**
     * May be null, in which case the mapper yields an empty list.
     */
    public List<ArticleModel> articles;
}
