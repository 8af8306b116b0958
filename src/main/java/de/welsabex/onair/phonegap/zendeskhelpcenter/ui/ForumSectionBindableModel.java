/*
 * Section model that differs from its parent only by reporting view type 1.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

public class ForumSectionBindableModel extends SectionBindableModel {

    @Override
    public int getViewType() {
        return 1;
    }
}
