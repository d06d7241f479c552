/*
 * Wraps a call to handleAdFailedToLoad on the given MainActivityAdListener, so it can run anywhere
 * a Runnable is accepted.
 */
package com.belnevio.compasspro;

final class MainActivityAdFailedTask implements Runnable {
    private final MainActivityAdListener owner;

    MainActivityAdFailedTask(MainActivityAdListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handleAdFailedToLoad();
    }
}
