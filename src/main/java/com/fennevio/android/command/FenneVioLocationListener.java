/*
 * Tracks the device position from the GPS and network providers and hands one fix to a caller
 * waiting in a LocationResult. enableUpdates registers both listeners. Each fix updates
 * lastLocation and, if a caller is waiting, delivers the fix once and clears the wait. getLocation
 * answers at once when a fix is already known or both providers are off. Otherwise it waits up to
 * 30 seconds and then falls back to the newer of the LocationManager's cached fixes. The listeners
 * and the timer share lastLocation, locationResult and the provider flags.
 */
package com.fennevio.android.command;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class FenneVioLocationListener {

    LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    private Location lastLocation;
    /**
     * Bound to the Looper of the thread that constructs this object. The getLocation timeout runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True when both providers are known to be off. getLocation then answers at once with
     * lastLocation, which may be null.
     */
    private boolean disabled = false;

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancels the pending timeout so timerEndTask cannot deliver a second, older answer
            // after this fix.
            handler.removeCallbacks(timerEndTask);
            lastLocation = location;
            if (locationResult != null) {
                locationResult.gotLocation(location);
                // Clearing the caller means a request is answered once. Later fixes only refresh
                // lastLocation.
                locationResult = null;
            }
        }

        public void onProviderDisabled(String provider) {
            gpsEnabled = false;
            // Becomes disabled only when the network provider is also off. The network listener
            // mirrors this for GPS.
            disabled = !networkEnabled;
        }

        public void onProviderEnabled(String provider) {
            gpsEnabled = true;
            disabled = false;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(timerEndTask);
            lastLocation = location;
            if (locationResult != null) {
                locationResult.gotLocation(lastLocation);
                locationResult = null;
            }
        }

        public void onProviderDisabled(String provider) {
            networkEnabled = false;
            disabled = !gpsEnabled;
        }

        public void onProviderEnabled(String provider) {
            networkEnabled = true;
            disabled = false;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * The caller waiting for a fix, or null when none is pending. getLocation sets it, and
     * whichever answers first, a listener or the timer, clears it.
     */
    LocationResult locationResult;

    /**
     * If no fix arrives within the getLocation timeout, it delivers the newest cached fix, which
     * may be null, once: a later fix only updates lastLocation.
     */
    private Runnable timerEndTask = new Runnable() {
        public void run() {
            if (locationResult != null) {
                locationResult.gotLocation(getLastKnownLocation());
                locationResult = null;
            }
        }
    };

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public FenneVioLocationListener(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Also cancels a pending timeout, which leaves a waiting LocationResult with no answer.
     */
    public void removeUpdates() {
        handler.removeCallbacks(timerEndTask);
        locationManager.removeUpdates(locationListenerGps);
        locationManager.removeUpdates(locationListenerNetwork);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void enableUpdates() {
        // If the query throws, the flag keeps its previous value, which is false on first use.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        float minDistanceMeters = 200;

        // disabled is only set here, never cleared. Both providers are still registered while off,
        // so onProviderEnabled can clear it later.
        if (!gpsEnabled && !networkEnabled) {
            disabled = true;
        }
        // Asks for updates no more often than every 60 000 ms and only after a move of at least
        // 200 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000,
                minDistanceMeters, locationListenerGps);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000,
                minDistanceMeters, locationListenerNetwork);
    }

    public boolean getLocation(LocationResult result) {
        // A known fix is reused whatever its age. With both providers off, the answer may be null.
        if (lastLocation != null || disabled) {
            result.gotLocation(lastLocation);
        } else {
            // Removing first keeps a single timeout pending if getLocation is called again before
            // an answer. The newer result then replaces the older one, which is never called.
            handler.removeCallbacks(timerEndTask);
            handler.postDelayed(timerEndTask, 30000);
            locationResult = result;
        }
        // Returns true whether the answer came now or will come later.
        return true;
    }

    /**
     * Only providers whose flag is on are asked. With both fixes present, the later getTime wins:
     * GPS at 1000 and network at 2000 gives the network fix, and equal times also give network.
     */
    public Location getLastKnownLocation() {
        Location gpsLocation  = null;
        Location netLocation = null;

        if (gpsEnabled)
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (networkEnabled)
            netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null && netLocation != null) {
            if (gpsLocation.getTime() > netLocation.getTime())
                return gpsLocation;
            else
                return netLocation;
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else if (netLocation != null) {
            return netLocation;
        } else {
            return null;
        }
     }
}
