/*
 * Shows a map screen that reports where the camera centre sits and which way the device points,
 * and refreshes a clock every second. When the camera settles, the centre point goes to the
 * coordinate panel in seven formats, to a reverse-geocoded address and to a scale label. The first
 * location fix from the network or GPS listener centres the map once. Those listeners, the compass
 * and the one-second timer start in onResume and stop in onPause. The address panel, the share and
 * SMS actions, the place search and the map-type cycle all read the same map and labels.
 */
package com.belnevio.compasspro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belnevio.compasspro.common.CoordinateConverter;
import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.Compass;
import com.belnevio.compasspro.utils.UnitConverter;
import com.belnevio.compasspro.widgets.GridView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The map is set up asynchronously, so mMap is null until onMapReady runs. The map-dependent
 * handlers either check for null or catch the exception. Only the idle listener is registered on
 * the map.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {
    private Compass compass;
    private Location currentLocation;
    private TextView azimuthTextView, txtDistance, localTimeTextView, gmtTimeTextView, dateTextView, lblAddress;
    private Handler handler;
    /**
     * Sent with the place-search intent in clickSearch and matched in onActivityResult to
     * recognise the autocomplete result.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 666;
    private GoogleMap mMap;
    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Uses the same pattern as localFormat but is pinned to UTC, so the two clocks differ by the
     * device's time-zone offset.
     */
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    private final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");

    private RelativeLayout layAddress;

    /**
     * Starts true so the first onResume tries to register listeners. A denial sets it false, and
     * requestLocationUpdates then skips one call and sets it back to true.
     */
    private boolean locationPermissionAllowed = true;

    private TextView txtCoord1;
    private TextView txtCoord2;
    private TextView txtCoord3;
    private TextView txtCoord4;
    private TextView txtCoord5;
    private TextView txtCoord6;
    private TextView txtCoord7;

    private ImageButton btnArrow;

    private View dot1, dot2;
    private GridView gridView;

    private Geocoder geocoder;

    /**
     * Set by whichever listener delivers the first non-null fix, so the map auto-centres only once
     * per fragment instance. It is also read by onMapReady in case that fix arrived before the map
     * did.
     */
    private boolean isMapCentered = false;
    /**
     * The camera target captured in onCameraIdle. It feeds both the coordinate panel and the
     * address lookup.
     */
    private LatLng targetLocation;
    /**
     * Set when a searched place has already filled the address label. The next getAddress call
     * clears it and skips the geocoder.
     */
    private boolean fromPlace = false;

    /**
     * The collapsed x position of the address panel, computed once after the first layout. The
     * arrow button animates back to it.
     */
    float addressX = 0;


    /**
     * Re-posts itself on the same handler every 1000 ms, so the clock keeps ticking until
     * stopTimer removes the pending callback.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map is a child SupportMapFragment declared inside this layout, which is why it is
        // looked up through getChildFragmentManager further down.
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        try {
            // Any failure is only logged, so the rest of the view still gets wired up.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        localTimeTextView = view.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = view.findViewById(R.id.gmtTimeTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        azimuthTextView = view.findViewById(R.id.azimuthTextView);
        txtDistance = view.findViewById(R.id.txtDistance);
        gridView = view.findViewById(R.id.gridView);

        layAddress = view.findViewById(R.id.layAddress);
        lblAddress = view.findViewById(R.id.lblAddress);
        btnArrow = view.findViewById(R.id.btnArrow);

        dot1 = view.findViewById(R.id.dot1);
        dot2 = view.findViewById(R.id.dot2);
        // Page 0 is the one shown first, so its dot starts selected to match the pager.
        dot1.setSelected(true);

        txtCoord1 = view.findViewById(R.id.txtCoord1);
        txtCoord2 = view.findViewById(R.id.txtCoord2);
        txtCoord3 = view.findViewById(R.id.txtCoord3);
        txtCoord4 = view.findViewById(R.id.txtCoord4);
        txtCoord5 = view.findViewById(R.id.txtCoord5);
        txtCoord6 = view.findViewById(R.id.txtCoord6);
        txtCoord7 = view.findViewById(R.id.txtCoord7);

        // The two pages are views that already exist in the inflated layout, not views built by
        // the adapter.
        WizardPagerAdapter adapter = new WizardPagerAdapter();
        ViewPager vpPager = view.findViewById(R.id.pager);
        vpPager.setAdapter(adapter);
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot is selected for positions 0 and 1, the only two the adapter
                // reports.
                dot1.setSelected(position == 0);
                dot2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps both pages attached. The adapter's destroyItem does nothing, so detaching a page
        // would not be undone.
        vpPager.setOffscreenPageLimit(2);

        // Widths are zero before the first layout, so the collapsed offset is measured here. The
        // listener removes itself so the offset is computed only once.
        btnArrow.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            btnArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Slide the address panel out so only the arrow button stays visible
                        addressX = layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10;
                        // Example: with the panel at x 0, 600 px wide, and an 80 px button,
                        // addressX = 0 - 600 + 80 + 10 = -510, leaving the rightmost 90 px on
                        // screen.
                        layAddress.setX(addressX);
                    }

                });

        btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                // The selected state records whether the panel is open. It is flipped first, so
                // the branch below animates towards the new state.
                btnArrow.setSelected(!btnArrow.isSelected());
                if (btnArrow.isSelected()) {
                    // Opening moves the panel right by its width minus the button and 72 dp.
                    // Continuing the example, if 72 dp is 216 px, the panel goes from -510 to -510
                    // + 600 - 80 - 216 = -206.
                    layAddress.animate().x(layAddress.getX() + layAddress.getWidth() - btnArrow.getWidth() - AppManager.getInstance().pxFromDp(72)).setDuration(500);
                } else {
                    // Closing always returns to the stored addressX rather than reversing the last
                    // move.
                    layAddress.animate().x(addressX).setDuration(500);
                }
            }
        });

        view.findViewById(R.id.smsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null) {
                        LatLng latLng = mMap.getCameraPosition().target;
                        // Locale.US with %f gives six decimals and a dot separator, so a latitude
                        // of 48.5 becomes "48.500000". The replace only matters if a comma ever
                        // appears.
                        String latString = String.format(Locale.US, "%f", latLng.latitude).replace(",", ".");
                        String lngString = String.format(Locale.US, "%f", latLng.longitude).replace(",", ".");
                        // The shared point is the camera centre, not the device's own location.
                        String body = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", latString, lngString);
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        // Aims the intent at the SMS app and pre-fills the message with the map
                        // link. If no activity accepts it, a toast is shown instead.
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("sms_body", body);
                        try {
                            startActivity(sendIntent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The listener is defined in another class and is handed this fragment, presumably to
        // reach onShareClicked.
        view.findViewById(R.id.shareButton).setOnClickListener(new MapFragmentShareClickListener(this));

        view.findViewById(R.id.gridButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                // After toggling the grid, a SHOW_AD broadcast is sent through the local broadcast
                // manager, as the other toolbar buttons also do.
                gridView.toggleShowOnlyTarget();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnZoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null) {
                        // zoomIn and zoomOut each step the current zoom level by one, with
                        // animation. Without a map the tap only sends the broadcast.
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnZoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSearch();
            }
        });

        view.findViewById(R.id.mapModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                changeMapType();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.myLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                centerMap();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        // The compass owns the arrow image and azimuth label. It runs only between compass.start
        // in onResume and compass.stop in onPause.
        compass = new Compass(getActivity());
        compass.setArrowImageView(view.findViewById(R.id.compassImageView));
        compass.setAzimuthTextView(azimuthTextView);

        // Uses the device's default locale, so address text comes back in the user's language.
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Registers this fragment for onMapReady; every map-dependent feature waits for that
        // callback.
        mapFragment.getMapAsync(this);

        return view;
    }

    /**
     * Bundles the address and coordinate labels as plain text through the system chooser. Failures
     * are logged, not shown to the user.
     */
    void onShareClicked(View v) {
        try {
            String message = prepareText();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(shareIntent, "Share Location"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String prepareText() {
        // Reads the labels as currently displayed, so the text reflects the last completed
        // camera-idle update, not a fresh lookup.
        String message = lblAddress.getText() + "\n\n";
        try {
            message += "Dec Degs\n";
            message += txtCoord1.getText() + "\n";
            message += "Dec Degs Micro\n";
            message += txtCoord2.getText() + "\n";
            message += "Dec Mins\n";
            message += txtCoord3.getText() + "\n";
            message += "Deg Min Secs\n";
            message += txtCoord4.getText() + "\n";
            message += "Dec Mins Secs\n";
            message += txtCoord5.getText() + "\n";
            message += "UTM\n";
            message += txtCoord6.getText() + "\n";
            message += "MGRS,USNG\n";
            // The extra blank line separates the coordinate block from the map link. The link is
            // appended only when the map exists.
            message += txtCoord7.getText() + "\n\n";
            if (mMap != null) {
                LatLng latLng = mMap.getCameraPosition().target;
                String latString = String.format(Locale.US, "%f", latLng.latitude).replace(",", ".");
                String lngString = String.format(Locale.US, "%f", latLng.longitude).replace(",", ".");
                message += String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", latString, lngString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Pairs each position with a view that already sits in the fragment layout, so nothing is
     * inflated or added to the container.
     */
    class WizardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int id = 0;
            switch (position) {
                case 0:
                    id = R.id.page1;
                    break;
                case 1:
                    id = R.id.page2;
                    break;
            }
            // Uses the fragment's root view; for positions other than 0 or 1, id stays 0.
            return getView().findViewById(id);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionAllowed = true;
            // Registers the listeners right away rather than waiting for the next onResume.
            requestLocationUpdates();
        } else {
            // On the next requestLocationUpdates call this flag makes it return without asking
            // again, then resets to true so a later call asks again.
            locationPermissionAllowed = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Place selectedPlace = Autocomplete.getPlaceFromIntent(data);
                // Set before the camera moves, because that move ends in onCameraIdle, whose
                // getAddress must not overwrite the address from the place.
                fromPlace = true;

                // Keeps the current zoom and only pans to the chosen place.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedPlace.getLatLng(), mMap.getCameraPosition().zoom));
                lblAddress.setText(selectedPlace.getAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start order matters: the timer needs the text views from onCreateView, and
        // locationManager must be assigned before requestLocationUpdates uses it.
        compass.start();
        startTimer();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
    }


    @Override
    public void onPause() {
        // Stopped before super.onPause, so no tick, sensor reading or fix arrives while the
        // fragment is paused.
        stopTimer();
        compass.stop();
        cancelLocationUpdates();

        super.onPause();
    }

    @Override
    public void onCameraIdle() {
        try {
            // Captured first because getAddress and updateLocation both read targetLocation.
            targetLocation = mMap.getCameraPosition().target;
            getAddress();
            updateLocation();
            // The scale depends on the zoom and latitude of the settled view, so it is also
            // refreshed only when the camera goes idle.
            calcDistance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("CompassMap", "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("CompassMap", "Camera movement canceled.");
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // These reason constants come from the interface this class implements. The callbacks here
        // only log.
        if (reason == REASON_GESTURE) {
            Log.d("CompassMap", "The user gestured on the map.");
        } else if (reason == REASON_API_ANIMATION) {
            Log.d("CompassMap", "The user tapped something on the map.");
        } else if (reason == REASON_DEVELOPER_ANIMATION) {
            Log.d("CompassMap", "The app moved the camera.");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Only the idle callback drives updates, so intermediate camera frames never trigger
        // lookups or reformatting.
        mMap.setOnCameraIdleListener(this);
        // A first fix that came before the map was ready could not centre it; it does so now.
        if (isMapCentered) {
            centerMap();
        }


        googleMap.getUiSettings().setCompassEnabled(true);
        // Rotation is disabled, so the visible bounds stay north-up, which keeps calcDistance's
        // east-west span measurement meaningful.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);


        // The blue location layer needs either fine or coarse permission. Without both, the map
        // stays usable and requestLocationUpdates enables the layer later, once permission exists.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    private void showAd() {
    }

    private void startTimer() {
        // A new Handler on the calling thread is created each resume. onResume runs on the main
        // thread, so updateTimes touches views on the UI thread.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    private void updateTimes() {
        DateTime currentTime = new DateTime();
        // The upper-cased weekday is placed directly before the day.month.year date with no
        // separator.
        dateTextView.setText(String.format("%s%s", currentTime.toString(dayOfWeekFormat).toUpperCase(), currentTime.toString(dateFormat)));
        // The prefixes sit right against the time, e.g. LOCAL14:05:09, with the GMT line using the
        // UTC-pinned formatter.
        localTimeTextView.setText(String.format("LOCAL%s", currentTime.toString(localFormat)));
        gmtTimeTextView.setText(String.format("GMT%s", currentTime.toString(gmtFormat)));
    }

    /**
     * Assigned in every onResume. Both requestLocationUpdates and cancelLocationUpdates depend on
     * that having happened.
     */
    private LocationManager locationManager;
    /**
     * Every fix replaces currentLocation, but only the first non-null one centres the map, because
     * isMapCentered is set before centerMap runs.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Behaves the same as the network listener. Whichever provider delivers first triggers the
     * one-time centring.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void requestLocationUpdates() {
        // Consumes the earlier denial once: this call does nothing, and the flag is re-armed for
        // the next call.
        if (!locationPermissionAllowed) {
            locationPermissionAllowed = true;
            return;
        }

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 777 is not checked in onRequestPermissionsResult, which handles any
            // result the same way.
            this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 777);
            return;
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Network fixes are requested at most every 1000 ms and after at least 10 m of
                // movement. A disabled provider is simply skipped.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, networkLocationListener);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS uses the same 1000 ms interval but a 50 m minimum distance.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, gpsLocationListener);
            }

            // Replaces currentLocation with the last GPS fix even when that is null, so centerMap
            // may fall back to the map's own location.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelLocationUpdates() {
        // Without either permission the listeners were never registered, so there is nothing to
        // remove.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
    }

    public void clickSearch() {
        try {
            // Only the address and coordinates are requested. onActivityResult reads exactly these
            // two fields.
            List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG));
            Autocomplete.IntentBuilder intentBuilder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields);
            startActivityForResult(intentBuilder.build(getActivity()), PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeMapType() {
        if (mMap == null) {
            return;
        }
        // Cycles normal, hybrid, satellite, terrain, then back to normal. A map of type none stays
        // as it is.
        int mapType = mMap.getMapType();
        switch (mapType) {
            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case GoogleMap.MAP_TYPE_NONE:
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * Allows one geocoder task in flight. Camera-idle events that happen while it runs are
     * dropped, not queued.
     */
    private boolean loadAddress = true;

    private void getAddress() {
        // The idle that follows a place search is skipped once, keeping the place's own address in
        // the label.
        if (fromPlace) {
            fromPlace = false;
            return;
        }
        if (loadAddress) {
            // Cleared before the task starts and set again only in onPostExecute.
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetLocation.latitude, targetLocation.longitude);
        }
    }

    private void centerMap() {
        try {
            if (currentLocation == null) {
                // Used when no listener fix or last-known GPS fix exists. If both are null or the
                // map is not ready, the exception is logged and the map stays put.
                currentLocation = mMap.getMyLocation();
            }
            LatLng myLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            // Always zooms to level 16, whatever the current zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a coordinate pair into one display line off the main thread. Every outcome, including
     * errors, comes back as a string for the label.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {
            // An offline device gets a message instead of a geocoder call.
            if (!isOnline()) {
                return "No Internet Connection";
            }
            String output = "";
            try {
                List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
                if (addresses == null || addresses.size() == 0) {
                    return "Sorry no results found";
                }
                Address address = addresses.get(0);

                String streetName = address.getAddressLine(0);
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String countryName = address.getCountryName();
                String zipCode = address.getPostalCode();

                // A full first address line wins unless it is the placeholder "Unnamed Road", in
                // which case the coarser fields are joined instead.
                if (streetName != null && streetName.length() > 0 && !streetName.contentEquals("Unnamed Road")) {
                    return streetName;
                }

                if (adminArea != null && adminArea.length() > 0) {
                    output += adminArea;
                    output += ", ";
                }

                if (locality != null && locality.length() > 0) {
                    output += locality;
                    output += ", ";
                }

                if (countryName != null && countryName.length() > 0) {
                    output += countryName;
                    output += ", ";
                }

                if (zipCode != null && zipCode.length() > 0) {
                    output += zipCode;
                    output += ", ";
                }

                // Drops the trailing ", " left after the last field, so "A, B, C, " becomes "A, B,
                // C". If no field was set, a no-results message is returned.
                if (output.length() > 0) {
                    output = output.substring(0, output.length() - 2);
                } else {
                    output = "Sorry no results found";
                }
            } catch (IOException e) {
                e.printStackTrace();
                output = "Sorry no results found";
            }

            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enables lookups whatever the result, so the next camera idle can fetch again.
            loadAddress = true;
            // The label may be gone if the view was torn down while the task ran.
            if (lblAddress != null) {
                lblAddress.setText(result);
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. When there is no active network,
        // netInfo is null and the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void updateLocation() {
        // Nothing is shown before the first camera idle has set a target.
        if (targetLocation == null) {
            return;
        }

        double lat = targetLocation.latitude;
        double lng = targetLocation.longitude;
        txtCoord1.setText(String.format("%s   %s", CoordinateConverter.decDegs(lat), CoordinateConverter.decDegs(lng)));

        // The boolean arguments tell the converter whether the value is a latitude (true) or a
        // longitude (false), presumably for choosing the hemisphere letter.
        txtCoord2.setText(String.format("%s   %s", CoordinateConverter.decDegsMicro(lat, true), CoordinateConverter.decDegsMicro(lng, false)));

        txtCoord3.setText(String.format("%s   %s", CoordinateConverter.decMins(lat, true), CoordinateConverter.decMins(lng, false)));

        // The degrees-minutes-seconds line uses two spaces between the values; the other paired
        // lines use three.
        txtCoord4.setText(String.format("%s  %s", CoordinateConverter.degMinSecs(lat, true), CoordinateConverter.degMinSecs(lng, false)));

        txtCoord5.setText(String.format("%s   %s", CoordinateConverter.decMinSecs(lat, true), CoordinateConverter.decMinSecs(lng, false)));

        // UTM and MGRS each take the pair together and fill a label with a single string.
        txtCoord6.setText(CoordinateConverter.utmFromLatLon(lat, lng));

        txtCoord7.setText(CoordinateConverter.mgrsFromLatLon(lat, lng));
    }

    private void calcDistance() {
        try {
            // Measures an east-west line through the centre latitude of the visible bounds, from
            // its west edge to its east edge.
            VisibleRegion vr = mMap.getProjection().getVisibleRegion();

            double left = vr.latLngBounds.southwest.longitude;
            double right = vr.latLngBounds.northeast.longitude;

            Location leftLocation = new Location("left");
            leftLocation.setLatitude(vr.latLngBounds.getCenter().latitude);
            leftLocation.setLongitude(left);

            Location rightLocation = new Location("right");
            rightLocation.setLatitude(vr.latLngBounds.getCenter().latitude);
            rightLocation.setLongitude(right);

            // A fifth of the visible map width, in meters
            float scaleMeters = leftLocation.distanceTo(rightLocation) / 5;

            // Imperial shows miles once the scale reaches at least one whole mile; below that it
            // shows whole feet, truncated.
            if (!AppManager.getInstance().isMetric) {
                double miles = UnitConverter.meterToMiles(scaleMeters);
                if ((int) miles > 0) {
                    txtDistance.setText(String.format("%s miles", stringDistance(miles)));
                } else {
                    txtDistance.setText(String.format("%d feet", (int) UnitConverter.meterToFeet(scaleMeters)));
                }
            } else {
                // Metric example: a visible width of 5000 m gives a scale of 1000 m and shows
                // "1000 m"; a width of 6000 m gives 1200 m, which shows as "1.2 km".
                if (scaleMeters <= 1000) {
                    txtDistance.setText(String.format("%d m", (int) scaleMeters));
                } else {
                    double km = UnitConverter.meterToKm(scaleMeters);
                    txtDistance.setText(String.format("%s km", stringDistance(km)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String stringDistance(double d) {
        // At most two decimals, rounded up, with no grouping: 1.234 becomes "1.24" and 12345.6
        // stays "12345.6". The decimal separator follows the default locale.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.UP);
        formatter.setGroupingUsed(false);
        return formatter.format(d);
    }
}
