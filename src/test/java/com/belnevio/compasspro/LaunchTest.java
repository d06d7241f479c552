/*
 * Checks launch routing under Robolectric. The splash opens the main screen when both location
 * permissions are granted and the permissions screen otherwise. The permissions screen stays after
 * a refusal and opens the main screen once access is allowed. Permissions are granted on the
 * shadow application before any activity is built, and the main looper is drained so the splash's
 * posted work runs.
 */
package com.belnevio.compasspro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Throws a NullPointerException if the splash started nothing.
     */
    private String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Until the looper is drained the splash has not routed, so no started activity is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withLocationPermissionsTheSplashOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String next = launch();
        assertEquals(MainActivity.class.getName(), next);
        // Holds no assertion, so it passes as long as building the main screen and running its
        // queued work raise nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutLocationPermissionsTheSplashOpensThePermissionsScreen() {
        assertEquals(PermissionsActivity.class.getName(), launch());
    }

    /** Answers the screen's pending permission request as the system's dialog would. */
    private static void answer(PermissionsActivity screen, String[] asked, int result) {
        // Robolectric records a permission request as a started activity, and popping it here
        // leaves the queue for the screen's own navigation.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Results pair with the asked permissions by index. The array holds two entries, one for
        // each location permission.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void permissionsScreenStaysWhenRefusedAndOpensMainWhenAllowed() {
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        answer(screen, asked, PackageManager.PERMISSION_DENIED);
        // A refusal starts no activity and leaves a message saying access was refused.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(((TextView) screen.findViewById(R.id.txtMessage)).getText().toString().contains("refused"));

        screen.findViewById(R.id.btnAllow).performClick();
        // Also granted on the shadow application, so a check of the real permission state agrees
        // with the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        answer(screen, asked, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
