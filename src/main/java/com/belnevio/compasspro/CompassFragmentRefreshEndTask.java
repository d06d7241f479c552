/*
 * Delayed task posted by the refresh listener after a tap; running it calls endRefresh so taps
 * work again.
 */
package com.belnevio.compasspro;

final class CompassFragmentRefreshEndTask implements Runnable {
    private final CompassFragmentRefreshClickListener owner;

    CompassFragmentRefreshEndTask(CompassFragmentRefreshClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.endRefresh();
    }
}
