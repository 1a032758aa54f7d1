/*
 * Tests the tracker's current-location lookup against a shadowed Geocoder. One test enables only
 * the network provider, feeds it a fixed position and expects the fields of the one known address
 * in the result. The other turns both providers off and expects null. The shadow is installed for
 * the whole class through @Config, and its static address is what ties a test's setup to the
 * lookup.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSTrackerTest.ShadowOneAddressGeocoder.class)
public class GPSTrackerTest {

    /** A geocoder that knows one address, at one position. */
    @Implements(Geocoder.class)
    public static class ShadowOneAddressGeocoder {
        /**
         * Static, so a test can set it before the tracker creates its own Geocoder; while it is
         * null, every lookup returns an empty list.
         */
        static Address sAddress;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matches by exact double equality, so the simulated location must carry the same
            // latitude and longitude as the address, here 48.8566 and 2.3522; any other position
            // yields an empty list.
            return sAddress != null && sAddress.getLatitude() == latitude && sAddress.getLongitude() == longitude
                    ? Collections.singletonList(sAddress) : Collections.<Address>emptyList();
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void findsTheLocalityAndCountryOfTheCurrentLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is left on, and the simulated location below is a network fix,
        // so that is the position the tracker can read.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        Address address = new Address(Locale.FRENCH);
        address.setLocality("Paris");
        address.setAdminArea("Ile-de-France");
        address.setCountryName("France");
        address.setCountryCode("FR");
        address.setLatitude(48.8566);
        address.setLongitude(2.3522);
        ShadowOneAddressGeocoder.sAddress = address;

        KPTLocationPrefs.KPTLocation location = new GPSTracker(mContext).getCurrentLocation(Locale.FRENCH);

        // The result's fields are strings: lat is compared with the text of the simulated
        // latitude, and countryCode_eng with the address's country code rather than its country
        // name.
        assertEquals("48.8566", location.lat);
        assertEquals("Paris", location.locality);
        assertEquals("France", location.country);
        assertEquals("FR", location.countryCode_eng);
    }

    @Test
    public void noProviderGivesNoLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off the tracker has no source, and null rather than an empty
        // location is expected.
        assertNull(new GPSTracker(mContext).getCurrentLocation(Locale.ENGLISH));
    }
}
