/*
 * Reminder row with a button whose icon reflects the model's IsEnabled flag. Tapping the button
 * flips the flag on the model and swaps the icon to match.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;

import de.welsabex.onair.phonegap.R;

public class ReminderViewHolder<T extends DefaultBindableModel.ReminderBindableModel> extends TitleSubheadButtonViewHolder<T> {


    @SuppressWarnings("WeakerAccess")
    public ReminderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(T data) {
        super.onBindView(data);
        button.setImageResource(data.IsEnabled ? R.drawable.icon_reminder_enabled : R.drawable.icon_reminder_disabled);
    }

    @Override
    protected void onButtonClicked(T data) {
        // Runs before the click listener is notified, so the listener already sees the new value;
        // for example, true becomes false.
        data.IsEnabled = !getItem().IsEnabled;
        button.setImageResource(getItem().IsEnabled ? R.drawable.icon_reminder_enabled : R.drawable.icon_reminder_disabled);
    }
}
