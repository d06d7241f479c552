package com.belnevio.compasspro;

/**
 * Holds the fragment strongly for as long as a view keeps this listener.
 */
final class MapFragmentClickListener implements android.view.View.OnClickListener {
    private final MapFragment fragment;

    MapFragmentClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.handleCreateViewClick(v);
    }
}
