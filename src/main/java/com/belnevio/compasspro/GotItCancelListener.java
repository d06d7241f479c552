/*
 * Stateless singleton that hands a cancelled dialog to a static MainActivity method. The private
 * constructor leaves INSTANCE as the only object.
 */
package com.belnevio.compasspro;

/**
 * Forwards dialog cancellation to {@code MainActivity.handleGotItCancel}.
 */
final class GotItCancelListener implements android.content.DialogInterface.OnCancelListener {
    static final GotItCancelListener INSTANCE = new GotItCancelListener();

    private GotItCancelListener() {}

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        MainActivity.handleGotItCancel(dialog);
    }
}
