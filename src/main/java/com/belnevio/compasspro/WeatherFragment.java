/*
 * Shows a weather screen. When the view is created, the fragment finds its views, registers a
 * callback with the shared weather helper and asks for an update. The callback fills the text
 * fields. When AppManager's isMetric flag is set, temperatures, wind speed and visibility go
 * through UnitConverter; otherwise only pressure does. A failed connection shows the no-internet
 * panel instead. Between onResume and onPause, a self-reposting runnable rewrites the current date
 * and time once a second.
 */
package com.belnevio.compasspro;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.CustomTypefaceSpan;
import com.belnevio.compasspro.utils.Typefaces;
import com.belnevio.compasspro.utils.UnitConverter;
import com.belnevio.compasspro.weather.WeatherCallBack;
import com.belnevio.compasspro.weather.WeatherInfo;
import com.belnevio.compasspro.weather.YahooWeatherHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherFragment extends Fragment {

    /**
     * Used only by updateTimes. Its am/pm symbols are replaced in onCreateView, before onResume
     * starts the timer.
     */
    private final SimpleDateFormat localFormat = new SimpleDateFormat("EEE, d MMM yyyy h:mm a", Locale.US);
    private Handler handler;
    private TextView txtCity;
    private TextView txtDate;
    private TextView txtUpdatedDate;
    private TextView txtLow;
    private TextView txtHigh;
    private TextView txtSpeed;
    private TextView txtRising;
    private TextView txtSunset;
    private TextView txtSunrise;
    private TextView txtDir;
    private TextView txtCondition;
    private TextView txtHumidity;
    private TextView txtPressure;
    private TextView txtVisibility;
    private ProgressBar progress;
    private TextView txtTemp;
    private View scrollView;
    private View layNoInet;
    private TextView txtTempType;

    /**
     * Each run reposts itself 1000 ms later, so it keeps going until stopTimer removes it. There
     * is never more than one pending copy, because startTimer posts it once per resume.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The same instance is passed to addWeatherListener and removeWeatherListener, so the removal
     * in onDestroyView matches the registration.
     */
    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void weatherUpdated(WeatherInfo weatherInfo) {
            // When the fragment is detached, it returns early. This matters because
            // getSpannableString calls getActivity and getString, which need an attached fragment.
            if (getActivity() == null) return;
            progress.setVisibility(View.GONE);
            layNoInet.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            txtCity.setText(weatherInfo.locationCity);

            // A fresh formatter is built on each update. It uses lowercase am/pm and no space
            // before it, so a time renders like "3:05pm".
            SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy h:mma", Locale.US);
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            symbols.setAmPmStrings(new String[]{"am", "pm"});
            format.setDateFormatSymbols(symbols);

            txtUpdatedDate.setText(String.format(Locale.US, "Updated: %s Local Time", format.format(weatherInfo.updatedDate)));
            txtCondition.setText(weatherInfo.conditionText);
            // windDirection must parse as an integer. For "270", the text becomes the heading
            // symbol for 270 followed by "270°". If parsing fails, txtDir keeps whatever it showed
            // before.
            try {
                txtDir.setText(getSpannableString("Dir.: ", String.format(Locale.US, "%s %s°", UnitConverter.headingSymbol(Integer.parseInt(weatherInfo.windDirection)), weatherInfo.windDirection)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            txtHumidity.setText(getSpannableString("Humidity: ", weatherInfo.atmosphereHumidity + "%"));
            txtRising.setText(String.format(Locale.US, "State of the barometric pressure: %s", weatherInfo.getRisingValue()));
            txtSunrise.setText(getSpannableString("Sunrise: ", weatherInfo.astronomySunrise));
            txtSunset.setText(getSpannableString("Sunset: ", weatherInfo.astronomySunset));

            if (AppManager.getInstance().isMetric) {
                txtTempType.setText("C");
                // One try covers all six metric fields. A parse failure on one value skips every
                // line after it in this block, and those views keep their previous text.
                try {
                    txtTemp.setText(String.format(Locale.US, "%d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.conditionTemp))));
                    txtLow.setText(String.format(Locale.US, "L %d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.forecastLow))));
                    txtHigh.setText(String.format(Locale.US, "H %d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.forecastHigh))));

                    txtSpeed.setText(getSpannableString("Wind: ", String.format(Locale.US, "%.1f km/h", UnitConverter.mphToKmh(Double.parseDouble(weatherInfo.windSpeed)))));
                    txtPressure.setText(getSpannableString("Pressure: ", String.format(Locale.US, "%s mb", weatherInfo.atmospherePressure)));
                    // Visibility is shown twice. The first figure is the value times 100 and the
                    // second is the value itself, both passed through milTokm. For "10", that
                    // means milTokm(1000) and milTokm(10).
                    txtVisibility.setText(getSpannableString("Visibility: ", String.format(Locale.US, "%.0f  (%.2f km)", UnitConverter.milTokm(Float.parseFloat(weatherInfo.atmosphereVisibility) * 100), UnitConverter.milTokm(Float.parseFloat(weatherInfo.atmosphereVisibility)))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                txtTempType.setText("F");
                // This branch inserts the raw strings without parsing, so only pressure and
                // visibility below can throw.
                txtTemp.setText(String.format(Locale.US, "%s°", weatherInfo.conditionTemp));
                txtLow.setText(String.format(Locale.US, "L %s°", weatherInfo.forecastLow));
                txtHigh.setText(String.format(Locale.US, "H %s°", weatherInfo.forecastHigh));

                txtSpeed.setText(getSpannableString("Wind: ", String.format(Locale.US, "%s mph", weatherInfo.windSpeed)));
                try {
                    txtPressure.setText(getSpannableString("Pressure: ", String.format(Locale.US, "%.3f in", UnitConverter.millibarsToInchesOfMercury(Double.valueOf(weatherInfo.atmospherePressure)))));
                    // For a visibility of "10", this renders as "1000  (10 mil)", with two spaces
                    // kept from the pattern.
                    txtVisibility.setText(getSpannableString("Visibility: ", String.format(Locale.US, "%.0f  (%s mil)", Float.parseFloat(weatherInfo.atmosphereVisibility) * 100, weatherInfo.atmosphereVisibility)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void updateFailed(WeatherInfo weatherInfo, boolean cantConnect) {
            // It acts only when no data came back and the failure was a connection problem. Every
            // other failure leaves the progress bar and the current values as they are.
            if (weatherInfo == null) {
                if (cantConnect) {
                    progress.setVisibility(View.GONE);
                    layNoInet.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Only the label gets the grey colour and the Arial typeface, over [0, label.length()). The
     * value keeps the view's default style.
     */
    private SpannableString getSpannableString(String label, String value) {
        // The label and value are joined first, so the label occupies indices 0 to label.length().
        // For example, "Wind: " covers 0 to 6.
        SpannableString spannableString = new SpannableString(label + value);

        // Both spans are exclusive at each end, so text typed at the span edges would not inherit
        // the grey colour or the Arial typeface.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8297a3")), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", Typefaces.get(getActivity(), getString(R.string.font_arial))), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void startTimer() {
        // The no-argument Handler binds to the looper of the calling thread. Here that is the main
        // thread, from onResume, so updateTimes may touch views. Posting without a delay means the
        // date shows at once rather than after a second.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        // It relies on startTimer having created handler. onPause always follows an onResume, so
        // handler is set by then.
        handler.removeCallbacks(timerRunnable);
    }

    private void updateTimes() {
        txtDate.setText(localFormat.format(new Date()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lowercase am/pm symbols are applied to the shared localFormat here, once per view
        // creation, before the timer can use it.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        localFormat.setDateFormatSymbols(symbols);
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the helper stops delivering updates to views that no longer exist.
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layNoInet = view.findViewById(R.id.layNoInet);
        scrollView = view.findViewById(R.id.scrollView);

        progress = view.findViewById(R.id.progress);
        txtCity = view.findViewById(R.id.txtCity);
        txtDate = view.findViewById(R.id.txtDate);
        txtUpdatedDate = view.findViewById(R.id.txtUpdatedDate);
        txtTemp = view.findViewById(R.id.txtTemp);
        txtTempType = view.findViewById(R.id.txtTempType);
        txtHigh = view.findViewById(R.id.txtHigh);
        txtLow = view.findViewById(R.id.txtLow);
        txtCondition = view.findViewById(R.id.txtCondition);
        txtSpeed = view.findViewById(R.id.txtSpeed);
        txtDir = view.findViewById(R.id.txtDir);
        txtHumidity = view.findViewById(R.id.txtHumidity);
        txtPressure = view.findViewById(R.id.txtPressure);
        txtRising = view.findViewById(R.id.txtRising);
        txtVisibility = view.findViewById(R.id.txtVisibility);
        txtSunrise = view.findViewById(R.id.txtSunrise);
        txtSunset = view.findViewById(R.id.txtSunset);

        // MULTIPLY with white leaves the spinner drawable's colours unchanged wherever it is not
        // transparent.
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
            }
        });

        // Retry hides the panel, shows the spinner and requests weather for AppManager's current
        // location. The initial request below passes null instead.
        view.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                YahooWeatherHelper.getInstance().updateWeather(AppManager.getInstance().currentLocation);
            }
        });

        // Registering before requesting means that a result delivered during updateWeather still
        // reaches the listener.
        YahooWeatherHelper.getInstance().addWeatherListener(listener);
        YahooWeatherHelper.getInstance().updateWeather(null);
    }
}
