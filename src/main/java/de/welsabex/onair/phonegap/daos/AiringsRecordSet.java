/*
 * Pairs one station with its airings; the constructor stores both references as given and the
 * getters return them unchanged, so the list is shared rather than copied.
 */
package de.welsabex.onair.phonegap.daos;

import java.util.List;

public class AiringsRecordSet {

    private Station mStation;
    private List<Airing> mAirings;

    public AiringsRecordSet(Station station, List<Airing> airings) {
        mStation = station;
        mAirings = airings;
    }

    public List<Airing> getAirings() {
        return mAirings;
    }

    public Station getStation() {
        return mStation;
    }

}
