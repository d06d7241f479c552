package com.belnevio.compasspro;

/**
 * The handler is static, so the activity is passed to it explicitly.
 */
final class SplashActivityRunnable implements Runnable {
    private final SplashActivity activity;

    SplashActivityRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.handleSplashRun(activity);
    }
}
