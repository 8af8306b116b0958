/*
 * Article list item that adds Content text to the inherited Id and Title and reports view type 0.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

public class ArticleBindableModel extends HelpCenterBindableModel {

    public String Content;

    @Override
    public int getViewType() {
        return 0;
    }
}
