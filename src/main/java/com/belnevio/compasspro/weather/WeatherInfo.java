package com.belnevio.compasspro.weather;

import java.util.Date;

/**
 * One weather answer, as text in the service's units: °F, mph, mbar and miles.
 */
public class WeatherInfo {

    public String locationCity;
    /**
     * When the answer arrived.
     */
    public Date updatedDate;
    public String conditionText;
    public String conditionTemp;
    public String forecastLow;
    public String forecastHigh;
    public String windSpeed;
    /**
     * Whole degrees.
     */
    public String windDirection;
    public String atmosphereHumidity;
    public String atmospherePressure;
    /**
     * Trend code of the pressure: 0 steady, 1 rising, 2 falling.
     */
    public String atmosphereRising;
    public String atmosphereVisibility;
    public String astronomySunrise;
    public String astronomySunset;

    /**
     * The pressure trend in words; an unknown code gives "".
     */
    public String getRisingValue() {
        if ("0".equals(atmosphereRising)) return "steady";
        if ("1".equals(atmosphereRising)) return "rising";
        if ("2".equals(atmosphereRising)) return "falling";
        return "";
    }
}
