/*
 * Captures one dialog and, on click, hands it with the clicked view to the static
 * MainActivity.dismissGotItDialog.
 */
package com.belnevio.compasspro;

final class GotItDismissClickListener implements android.view.View.OnClickListener {
    private final android.app.Dialog dialog;

    GotItDismissClickListener(android.app.Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        MainActivity.dismissGotItDialog(dialog, v);
    }
}
