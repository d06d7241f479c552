/*
 * Routes a view click to onShareClicked on the MapFragment given at construction, passing the
 * clicked view.
 */
package com.belnevio.compasspro;

final class MapFragmentShareClickListener implements android.view.View.OnClickListener {
    private final MapFragment fragment;

    MapFragmentShareClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.onShareClicked(v);
    }
}
