/*
 * Binds one MainActivity to one dialog, so that a click calls the activity with both that stored
 * dialog and the clicked view.
 */
package com.belnevio.compasspro;

/**
 * Forwards clicks to {@code MainActivity.onGotItClick}.
 */
final class GotItClickListener implements android.view.View.OnClickListener {
    private final MainActivity activity;
    private final android.app.Dialog dialog;

    GotItClickListener(MainActivity activity, android.app.Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.onGotItClick(dialog, v);
    }
}
