/*
 * Routes a view click to onGreenThemeClick on the SettingsActivity given at construction, passing
 * along the clicked view.
 */
package com.belnevio.compasspro;

final class SettingsActivityGreenThemeClickListener implements android.view.View.OnClickListener {
    private final SettingsActivity activity;

    SettingsActivityGreenThemeClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.onGreenThemeClick(v);
    }
}
