/*
 * Section list model using the inherited Id and Title, with view type 0.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

public class SectionBindableModel extends HelpCenterBindableModel {
    @Override
    public int getViewType() {
        return 0;
    }
}
