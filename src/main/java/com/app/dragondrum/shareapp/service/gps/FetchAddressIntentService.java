package com.app.dragondrum.shareapp.service.gps;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.app.dragondrum.shareapp.service.token.AccountPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives the name of a receiver and a location through an intent. Tries to fetch the address for the
 * location using a Geocoder, broadcasts the result to the named receiver and stores the city and area.
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * Name of the receiver the result broadcast is addressed to.
     */
    private String receiverName;
    /**
     * Copied from the request and echoed back unchanged in the result bundle, so the receiver can
     * tell which route the result belongs to.
     */
    private int routeType;
    private int routeAction;

    public FetchAddressIntentService() {
        // The name becomes the worker thread's name. Requests are handled one at a time on that
        // thread.
        super("FetchAddressIS");
    }

    /**
     * Broadcasts a resultCode with the city and area, and stores them on success.
     */
    private void broadcastResult(int resultCode, String city, String area) {
        Intent intent = new Intent();
        // Any receiver registered for this action gets the broadcast. The "receiver" extra tells
        // listeners which request it answers.
        intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        intent.putExtra("receiver",receiverName);

        Bundle bundle = new Bundle();
        bundle.putString("city",city);
        bundle.putString("area",area);
        bundle.putInt("route",routeType);
        bundle.putInt("route_action",routeAction);

        // resultCode is 21 on success and 22 on failure. On failure, "city" carries the error text
        // and "area" is empty.
        intent.putExtra("resultCode",resultCode);
        intent.putExtra("resultData",bundle);
        this.sendBroadcast(intent);
        if (resultCode == 21) {
            AccountPrefs.getInstance();
            AccountPrefs.setCity(getApplicationContext(),city);
            AccountPrefs.setArea(getApplicationContext(),area);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        receiverName = intent.getStringExtra("sender");
        // Both route values default to 0 when the extra is absent.
        routeType = intent.getIntExtra("route",0);
        routeAction = intent.getIntExtra("route_action",0);

        // 22 = failure, 21 = success
        if(receiverName == null || receiverName.isEmpty()){
            broadcastResult(22,"TAG is empty","");
            return;
        }

        Location location = intent.getParcelableExtra("LastLocation");

        // Check if a location was provided.
        if (location== null){
            String errMsg = "No Location Provided";
            Log.wtf("FetchAddressIS",errMsg);
            broadcastResult(22,errMsg,"");
            return;
        }

        // Uses the device's default locale, so the returned names are in the device language.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses = null;

        try {
            // Using getFromLocation() returns an array of Addresses for the area immediately surrounding the given latitude and longitude. The results are a best guess
            // and are not guaranteed to be accurate.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "Service not avaliable";
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "Incorrect latitude or longitude";
            String errMsg = errorMessage + ". Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude();
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // A caught exception's message takes precedence. A null or empty list with no
            // exception is reported as "no address found".
            broadcastResult(22,errorMessage.isEmpty() ? "no address found" : errorMessage,"");
        } else {
            Address address = addresses.get(0);
            // The admin area is sent and stored as "city", and the locality as "area".
            broadcastResult(21, address.getAdminArea(), address.getLocality());
        }
    }
}
