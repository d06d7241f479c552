/*
 * Asks for fine and coarse location as soon as it opens, and again on each Allow tap. After every
 * answer it checks the real permission state: with both granted it opens MainActivity in a new
 * task, and otherwise it shows why location is needed.
 */
package com.belnevio.compasspro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Explains why the app needs the location and asks for both location permissions. Once they are
 * granted it opens MainActivity; refused, it stays and says why.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Passed with the request but not checked in the result, which looks only at the actual
     * permission state.
     */
    private static final int REQUEST_LOCATION = 300;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permissions);

        txtMessage = findViewById(R.id.txtMessage);
        findViewById(R.id.btnAllow).setOnClickListener(v -> requestLocation());
        // The dialog appears at once, without waiting for the first tap.
        requestLocation();
    }

    private void requestLocation() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the granted state itself rather than grantResults, so a cancelled request with
        // empty arrays counts as refused. Both permissions must be granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                txtMessage.setText("Location permission was refused. The compass readouts, the map and the weather need your location: tap Allow to ask again.");
                return;
            }
        }
        Intent main = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen, so Back from MainActivity does not return to it.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
    }
}
