/*
 * Mutable chat list item holding a view type, optional text and a busy flag; the view type chooses
 * the row's holder.
 */
package de.welsabex.onair.phonegap.viewholders;

import de.welsabex.tollo.ui.recyclerView.BindableModel;

public class ChatMessageBindableModel implements BindableModel {
    private CharSequence text;

    private boolean isBusy;
    private int viewType;

    public ChatMessageBindableModel(int viewType,boolean isBusy) {
        // Here null can only match the CharSequence overload, because a boolean cannot be null;
        // the text constructor leaves isBusy false.
        this(viewType, null);
        this.isBusy = isBusy;
    }

    public ChatMessageBindableModel(int viewType, CharSequence text) {
        this.viewType = viewType;
        this.text = text;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
