/*
 * Returns a cached last-known location, checking the network provider before GPS. It also
 * registers a listener for updates (20 s, 1 m) so the providers keep producing fixes. The listener
 * unregisters itself on its first non-null fix, and at the latest when the activity is destroyed.
 * When both providers are off, it shows ConfirmDialog2 offering the location settings and returns
 * null. The returned value can be null or old, since it never comes from the listener.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public final class LocationHelper {

    public static Location getLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener(){

            @Override
            public void onLocationChanged(Location location) {
                // The fix delivered here is not stored; a later getLocation call can only see it
                // through getLastKnownLocation.
                if (location != null) locationManager.removeUpdates(this);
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
        };
        Location location = null;
        try {
            //getting GPS status
            boolean isProviderGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //getting network status
            boolean isProviderNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isProviderGPSEnabled && !isProviderNetworkEnabled)
                new ConfirmDialog2(activity, null, "GPS尚未啟用，是否開啟GPS？", new ConfirmDialog2.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // onActivityResult of the calling activity receives request code 54 when
                        // the settings screen returns.
                        activity.startActivityForResult(i, 54);
                    }
                }).show();

            else {
                if (isProviderNetworkEnabled) {
                    // The same listener object is registered for both providers, so one
                    // removeUpdates call clears both.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 1, locationListener);
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // Fall back to GPS only when the network gave no location
                if (location == null && isProviderGPSEnabled) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1, locationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    } catch (SecurityException se) { }

                }

            }

        } catch (SecurityException se) {
            // Without location permission, requestLocationUpdates throws SecurityException and the
            // method returns null.
            location = null;
        }

        // A provider that never produces a fix would keep the listener registered, so it is
        // removed at the latest when the activity is destroyed.
        final Application application = activity.getApplication();
        // A new lifecycle callback is added on each call, including the dialog path, and each one
        // removes itself once its own activity is destroyed.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity a) { }

            @Override
            public void onActivityResumed(Activity a) { }

            @Override
            public void onActivityPaused(Activity a) { }

            @Override
            public void onActivityStopped(Activity a) { }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Compares by identity, so the destruction of any other activity is ignored.
                if (a == activity) {
                    locationManager.removeUpdates(locationListener);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
        return location;
    }

}
