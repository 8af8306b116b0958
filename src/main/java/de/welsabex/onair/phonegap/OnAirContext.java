/*
 * Holds the app-wide selected day, kept no earlier than today, together with the settings manager
 * passed to its constructor.
 */
package de.welsabex.onair.phonegap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.threeten.bp.LocalDate;

@Singleton
public class OnAirContext {
	public LocalDate getSelectedDate() {
		// check if selected date is before today
		LocalDate today = LocalDate.now();
		// Checked on every read, so a date chosen yesterday comes back as today once the day has
		// passed. setSelectedDate, by contrast, silently ignores past dates.
		if (mSelectedDate.isBefore(today)) {
			mSelectedDate = today;
		}
		return mSelectedDate;

	}

	public void setSelectedDate(final LocalDate selectedDate) {
		if (selectedDate.isBefore(LocalDate.now())) {
			return;
		}

		mSelectedDate = selectedDate;
	}

	public SettingsManager getSettings() {
		return mSettingsManager;
	}

	@Inject
	public OnAirContext (SettingsManager settings) {
		mSettingsManager = settings;
		mSelectedDate = LocalDate.now();
	}


	private LocalDate mSelectedDate;
	private SettingsManager mSettingsManager;
}
