package com.belnevio.compasspro.weather;

/**
 * Receives the answers of YahooWeatherHelper, always on the main thread.
 */
public interface WeatherCallBack {

    void weatherUpdated(WeatherInfo weatherInfo);

    /**
     * weatherInfo is the last good answer (null when there is none); noConnection is true when
     * the phone has no network connection.
     */
    void updateFailed(WeatherInfo weatherInfo, boolean noConnection);
}
