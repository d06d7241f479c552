package com.belnevio.compasspro.common;

import java.util.Locale;

/**
 * Formats a position in the 7 coordinate formats the settings offer. The boolean arguments say
 * whether the value is a latitude (N/S) or a longitude (E/W). UTM and MGRS use the WGS84
 * ellipsoid and the transverse Mercator series (accurate to millimetres inside a zone); their
 * metres are cut, not rounded, as MGRS requires.
 */
public class CoordinateConverter {

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final double K0 = 0.9996;
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    private static final String COLUMNS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

    private static String hemi(double value, boolean isLatitude) {
        return isLatitude ? (value < 0 ? "S" : "N") : (value < 0 ? "W" : "E");
    }

    /** "38.959390°", signed. */
    public static String decDegs(double value) {
        return String.format(Locale.US, "%.6f\u00b0", value);
    }

    /** "38.959390N" / "95.265483W". */
    public static String decDegsMicro(double value, boolean isLatitude) {
        return String.format(Locale.US, "%.6f%s", Math.abs(value), hemi(value, isLatitude));
    }

    /**
     * Degrees and decimal minutes run together: "3857.5634N" / "09515.92890W". Minutes are cut to
     * 4 decimals; the longitude prints them with 5, as the settings sample shows.
     */
    public static String decMins(double value, boolean isLatitude) {
        long t = (long) Math.floor(Math.abs(value) * 600000 + 1e-6);
        return String.format(Locale.US, isLatitude ? "%02d%07.4f%s" : "%03d%08.5f%s",
                t / 600000, (t % 600000) / 10000.0, hemi(value, isLatitude));
    }

    /** "38°57'33.804\"N". */
    public static String degMinSecs(double value, boolean isLatitude) {
        long ms = Math.round(Math.abs(value) * 3600000);
        return String.format(Locale.US, "%d\u00b0%02d'%06.3f\"%s", ms / 3600000, ms / 60000 % 60,
                ms % 60000 / 1000.0, hemi(value, isLatitude));
    }

    /** Degrees, minutes and decimal seconds run together: "385733.804N" / "0951555.739W". */
    public static String decMinSecs(double value, boolean isLatitude) {
        long ms = Math.round(Math.abs(value) * 3600000);
        return String.format(Locale.US, isLatitude ? "%02d%02d%06.3f%s" : "%03d%02d%06.3f%s",
                ms / 3600000, ms / 60000 % 60, ms % 60000 / 1000.0, hemi(value, isLatitude));
    }

    /** "15S 303704E  4314710N": zone, latitude band, easting, northing. */
    public static String utmFromLatLon(double lat, double lon) {
        double[] en = utm(lat, lon);
        return String.format(Locale.US, "%d%c %dE  %dN", (int) en[2], band(lat), (long) en[0], (long) en[1]);
    }

    /** "15S UD 03704 14710": grid zone, 100 km square, 5-digit easting and northing. */
    public static String mgrsFromLatLon(double lat, double lon) {
        double[] en = utm(lat, lon);
        int zone = (int) en[2];
        long e = (long) en[0], n = (long) en[1];
        // Columns run A-H, J-R, S-Z in zone sets 1, 2, 3; rows repeat every 2000 km and even
        // zones start 5 letters on.
        char col = COLUMNS.charAt((zone - 1) % 3 * 8 + (int) (e / 100000) - 1);
        char row = ROWS.charAt((int) ((n / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", zone, band(lat), col, row,
                e % 100000, n % 100000);
    }

    private static char band(double lat) {
        return BANDS.charAt(Math.max(0, Math.min(19, (int) Math.floor((lat + 80) / 8))));
    }

    private static int zone(double lat, double lon) {
        if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) return 32; // south-west Norway
        if (lat >= 72 && lon >= 0 && lon < 42) { // Svalbard
            return lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
        }
        return (int) Math.floor((lon + 180) / 6) % 60 + 1;
    }

    /** Returns {easting, northing, zone}; the southern hemisphere has a 10,000 km false northing. */
    private static double[] utm(double lat, double lon) {
        int zone = zone(lat, lon);
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = A / Math.sqrt(1 - E2 * sin * sin);
        double t = tan * tan;
        double c = EP2 * cos * cos;
        double a = Math.toRadians(lon - (zone * 6 - 183)) * cos;
        double e4 = E2 * E2, e6 = e4 * E2;
        double m = A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
        double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
        double northing = K0 * (m + n * tan * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        if (lat < 0) northing += 10000000;
        return new double[]{easting, northing, zone};
    }
}
