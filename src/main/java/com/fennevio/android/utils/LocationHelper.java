/*
 * Helpers for location screens: narrowing a location's devices to the mobile-enabled ones,
 * choosing distance units, divisors and currency by country, building a one-line address, and
 * reading screen density. The country comes from the logged-in user, or else from the device
 * locale reduced to US or CA, and the unit, factor and currency methods all branch on that value.
 */
package com.fennevio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.fennevio.android.business.CheckinGameStatus;
import com.fennevio.android.business.Device;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.HomeActivity;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

import java.util.ArrayList;
import java.util.Locale;

public class LocationHelper {

    public static ArrayList<Device> multipleEnabledJukes(Location loc) {
        ArrayList<Device> enaDevices = new ArrayList<Device>();
        for (Device dv : loc.getDevices()) {
            // Keeps only devices whose mobile flag is set, in their original order; an empty list
            // means none can be used.
            if (dv.getMobileEnabled())
                enaDevices.add(dv);
        }
        return enaDevices;
    }

    public static String getDistanceMeasurementUnit(final User u, final Context context) {
        String unit;
        if (getCountryShort(u, context).equalsIgnoreCase("US")) {
            unit = "miles";
        }
        else {
            unit = "km";
        }
        return unit;
    }

    public static double getDistanceMeasurementDivisonFactor(User u, final Context context) {
        double factor;
        if (getCountryShort(u, context).equalsIgnoreCase("US")) {
            // Metres per mile, so a distance in metres divided by this gives miles, e.g. 3218.688
            // / 1609.344 = 2; elsewhere 3000 / 1000 = 3 km.
            factor = 1609.344;
        }
        else { //km
            factor = 1000;
        }
        return factor;
    }

    public static String getCountryShort(User user, Context context) {

        String cShort;
        if (user.isLoggedIn()) {
            cShort = user.getCountryShort();
        }
        else {
            cShort = getLocaleCountry(context);
        }
        return cShort;
    }

    public static String getCurrencyShort(final User u, final Context context) {
        String country = "";
        if (getCountryShort(u, context).equalsIgnoreCase("CA")) {
            country = "CAD";
        }
        return country;
    }

    public static String getLocaleCountry(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        String country = locale.getCountry();
        // Any locale country other than US or CA, including an empty one, falls back to US, so
        // this method returns only US or CA.
        if (country == null || ((!country.equals("US")) && (!country.equals("CA")))) {
            country = "US";
        }
        return country;
    }

    public static void prepareCheckin(User user, Location loc, FenneVioActivity act) {

        ArrayList<Device> enaDevices = multipleEnabledJukes(loc);
        // With no mobile-enabled device the check-in is refused with an error message.
        if (enaDevices.size() == 0) {
            act.showError(act.getString(R.string.checkInNotPossible));
        }
        else if (enaDevices.size() == 1) {
        }
    }

    /**
     * Appends street, then ", city, " (no comma without a street), then "STATE ". The trailing
     * space is kept.
     */
    public static String getLocationAddress(Location loc) {
        StringBuilder locationAddressString = new StringBuilder();
        String city = loc.getCity();
        String state = loc.getStateShort() != null ? loc.getStateShort().toUpperCase() : null;
        loc.getZip();
        if (loc.getAddress1() != null) {
            int index = -1;
            // Cuts the street at its first '.', e.g. "12 Main St. Suite 4" -> "12 Main St"; with
            // city "Austin" and state "tx" the result is "12 Main St, Austin, TX ".
            index = loc.getAddress1().indexOf(".");
            if (index != -1) {
                locationAddressString.append(loc.getAddress1().subSequence(0, index));
            }
            else {
                locationAddressString.append(loc.getAddress1());
            }
        }
        if (city != null && !city.equalsIgnoreCase("")) {
            locationAddressString.append((locationAddressString.length() > 0 ? ", " : "") + city + ", ");
        }

        if (state != null && !state.equalsIgnoreCase("")) {
            locationAddressString.append(state + " ");
        }

        return locationAddressString.toString();

    }

    public static void checkForCheckInPopUps(Intent data, FenneVioActivity act) {
        CheckinGameStatus cgs = data.getParcelableExtra("checkinGameStatus");
        // Goes to the home screen only when no pins were won, treating a missing status or list as
        // none; otherwise this method starts nothing.
        if (cgs == null || cgs.getPinsWon() == null || cgs.getPinsWon().size() <= 0) {
            Intent myIntent = new Intent(act, HomeActivity.class);

            act.startActivity(myIntent);
        }


    }

    public static double getDensityFactor(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // densityDpi divided by the 160 dpi baseline, cast to double first so 240 dpi gives 1.5
        // rather than integer 1; 320 dpi gives 2.0.
        double density = (double) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return density;
    }
}
