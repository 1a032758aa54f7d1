package com.priroto.adaptxt.lipi.settings;

import android.location.Address;

/**
 * Location values that GPSTracker fills in.
 */
public class KPTLocationPrefs {

	/**
	 * A position with its reverse geocoded address; the *_eng fields hold the English names.
	 */
	public static class KPTLocation {
		public String lat;
		public String lng;
		public String locality;
		public String adminArea;
		public String country;
		public String countryCode;
		public String locality_eng;
		public String countryCode_eng;
		public Address address;
	}
}
