/*
 * Holds a tab's title and the time of day it shows; both are set once at construction.
 */
package de.welsabex.onair.phonegap.daos;

import org.threeten.bp.LocalTime;

public class RunningAiringTabPage {
	private String mTitle;
	private LocalTime mTime;

	public RunningAiringTabPage(String title, LocalTime time) {
		mTitle = title;
		mTime = time;
	}

	public String getTile() {
		return mTitle;
	}

	public LocalTime getDateToShow() {
		return mTime;
	}
}
