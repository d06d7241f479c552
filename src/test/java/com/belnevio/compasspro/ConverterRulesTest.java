/*
 * Pins the static coordinate and unit converters to exact results: UTM and MGRS strings,
 * hemisphere-lettered degree formats, metric and imperial conversions, and the sixteen-point
 * heading name. A change in rounding, zero padding or zone choice breaks one of these assertions.
 */
package com.belnevio.compasspro;

import static com.belnevio.compasspro.common.CoordinateConverter.*;
import static com.belnevio.compasspro.utils.UnitConverter.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Coordinate formats and unit conversions on known values (UTM/MGRS checked with GeographicLib). */
public class ConverterRulesTest {

    @Test
    public void utmAndMgrsNorthSouthAndInTheZoneExceptions() {
        assertEquals("15S 303704E  4314710N", utmFromLatLon(38.959390, -95.265483));
        assertEquals("15S UD 03704 14710", mgrsFromLatLon(38.959390, -95.265483));
        assertEquals("56H 334900E  6252290N", utmFromLatLon(-33.856784, 151.215297));
        assertEquals("56H LH 34900 52290", mgrsFromLatLon(-33.856784, 151.215297));
        // At 5.32°E the plain six-degree rule gives zone 31 (floor(185.32 / 6) + 1), so the 32
        // here checks the widened zone.
        assertEquals("32V KN 97230 00510", mgrsFromLatLon(60.39, 5.32)); // south-west Norway
        assertEquals("33X 514813E  8683004N", utmFromLatLon(78.22, 15.65)); // Svalbard
    }

    @Test
    public void degreeFormatsNameTheHemisphereAndNeverShowSixtyMinutes() {
        assertEquals("33.856784S", decDegsMicro(-33.856784, true));
        assertEquals("151.215297E", decDegsMicro(151.215297, false));
        // 0.9999999° is 59.999994 minutes, which rounded to four places would print 60.0000, so
        // 59.9999 shows the minutes are cut off rather than rounded.
        assertEquals("1059.9999N", decMins(10.9999999, true));
        // Here the seconds come to 59.9996, which round to 60.000 at three places and carry into
        // the minutes and degrees.
        assertEquals("11°00'00.000\"S", degMinSecs(-10.9999999, true));
        assertEquals("0110000.000E", decMinSecs(10.9999999, false));
    }

    @Test
    public void unitConversions() {
        assertEquals(29.921, millibarsToInchesOfMercury(1013.25), 0.001);
        assertEquals(36, mpsToKmh(10), 1e-9);
        assertEquals(22.369, mpsToMph(10), 0.001);
        assertEquals(328.084, meterToFeet(100), 0.001);
        assertEquals(1, meterToMiles(1609.344), 1e-9);
        assertEquals(1.5, meterToKm(1500), 1e-9);
        assertEquals(16.09344, mphToKmh(10), 1e-9);
        assertEquals(16.09344, milTokm(10), 1e-9);
        assertEquals(-40, fahrenheitToCelcius(-40));
        // 33°F is 0.56°C and 31°F is -0.56°C, so 1 and -1 show rounding to the nearest degree, not
        // truncation toward zero.
        assertEquals(1, fahrenheitToCelcius(33));
        assertEquals(-1, fahrenheitToCelcius(31));
    }

    @Test
    public void headingSymbolIsTheNearestOfSixteenPoints() {
        // Each point spans 22.5°, so N covers 348.75° to 11.25°. On that basis 11 and 349 give N,
        // 12 gives NNE, and 191 is still S (up to 191.25°). 360 and -90 show that inputs wrap.
        String[] expected = {"N", "N", "NNE", "S", "N", "N", "W"};
        int[] degrees = {0, 11, 12, 191, 349, 360, -90};
        for (int i = 0; i < degrees.length; i++) assertEquals(expected[i], headingSymbol(degrees[i]));
    }
}
