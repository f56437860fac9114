/*
 * Forwards each location fix to the server through ConnectionClass.SendLocationToServer, using the
 * context the listener was built with; the status and provider callbacks do nothing.
 */
package com.valmera.forhouse.Asosiy;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valmera.forhouse.Sozlama.ConnectionClass;

/**
 * Holds the listener that Asosiy_oyna hands to the LocationManager.
 */
public class GPSActivity {

    /**
     * Reports every new location, with the battery level, to the server.
     */
    public static class MyLocationListener implements LocationListener {
        /**
         * Kept only to be passed on to the server call for each fix.
         */
        Context context;

        public MyLocationListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The argument order is longitude then latitude, each as the decimal text
            // String.valueOf gives for the double.
            ConnectionClass.SendLocationToServer(context, String.valueOf(location.getLongitude()),
                    String.valueOf(location.getLatitude()));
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
}
