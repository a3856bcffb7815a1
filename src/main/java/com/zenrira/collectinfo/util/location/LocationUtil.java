/*
 * Lazily created singleton that feeds device location to one LocationHelper. initLocation checks
 * permissions, then picks the network provider if it is enabled and GPS otherwise. It reports the
 * cached fix through updateLastLocation and registers a listener whose callbacks go to
 * updateLocation and updateStatus. removeLocationUpdatesListener unregisters that listener, and
 * getAddress reverse-geocodes a Location into a short address string. Each initLocation call
 * replaces the stored helper, while the one listener instance is reused across calls.
 */
package com.zenrira.collectinfo.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LocationUtil uniqueInstance;

    private Context mContext;

    private LocationManager mLocationManager;
    private MyLocationListener myLocationListener;
    private LocationHelper mLocationHelper;

    private LocationUtil(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is kept; the context passed on later calls is ignored.
     */
    public static LocationUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (LocationUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LocationUtil(context);
                }
            }
        }
        return uniqueInstance;
    }


    public void initLocation(LocationHelper locationHelper) {
        mLocationHelper = locationHelper;
        // The listener is created once and reused, so removeLocationUpdatesListener removes the
        // same instance that was registered.
        if(myLocationListener==null) {
            myLocationListener = new MyLocationListener();
        }
        // On M and later, when neither fine nor coarse location is granted, this returns without
        // registering anything, but the helper has already been stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                locationHelper.updateLastLocation(location);
            }
            // A minimum time and distance of 0 ask for every update the provider delivers.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
        } else if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // GPS needs the fine permission; with only the coarse one and no network provider, nothing
            // is registered.
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                locationHelper.updateLastLocation(location);
            }
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
        }

    }


    public String getAddress(Location location) {
        // Locale.CHINESE sets the language of the returned address lines.
        Geocoder geocoder = new Geocoder(mContext, Locale.CHINESE);
        String address = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address addres = addresses.get(0);
                if (addres.getMaxAddressLineIndex() >= 2) {
                    address =  addres.getAddressLine(1) + addres.getAddressLine(2);
                } else {
                    address = addres.getAddressLine(addres.getMaxAddressLineIndex() == 1 ? 1 : 0);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }


    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Callbacks are dropped while the stored helper is null, for example when initLocation
            // was given null.
            if( mLocationHelper!=null) {
                mLocationHelper.updateLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if( mLocationHelper!=null) {
                mLocationHelper.updateStatus(provider, status, extras);
            }
        }
    }


    /**
     * Applies the same permission check as initLocation before calling removeUpdates.
     */
    public void removeLocationUpdatesListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(myLocationListener);
        }
    }



    /**
     * updateLastLocation gets the cached fix at most once per initLocation call, updateLocation
     * gets each new fix, and updateStatus gets provider status changes.
     */
    public interface LocationHelper {

        void updateLocation(Location location);


        void updateLastLocation(Location location);

        void updateStatus(String provider, int status, Bundle extras);

    }


}
