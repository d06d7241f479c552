/*
 * Routes a view click to onSettingsClicked on the CompassFragment supplied at construction,
 * handing over the clicked view.
 */
package com.belnevio.compasspro;

final class CompassFragmentSettingsClickListener implements android.view.View.OnClickListener {
    private final CompassFragment fragment;

    CompassFragmentSettingsClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.onSettingsClicked(v);
    }
}
