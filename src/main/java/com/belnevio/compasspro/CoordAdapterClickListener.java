/*
 * Forwards a click to onCoordClick on the DisplayingCoordActivity.CorrdAdapter it was built with,
 * passing the clicked view unchanged.
 */
package com.belnevio.compasspro;

final class CoordAdapterClickListener implements android.view.View.OnClickListener {
    private final DisplayingCoordActivity.CorrdAdapter adapter;

    CoordAdapterClickListener(DisplayingCoordActivity.CorrdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(android.view.View v) {
        adapter.onCoordClick(v);
    }
}
