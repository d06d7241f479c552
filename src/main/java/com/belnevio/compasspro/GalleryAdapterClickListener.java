/*
 * Forwards a click to onImageClick on the GalleryActivity.GalleryAdapter it was built with,
 * passing the clicked view unchanged.
 */
package com.belnevio.compasspro;

final class GalleryAdapterClickListener implements android.view.View.OnClickListener {
    private final GalleryActivity.GalleryAdapter adapter;

    GalleryAdapterClickListener(GalleryActivity.GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(android.view.View v) {
        adapter.onImageClick(v);
    }
}
