package com.belnevio.compasspro;

/**
 * Holds the activity strongly for as long as this task is referenced.
 */
final class SplashActivityOpenMainTask implements Runnable {
    private final SplashActivity activity;

    SplashActivityOpenMainTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openMainActivity();
    }
}
