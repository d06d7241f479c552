package com.belnevio.compasspro;

/**
 * Holds the owner strongly for as long as this task is referenced.
 */
final class CompassFragmentClickTask implements Runnable {
    private final CompassFragmentOnClickListener owner;

    CompassFragmentClickTask(CompassFragmentOnClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runOnClick();
    }
}
