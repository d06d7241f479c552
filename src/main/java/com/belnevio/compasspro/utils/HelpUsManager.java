/*
 * Schedules a support prompt from the "SupportUs" preferences: app_launched stamps the first
 * launch time with a 3-day period, checkAndShowRateDialog shows the dialog once that period has
 * passed since the stamp, and the dialog either requests a rewarded video through a local
 * broadcast or lengthens the period to 4 days.
 */
package com.belnevio.compasspro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compasspro.NVApplication;
import com.belnevio.compasspro.R;

public class HelpUsManager {
        public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);

        // Once dontshowagain is true nothing is seeded; checkAndShowRateDialog does not read this
        // flag.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        long lastShowDate = prefs.getLong("lastShowDate", 0L);

        // Only the first call writes, so later launches keep the stored time and period.
        if(lastShowDate == 0L){
            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong("lastShowDate", System.currentTimeMillis());
            editor.putInt("showAfterDays", 3);

            editor.apply();
        }
    }

    public static void checkAndShowRateDialog(Activity act){
        SharedPreferences prefs = act.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);

        int showPeriod = prefs.getInt("showAfterDays", 3);
        long showTime = prefs.getLong("lastShowDate", 0);

        // The period is multiplied in int before widening to long: 3 days is 259,200,000 ms, and
        // the product fits up to 24 days (2,073,600,000). With no stored time, showTime is 0, so
        // the dialog is due at once.
        long timeToShow = showTime + showPeriod * 24 * 60 * 60 * 1000;

        if(timeToShow > System.currentTimeMillis()) return;

        SharedPreferences.Editor editor = prefs.edit();

        // The stamp is reset before the dialog opens, so the next showing is at least
        // showAfterDays away whichever button is pressed.
        editor.putLong("lastShowDate", System.currentTimeMillis());

        editor.apply();

        showRateDialog(act);

    }

    private static void showRateDialog(final Activity act) {
        final Dialog dialog = new Dialog(act);
        final View view = LayoutInflater.from(act).inflate(R.layout.dialog_rate_app, null);
        // The no-title feature must be requested before setContentView; because the dialog cannot
        // be cancelled, only the two buttons close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();

        TextView btnWatchVideo = view.findViewById(R.id.btnWatchVideo);

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                LocalBroadcastManager.getInstance(NVApplication.getContext()).sendBroadcast(new Intent(NVApplication.SHOW_REWARDED_VIDEO));
            }
        });

        view.findViewById(R.id.btnNoThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                SharedPreferences prefs = act.getSharedPreferences("SupportUs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Only this button changes the period; the video button leaves it unchanged.
                editor.putInt("showAfterDays", 4);
                editor.apply();
            }
        });
    }
}
