/*
 * Starts the main screen for agent "1" with the battery reading 77. It then feeds one GPS fix and
 * waits for the stub server's lokatsiya table to receive it. Finally it checks that destroying the
 * screen leaves no location listener registered.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

public class LocationTest extends AppTest {

    @Test
    public void gpsLocationReachesTheServerWithTheBattery() {
        // The battery level is set before the screen starts, so the location report can read 77.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        loggedIn("1", "0");
        ActivityController<Asosiy_oyna> main = Robolectric.buildActivity(Asosiy_oyna.class).setup();
        waitTask();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.3111);
        location.setLongitude(69.2797);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(location);
        // The report reaches the server asynchronously, so the test keeps running the looper until
        // a row exists.
        waitFor(() -> !server.query("SELECT agent_id FROM lokatsiya").isEmpty());
        // The row order is agent_id, latitude, longitude, battery, so the listener's
        // longitude-first arguments must end up in the right columns.
        assertEquals("[1, 41.3111, 69.2797, 77]",
                Arrays.toString(server.query("SELECT agent_id, latitude, longitude, battery FROM lokatsiya").get(0)));
        main.destroy();
        // Destroying the screen must remove the listener it registered with the LocationManager.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }
}
