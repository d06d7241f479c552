/*
 * Routes a view click to onTellFriendClick on the SettingsActivity given at construction, passing
 * along the clicked view.
 */
package com.belnevio.compasspro;

final class SettingsActivityTellFriendClickListener implements android.view.View.OnClickListener {
    private final SettingsActivity activity;

    SettingsActivityTellFriendClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.onTellFriendClick(v);
    }
}
