package com.belnevio.compasspro;

import android.os.Handler;
import android.view.View;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.weather.YahooWeatherHelper;

/**
 * The refresh button's listener. Refresh blanks the readouts and sets isRefreshPaused for 1300 ms.
 * While it is set, update() skips location broadcasts and extra taps are ignored, so repeated taps
 * send only one weather request. Clearing the flag does not redraw anything, so the fields stay
 * blank until the next update() call.
 */
final class CompassFragmentRefreshClickListener implements View.OnClickListener {
    private final CompassFragment fragment;

    CompassFragmentRefreshClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    public void endRefresh() {
        fragment.isRefreshPaused = false;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isRefreshPaused) {
            return;
        }
        YahooWeatherHelper.getInstance().updateWeather(AppManager.getInstance().currentLocation);
        fragment.isRefreshPaused = true;
        fragment.txtLat.setText("");
        fragment.txtLng.setText("");
        fragment.txtCourse.setText("");
        fragment.txtAccuracy.setText("");
        fragment.txtAlt.setText("");
        fragment.txtSpeed.setText("");
        fragment.txtDensity.setText("");
        new Handler().postDelayed(new CompassFragmentRefreshEndTask(this), 1300);
    }
}
