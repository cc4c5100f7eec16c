/*
 * The constructor tries GPS first and then the network provider. It registers this listener on the
 * main looper for every enabled provider it reaches and stops at the first one that has a last
 * known location. onLocationChanged then keeps latitude and longitude current until stopUsingGPS
 * removes the listener from all providers. Until some location arrives, both stay 0.0.
 */
package com.teltevio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position from the GPS or the network provider, kept up to date while in use.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most once a minute and only after the device moves 10 metres or more.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final LocationManager locationManager;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context c) {
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, c.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                    break;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // True once a real fix has come, not the 0.0 of no position.
    public boolean locationAcquired(String lat, String lng) {
        // For example, "0.0" with "15.97" counts as acquired; only when both are exactly zero is
        // there no fix. Both strings must parse as numbers, or parseDouble throws.
        return Double.parseDouble(lat) != 0 || Double.parseDouble(lng) != 0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
