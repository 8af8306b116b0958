/*
 * Reads and replaces a screen's selected station ids as a list.
 */
package de.welsabex.onair.phonegap.fragments;

import java.util.List;

public interface IStationsEditor {
  public List<Long> getSelectedStations();

  public void setSelectedStations(List<Long> stationIds);
}
