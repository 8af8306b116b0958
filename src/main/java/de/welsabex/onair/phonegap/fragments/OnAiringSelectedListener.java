package de.welsabex.onair.phonegap.fragments;

/** Callback for the selection of an airing. */
public interface OnAiringSelectedListener {
  /** Called when the user selects an airing */
  public void onAiringSelected(long airingId, long stationId, String title);
}
