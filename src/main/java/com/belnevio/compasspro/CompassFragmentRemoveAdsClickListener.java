/*
 * Routes a view click to onRemoveAdsClicked on the CompassFragment supplied at construction,
 * handing over the clicked view.
 */
package com.belnevio.compasspro;

final class CompassFragmentRemoveAdsClickListener implements android.view.View.OnClickListener {
    private final CompassFragment fragment;

    CompassFragmentRemoveAdsClickListener(CompassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.onRemoveAdsClicked(v);
    }
}
