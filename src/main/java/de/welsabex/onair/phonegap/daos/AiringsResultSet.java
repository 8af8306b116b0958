/*
 * Wraps a list of per-station record sets for lookup by station id or by list position.
 */
package de.welsabex.onair.phonegap.daos;

import java.util.ArrayList;
import java.util.List;

public class AiringsResultSet {

	private List<AiringsRecordSet> mData = new ArrayList<AiringsRecordSet>();

	AiringsResultSet(List<AiringsRecordSet> list) {
		this.mData = list;
	}

	/**
	 * A null list counts as empty.
	 */
	public int size() {
		if (mData != null) {
			return this.mData.size();
		} else {
			return 0;
		}
	}

	public List<AiringsRecordSet> getData() {
		return mData;
	}

	/**
	 * Returns the first record set whose station id matches, or null if none does; later
	 * duplicates are never reached.
	 */
	public AiringsRecordSet getByStationId(long id) {

		final int limit = mData.size();
		for (int i = 0; i < limit; i++) {
			if (mData.get(i).getStation().id() == (id)) {
				return mData.get(i);
			}
		}

		return null;
	}

	public AiringsRecordSet getByStationIndex(int index) {
		return mData.get(index);
	}

}
