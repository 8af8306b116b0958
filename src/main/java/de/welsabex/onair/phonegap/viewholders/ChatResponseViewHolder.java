/*
 * Binds a chat message to a text view, plus a progress bar when the layout has one, showing the
 * bar only while the message is busy.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;

public class ChatResponseViewHolder extends ViewHolderBase<ChatMessageBindableModel> {
    protected TextView title;
    protected ProgressBar progressBar;

    public ChatResponseViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        progressBar = itemView.findViewById(R.id.progress);
        // LinkMovementMethod makes links in the text clickable; it is set once here because it
        // stays in place across rebinding.
        title.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBindView(ChatMessageBindableModel model) {
        title.setText(model.getText());
        // Layouts without R.id.progress give a null progress bar, and the busy state is then
        // simply not shown.
        if(progressBar != null){
            progressBar.setVisibility(model.isBusy() ? View.VISIBLE : View.GONE);
        }
    }

}
