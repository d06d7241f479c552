/*
 * Static conversions between the units the weather service reports and the ones shown, plus
 * compass points and DMS text. The DMS helpers hand off to CoordinateConverter.degMinSecs, with
 * true for latitude (N/S) and false for longitude (E/W).
 */
package com.belnevio.compasspro.utils;

import com.belnevio.compasspro.common.CoordinateConverter;

/**
 * Unit conversions for the readouts.
 */
public class UnitConverter {

    /**
     * Sixteen points, 22.5 degrees apart, starting at N and going clockwise; headingSymbol indexes
     * this array directly.
     */
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /** Millibars (hPa) to inches of mercury: 1013.25 gives 29.921. */
    public static double millibarsToInchesOfMercury(double mbar) {
        return mbar * 0.02952998;
    }

    public static double mpsToKmh(double mps) {
        return mps * 3.6;
    }

    public static double mpsToMph(double mps) {
        // 3600 s per hour over 1609.344 m per mile, so 10 m/s gives about 22.37 mph.
        return mps * 3600 / 1609.344;
    }

    public static double meterToFeet(double meter) {
        // A foot is exactly 0.3048 m, so 10 m gives about 32.81 ft.
        return meter / 0.3048;
    }

    public static double meterToMiles(double meter) {
        return meter / 1609.344;
    }

    public static double meterToKm(double meter) {
        return meter / 1000;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    /** Miles to kilometres. */
    public static double milTokm(double miles) {
        return miles * 1.609344;
    }

    /** Rounded to whole degrees: 50 gives 10, 33 gives 1. */
    public static int fahrenheitToCelcius(int fahrenheit) {
        // (fahrenheit - 32) * 5 is integer arithmetic, and the division by 9.0 then rounds to the
        // nearest whole number.
        return (int) Math.round((fahrenheit - 32) * 5 / 9.0);
    }

    /** The nearest of the 16 compass points: 0 gives "N", 45 "NE", 350 "N", 191 "S". */
    public static String headingSymbol(int degrees) {
        // Negative input is wrapped first, so -10 becomes 350. Then 350 / 22.5 = 15.56 rounds to
        // 16, and % 16 turns that back into 0, "N".
        return POINTS[(int) Math.round(((degrees % 360 + 360) % 360) / 22.5) % 16];
    }

    /** "38°57'33.804\"N". */
    public static String convertLatitudeToDMS(double latitude) {
        return CoordinateConverter.degMinSecs(latitude, true);
    }

    /** "95°15'55.739\"W". */
    public static String convertLongitudeToDMS(double longitude) {
        return CoordinateConverter.degMinSecs(longitude, false);
    }
}
