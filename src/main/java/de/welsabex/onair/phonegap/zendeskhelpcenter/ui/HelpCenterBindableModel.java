/*
 * Base for help-center list models, holding the public Id and Title, with each subclass choosing
 * its view type.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

import de.welsabex.tollo.ui.recyclerView.BindableModel;

public abstract class HelpCenterBindableModel implements BindableModel {

    public long Id;
    public String Title;

    @Override
    public abstract int getViewType();
}
