/*
 * Builds the form-style map of device readings sent to the server. One call samples the last
 * battery broadcast, the GPS provider and the active network, then stamps the current UTC time.
 * Each key holds a single value, and a reading that cannot be taken is either left out or sent as
 * "0" or "none".
 */
package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.mm.neopanicguard.neopg.cache.Session;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.Date;

/**
 * The state of the device the server is told about while the user is tracked: battery, charging,
 * GPS and network, with the device time.
 */
public class DeviceStateManager {

    public MultiValueMap<String, String> getDeviceStateMap() {
        Context context = Session.context;
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();

        // Passing a null receiver registers nothing and only returns the last sticky battery
        // broadcast; when that is null, both battery keys are skipped.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Percent by integer division, e.g. level 45 of scale 50 gives 90; a missing extra
                // (-1) or a zero scale leaves the key out.
                map.add("battery_level", String.valueOf(level * 100 / scale));
            }
            // Any non-zero plug type (AC, USB or wireless) counts as charging.
            map.add("charging", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? "1" : "0");
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        map.add("gps_enabled", gps ? "1" : "0");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A connected network sends its type name, e.g. "WIFI" or "MOBILE".
        map.add("network_type", network != null && network.isConnected() ? network.getTypeName() : "none");

        map.add("device_utc_time", Const.LOCATION_DATE_FORMAT.format(new Date()));
        return map;
    }
}
