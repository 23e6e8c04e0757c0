package no.welralor.fixit.util;

import android.location.Location;

public class LocationUtil {

    private static final int TWO_MINUTES = 1000 * 60 * 2; // two minutes for the time span details check below

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false; // Without a new location there is nothing better
        }

        if (currentBestLocation == null) {
            return true; // If there is no previous location, always return the new one
        }

        // Both times are in milliseconds, so TWO_MINUTES is 120000 ms.
        long dTime = location.getTime() - currentBestLocation.getTime(); // Time difference between the two locations

        boolean isSignificantlyNewer = dTime > TWO_MINUTES;
        boolean isSignificantlyOlder = dTime < -TWO_MINUTES;
        boolean isNewer = dTime > 0;

        if (isSignificantlyNewer) {
            return true; // The new location is significantly newer than the previous one
        } else if (isSignificantlyOlder) {
            return false; // No point in falling back to significant older fix, just return the current best location
        }

        // Accuracy is a radius in metres, where smaller is better. The int cast truncates, so a
        // difference under one metre (e.g. 0.7) counts as equal.
        int dAccuracy = (int) (location.getAccuracy() - currentBestLocation.getAccuracy()); // Accuracy difference between the two locations

        boolean isLessAccurate = dAccuracy > 0,
                isMoreAccurate = dAccuracy < 0,
                isSignificantlyLessAccurate = dAccuracy > 200,
                isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Check whether there is some reason why it is better to use the new location
        // First priority is it is more accurate than the previous location
        if (isMoreAccurate) {
            return true;
        }
        // Second priority is it is not less accurate, but newer than the saved one
        else if (isNewer && !isLessAccurate) {
            return true;
        }
        // Third priority is it is a bit less accurate but at least from the same provider, and newer
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Two null providers count as the same.
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
