/*
 * Keeps a fixed in-memory table of countries and their regions, and turns a country name or id
 * plus a region name or id into a Region. Every public lookup goes through getCountryOrDefault and
 * then getRegionOrDefault, so an unknown or empty input falls back to a default country and region
 * instead of failing. The chosen region is kept in static shared state: currentCountry resolves
 * and caches it on first use, and setCurrentCountry replaces it.
 */
package de.welsabex.onair.phonegap.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Countries {
	@SuppressWarnings("FieldCanBeLocal")
    private static Region mCurrentRegion;

	/**
	 * With nothing stored, an empty name and id -1 fall through to the defaults. That gives Sydney
	 * (id 1) when the device time zone id starts with "Australia", and Deutschland (id 0) of the
	 * default DACH entry otherwise. The result is cached, so a later time zone change has no
	 * effect.
	 */
	public static Region currentCountry() {
		if(mCurrentRegion == null) {
			mCurrentRegion = getRegionByName("", -1);
		}

		return mCurrentRegion;
	}

	/**
	 * Any Region is accepted, including null, which makes the next currentCountry call resolve the
	 * default again.
	 */
	public static void setCurrentCountry(Region region) {
		mCurrentRegion = region;
	}

	/**
	 * Names come out in table order, here "Australia" then "DACH".
	 */
	public static List<String> getAvailableCountryNames() {
		List<String> names = new ArrayList<>(mCountries.length);

		for (Country mCountry : mCountries) {
			names.add(mCountry.mName);
		}
		return names;
	}

	/**
	 * The country name must match exactly, case included, and an unknown name gives an empty list
	 * rather than a fallback. Region names come in table order, not id order, and may repeat, as
	 * "Remote & Central" does three times.
	 */
	public static List<String> getAvailableRegionNames(String country) {
		int i = 0;
		for (Country mCountry : mCountries) {
			if (mCountry.mName.equals(country)) {
				List<String> names = new ArrayList<>(mCountry.mRegions.length);
				for (Region region : mCountries[i].mRegions) {
					names.add(region.getRegionName());
				}
				return names;
			}
			i++;
		}

		return new ArrayList<>();
	}

	/**
	 * The name is searched only within the resolved country, which may be the fallback country
	 * rather than the one asked for. Duplicate names resolve to the first in table order, so
	 * "Remote & Central" in Australia gives id 33; no match leaves -1, which yields the default
	 * region.
	 */
	public static Region getRegionByName(String country, String regionName) {
		int regionId = -1;
		Country countryObj = getCountryOrDefault(country);

		for (Region region : countryObj.mRegions) {
			if (region.mRegionName.equals(regionName)) {
				regionId = region.mRegionId;
				break;
			}
		}

		return getRegionOrDefault(countryObj, regionId);
	}

	/**
	 * The country is resolved by name and the region by id, with the usual fallbacks;
	 * currentCountry calls this with "" and -1.
	 */
	public static Region getRegionByName(String country, int regionId) {
		Country countryObj = getCountryOrDefault(country);
		return getRegionOrDefault(countryObj, regionId);
	}

	/**
	 * countryId is matched against the short id ("au", "de"). An unknown id leaves the name empty,
	 * so the time zone rule and the default country apply: ("xx", 3) in an Australian zone gives
	 * Melbourne.
	 */
	public static Region getRegionById(String countryId, int regionId) {
		String country = "";
		for(Country countryObj : mCountries) {
			if(countryObj.mId.equals(countryId)) {
				country = countryObj.mName;
				break;
			}
		}

		Country countryObj = getCountryOrDefault(country);
		return getRegionOrDefault(countryObj, regionId);
	}

	/**
	 * Three steps are tried in order: an exact id match, then the first region flagged default,
	 * then the first element. countryObj must be non-null and hold at least one region, otherwise
	 * this throws.
	 */
	private static Region getRegionOrDefault(Country countryObj, int regionId) {
		Region regionObj = null;
		for (Region region : countryObj.mRegions) {
			if (region.mRegionId == regionId) {
				regionObj = region;
				break;
			}
		}
		if(regionObj == null) {
			for(int i = 0; i < countryObj.mRegions.length; i++) {
				if(countryObj.mRegions[i].isDefault()) {
					regionObj = countryObj.mRegions[i];
					break;
				}
			}
		}
		if(regionObj == null) {
			regionObj = countryObj.mRegions[0];
		}
		return regionObj;
	}

	private static Country getCountryOrDefault(String country) {
		// The time zone guess applies only when no name was given; TextUtils.isEmpty treats null
		// as empty too.
		if(TextUtils.isEmpty(country) && TimeZone.getDefault().getID().startsWith("Australia")){
			country = "Australia";
		}

		Country countryObj = null;
		for (Country mCountry : mCountries) {
			if (mCountry.mName.equals(country)) {
				countryObj = mCountry;
				break;
			}
		}
		// Any name not in the table falls back to the country flagged default, including an empty
		// name outside Australian zones. If no country were flagged, this would return null.
		if(countryObj == null) {
			for(int i = 0; i < mCountries.length; i++) {
				if(mCountries[i].mIsDefault) {
					countryObj = mCountries[i];
					break;
				}
			}
		}
		return countryObj;
	}

	/**
	 * A table row holding a short id, a display name, a default flag and its regions in lookup
	 * order.
	 */
	private static class Country {
		private String mId;
		private boolean mIsDefault;
		private String mName;
		private Region[] mRegions;

		public Country(String id, String name, boolean isDefault, Region[] regions) {
			mId = id;
			mName = name;
			mRegions = regions;
			mIsDefault = isDefault;

		}

	}


	/**
	 * Regions cannot be changed after construction. Ids are unique only within one country
	 * (Australia and DACH both use 1 and 2), so an id means nothing without its country.
	 */
	public static class Region {
		private int mRegionId;
		private boolean mIsDefault;
		private String mRegionName;
		private String mCountryName;
		@SuppressWarnings("unused")
		private String mTimeZone;
		private String mCountryId;
		private String mDbId;

		public Region(int regionId, boolean isDefault, String regionName, String countryName, String timeZone, String countryId, String dbId) {
			super();
			mRegionId = regionId;
			mIsDefault = isDefault;
			mRegionName = regionName;
			mCountryName = countryName;
			mTimeZone = timeZone;
			mCountryId = countryId;
			mDbId = dbId;
		}

		public int getRegionId() {
			return mRegionId;
		}

		public String getDbId() {
			return mDbId;
		}

		public String getRegionName() {
			return mRegionName;
		}



		public String getCountryId() {
			return mCountryId;
		}

		public String getCountryName() {
			return mCountryName;
		}

		public boolean isDefault() {
			return mIsDefault;
		}



		/**
		 * Multi-line dump for logging; it ends with a newline and leaves out the time zone.
		 */
		@Override
		public String toString() {
			return "Region id: " + mRegionId + "\n" +
					"isDefault: " + mIsDefault + "\n" +
					"Region: " + mRegionName + "\n" +
					"Country id: " + mCountryId + "\n" +
					"Country: " + mCountryName + "\n" +
					"Db id: " + mDbId + "\n"
					;
		}

	}
	/**
	 * Array order matters, because lookups take the first match and the fallbacks take the first
	 * default-flagged entry. Australia comes first, but DACH is the default country, and each
	 * region repeats its country's name and id.
	 */
	static final Country[] mCountries = new Country[] {
			new Country("au", "Australia", false, new Region[] {
			new Region(1, true, "Sydney", "Australia", "Australia/Sydney", "au", "au"),
			new Region(3, false, "Melbourne", "Australia", "Australia/Sydney", "au", "au"),
			new Region(5, false, "Brisbane", "Australia", "Australia/Brisbane", "au", "au"),
			new Region(6, false, "Perth", "Australia", "Australia/Perth", "au", "au"),
			new Region(4, false, "Adelaide", "Australia", "Australia/Adelaide", "au", "au"),
			new Region(2, false, "Canberra", "Australia", "Australia/Sydney", "au", "au"),
			new Region(7, false, "Darwin", "Australia", "Australia/Darwin", "au", "au"),
			new Region(8, false, "Hobart", "Australia", "Australia/Hobart", "au", "au"),
			new Region(9, false, "Launceston", "Australia", "Australia/Hobart", "au", "au"),
			new Region(10, false, "Gold Coast", "Australia", "Australia/Brisbane", "au", "au"),
			new Region(11, false, "Ballarat", "Australia", "Australia/Sydney", "au", "au"),
			new Region(12, false, "Broken Hill", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(14, false, "Central Coast", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(15, false, "Coffs Harbour", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(16, false, "Lismore", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(17, false, "Newcastle", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(18, false, "Wollongong", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(19, false, "Regional WA", "Australia", "Australia/Perth    ", "au", "au"),
			new Region(20, false, "Regional NT", "Australia", "Australia/Darwin   ", "au", "au"),
			new Region(21, false, "Riverland", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(22, false, "Albury/Wodonga", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(23, false, "Bendigo", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(24, false, "Geelong", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(25, false, "Gippsland", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(26, false, "Mildura/Sunraysia", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(27, false, "Shepparton", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(28, false, "Taree/Port Macquarie", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(29, false, "South Coast", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(30, false, "Tamworth", "Australia", "Australia/Sydney", "au", "au"),
			new Region(31, false, "Wagga Wagga", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(32, false, "Orange/Dubbo", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(33, false, "Remote & Central", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(34, false, "Griffith", "Australia", "Australia/Sydney   ", "au", "au"),
			new Region(35, false, "Port Augusta", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(36, false, "Remote & Central", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(37, false, "SE South Australia", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(38, false, "Spencer Gulf", "Australia", "Australia/Adelaide ", "au", "au"),
			new Region(39, false, "Albany", "Australia", "Australia/Perth    ", "au", "au"),
			new Region(40, false, "Bunbury", "Australia", "Australia/Perth    ", "au", "au"),
			new Region(41, false, "Mandurah", "Australia", "Australia/Perth    ", "au", "au"),
			new Region(42, false, "Cairns", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(43, false, "Mackay", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(44, false, "Remote & Central", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(45, false, "Rockhampton", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(46, false, "Sunshine Coast", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(47, false, "Toowoomba", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(48, false, "Townsville", "Australia", "Australia/Brisbane ", "au", "au"),
			new Region(49, false, "Wide Bay", "Australia", "Australia/Brisbane ", "au", "au"),
	}
	),new Country("de", "DACH", true, new Region[] {
			new Region(0, true, "Deutschland", "DACH", "dach/deutschland", "de", "de"),
			new Region(1, false, "Österreich", "DACH", "dach/deutschland", "de", "de"),
			new Region(2, false, "Schweiz", "DACH", "dach/deutschland", "de", "de"),
	})
	};
}
