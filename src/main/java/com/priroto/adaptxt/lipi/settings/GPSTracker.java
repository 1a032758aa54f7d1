/*
 * Reads a one-off device position and turns it into a KPTLocationPrefs.KPTLocation with
 * reverse-geocoded place names. getLocation tries the last known network fix first and falls back
 * to GPS only when there is still no fix. It also registers this object for updates, but the
 * listener callbacks are empty, so the fields only change when getLocation runs again. The
 * constructor queries at once, getCurrentLocation queries again, and the registrations stay active
 * until stopUsingGPS removes them.
 */
package com.priroto.adaptxt.lipi.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPSTracker extends Service implements LocationListener 
{
	 
    /**
     * Supplied by the constructor; it is used for the LocationManager and the Geocoder.
     */
    private final Context mContext;

    boolean isGPSEnabled = false;
  
    boolean isNetworkEnabled = false;
    
    /**
     * Set to true once any provider is found enabled; nothing shown sets it back to false.
     */
    boolean canGetLocation = false;
 
    /**
     * latitude and longitude hold the last non-null fix and stay 0.0 if none was ever found.
     */
    Location location; 
    double latitude; 
    double longitude; 
  

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
 
    /**
     * 1000 * 60 * 1 = 60000 ms, one minute between updates; the distance above is 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; 
  
    protected LocationManager locationManager;

	private String TAG = GPSTracker.class.getSimpleName();
     
    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        getLocation();
         
    }
     
    /**
     * Queries the system each call, so the two flags match the current provider settings.
     */
    public boolean isProviderEnabled() 
    {
    	locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSEnabled || isNetworkEnabled;
    }
     
    public Location getLocation()
    {
        try {
            
        	// Called for its side effect on the two flag fields; its return value is not used.
        	isProviderEnabled();
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE); 
            if (isGPSEnabled || isNetworkEnabled) 
            {
                this.canGetLocation = true;
                // The network provider is preferred; the GPS block runs only while location is
                // still null, and that includes a fix left from an earlier call.
                if (isNetworkEnabled) 
                {
                    
                    // Registers this object for updates at most once a minute or every 10 metres.
                    // A failure here, such as a SecurityException, is caught below.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    
                    Log.d("Network", "Network");
                    
                    if (locationManager != null)
                    {
                        // Returns null when the provider has no cached fix, and then latitude and
                        // longitude keep their previous values.
                        location = locationManager.getLastKnownLocation(
                        		LocationManager.NETWORK_PROVIDER);
                        
                        if (location != null) 
                        {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                
                if (isGPSEnabled && location == null)
                {
                    
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) 
                    {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) 
                        {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is printed, and the location field is returned as it stood.
            e.printStackTrace();
        }

        return location;
    }
     
    /**
     * Left empty, so registered updates never refresh the stored fix.
     */
    @Override
    public void onLocationChanged(Location location) 
    {
    	
    }

    @Override
    public void onProviderDisabled(String provider) 
    {
    }
 
    @Override
    public void onProviderEnabled(String provider) 
    {
    }
 
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }
 
    @Override
    public IBinder onBind(Intent arg0) 
    {
        return null;
    }

    /**
     * 
     * @param locale
     * @return the current location with its reverse geocoded address, or null if no provider is enabled
     */
    
    public KPTLocationPrefs.KPTLocation getCurrentLocation(Locale locale){

    	// canGetLocation can be true with no fix ever found; for example, with network enabled but
    	// no cached fix, lat and lng become "0.0".
    	getLocation();
        if(canGetLocation)
        {
        	KPTLocationPrefs.KPTLocation location = new KPTLocationPrefs.KPTLocation();
            location.lat = latitude+"";
            location.lng = longitude+"";

            List<Address> address = getAddressFromLocation(latitude,longitude,locale);

            List<Address> addressEng = null;
            // Locale.equals compares language, country and variant, so Locale.US differs from
            // Locale.ENGLISH and triggers a second lookup in English.
            if(!locale.equals(Locale.ENGLISH))
            {
                addressEng = getAddressFromLocation(latitude,longitude,Locale.ENGLISH);
            }

            // Only the first of up to five geocoder results is used.
            if(address !=null && address.size()>0){
            	if(address.get(0).getLocality()!=null){
            		location.locality = address.get(0).getLocality();
                    location.adminArea= address.get(0).getAdminArea();
                    location.country = address.get(0).getCountryName();
                    location.countryCode = address.get(0).getCountryCode();
                    location.address = address.get(0);

                    // When the English lookup was skipped or came back empty, the English fields
                    // fall back to the localized values.
                    location.locality_eng = addressEng!=null && addressEng.size()>0?addressEng.get(0).getLocality():address.get(0).getLocality();
                    location.countryCode_eng = addressEng!=null && addressEng.size()>0?addressEng.get(0).getCountryCode():address.get(0).getCountryCode();

                }else{
                    // Without a locality only the raw Address is kept, and the name fields stay
                    // unset.
                    location.address = address.get(0);
                }
            }

            return location;

        }else
        {
            Log.e(TAG, "enable provider");
            return null;
        }
    }
    
    public List<Address> getAddressFromLocation(double latitude, double longitude,Locale locale)
    {
        Geocoder gcd = new Geocoder(mContext, locale);
        List<Address> addresses = null;
        try {
        	// Returns at most five matches. On IOException, such as no geocoder backend or
        	// network, the error is printed and null is returned, so callers must check for null
        	// as well as an empty list.
        	addresses = gcd.getFromLocation(latitude, longitude, 5);
		} catch (IOException e) {
			System.err.println("Parsing Response Failed " + e);
		}
 
        return addresses; 
	}

     
    public void stopUsingGPS()
    {
        if(locationManager != null)
        {
            // Unregisters this listener from every provider it was registered with.
            locationManager.removeUpdates(GPSTracker.this);
        }       
    }   
}
