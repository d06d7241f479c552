// Stand-in for Google Maps' SupportMapFragment: Google Maps runs in Google Play services and on
// Google's servers, which these machines lack. It is a fragment with a plain view (a light
// background and the word "Map", no tiles) whose GoogleMap it hands to getMapAsync callbacks on
// the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    /** Callbacks waiting for the view. */
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    /** Null while there is no view. */
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(0xFFEDEAE2);
        TextView label = new TextView(inflater.getContext());
        label.setText("Map");
        layout.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /** Calls back after onViewCreated, or posts the call when the view already exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        if (ready == null) {
            pending.add(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        }
    }
}
