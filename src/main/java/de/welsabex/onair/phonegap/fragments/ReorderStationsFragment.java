/*
 * Shows the user's selected stations in a reorderable list, built from the station map that
 * EditStationsActivity delivers through onStationsLoaded. Station ids are turned into bindable
 * models by looking them up in the last loaded map, both on load and in setSelectedStations.
 * getSelectedStations reads the ids back in the list's current order. The same _selectedStations
 * object is handed to both the adapter and the list view, and it is cleared and refilled in place
 * rather than replaced.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.EditStationsActivity;
import de.welsabex.onair.phonegap.adapters.ReorderStationsListViewAdapter;
import de.welsabex.onair.phonegap.controls.ReorderListView;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReorderStationsFragment extends Fragment
    implements IStationsEditor, EditStationsActivity.OnStationsLoadedListener {
  private LinkedList<DefaultBindableModel.StationBindableModel> _selectedStations =
      new LinkedList<>();
  /**
   * Empty until the first onStationsLoaded call; until then, setSelectedStations drops every id.
   */
  private Map<Long, Station> _allStations = new HashMap<>();
  private ReorderListView<DefaultBindableModel.StationBindableModel> listView;
  private ReorderStationsListViewAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_reorder_stations, container, false);

    listView = (ReorderListView<DefaultBindableModel.StationBindableModel>) v.findViewById(R.id.list_Stations);
    adapter = new ReorderStationsListViewAdapter(getActivity(), _selectedStations);
    // Uses the list as filled so far, so stations loaded before the view existed still appear.
    listView.setItemList(_selectedStations);
    listView.setAdapter(adapter);

    return v;
  }

  @Override
  public void onStationsLoaded(Map<Long, Station> stations, List<Long> activeIds) {
    _allStations = stations;

    _selectedStations.clear();
    // Keeps the order of activeIds. Ids that are not in the map are skipped, and a repeated id
    // gives a repeated entry.
    for (long stationId : activeIds) {
      if (_allStations.containsKey(stationId)) {
        Station station = _allStations.get(stationId);
        _selectedStations
            .add(
                new DefaultBindableModel.Builder(0)
                    .title(station.title())
                    .imageRequest(ImageRequest.createLogoRequest(station.logo()))
                    .asStationModel(station.id()));
      }
    }

    // Stations can arrive before onCreateView, when there is no list view or adapter yet.
    if (listView != null) {
      adapter.addAll(_selectedStations);
      listView.setItemList(_selectedStations);
    }
  }

  @Override
  public List<Long> getSelectedStations() {
    // Returns a new list, so changing it does not change the selection.
    LinkedList<Long> ret = new LinkedList<Long>();

    for (DefaultBindableModel.StationBindableModel station : _selectedStations) {
      ret.add(station.getStationId());
    }

    return ret;
  }

  @Override
  public void setSelectedStations(List<Long> stationIds) {
    _selectedStations.clear();

    // Uses the same lookup as onStationsLoaded: given ids 5, 9, 2 with only 5 and 2 loaded, the
    // selection becomes 5 then 2.
    for (long stationId : stationIds) {
      if (_allStations.containsKey(stationId)) {
        Station station = _allStations.get(stationId);
        _selectedStations
            .add(
                new DefaultBindableModel.Builder(0)
                    .title(station.title())
                    .imageRequest(ImageRequest.createLogoRequest(station.logo()))
                    .asStationModel(station.id()));
      }
    }

    if (listView != null) {
      adapter.addAll(_selectedStations);
      listView.setItemList(_selectedStations);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be an EditStationsActivity, or this cast throws; onDetach undoes this
    // registration.
    EditStationsActivity casa = (EditStationsActivity) getActivity();
    casa.addStationsLoadedListener(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    EditStationsActivity casa = (EditStationsActivity) getActivity();
    casa.removeStationsLoadedListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Counts one user action on every resume, including each return to this screen.
    OnAirApplication.incUserActions();
  }
}
