/*
 * Converts article responses into UI bindable models. The list overload walks the response's
 * articles in order and passes each one to the single-article overload, which copies name, id and
 * body.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.ArticleBindableModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.HelpCenterBindableModel;

import java.util.ArrayList;
import java.util.List;

public class ArticleModelToBindableModelMapper {

    /**
     * Title comes from name, not from title. The article must be non-null because its fields are
     * read directly.
     */
    public HelpCenterBindableModel transform(ArticleModel article)
    {
        ArticleBindableModel m = new ArticleBindableModel();
        m.Title = article.name;
        m.Id = article.id;
        m.Content = article.body;
        return m;
    }

    public List<HelpCenterBindableModel> transform(ArticlesModel bindableModel)
    {
        List<HelpCenterBindableModel> result = new ArrayList<HelpCenterBindableModel>();
        // A null response or a null articles list yields an empty list, never null.
        if(bindableModel != null && bindableModel.articles != null)
        {
            List<ArticleModel> articleList = bindableModel.articles;
            for(ArticleModel article : articleList)
            {
                result.add(transform(article));
            }
        }
        return result;
    }
}
