// Stand-in for the Places SDK's search screen: the Places service runs on Google's servers, which
// these machines lack. It shows a text field and a Search button, looks the typed name up with
// Android's Geocoder, and hands the first match back as a Place (RESULT_OK); with no match it shows
// a toast and stays open. The lookup starts on the main thread; from API 33 it takes Geocoder's
// listener form (the blocking form there waits on a location service) and shows the answer on the
// main thread.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    private EditText queryText;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this, Locale.getDefault());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        queryText = new EditText(this);
        queryText.setHint("Search a place");
        queryText.setSingleLine(true);
        layout.addView(queryText);
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(v -> search(queryText.getText().toString()));
        layout.addView(searchButton);
        setContentView(layout);
    }

    private void search(String name) {
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, 1, found -> runOnUiThread(() -> show(found)));
            return;
        }
        try {
            show(geocoder.getFromLocationName(name, 1));
        } catch (IOException e) {
            e.printStackTrace();
            show(null);
        }
    }

    private void show(List<Address> found) {
        Address address = found != null && !found.isEmpty() ? found.get(0) : null;
        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
            Toast.makeText(this, "No place found", Toast.LENGTH_SHORT).show();
            return;
        }
        Place place = new Place(addressText(address), new LatLng(address.getLatitude(), address.getLongitude()));
        setResult(RESULT_OK, Autocomplete.toIntent(place));
        finish();
    }

    /** The first address line, else the locality, admin area, country and postal code joined. */
    private static String addressText(Address address) {
        String line = address.getAddressLine(0);
        if (!TextUtils.isEmpty(line)) {
            return line;
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName(), address.getPostalCode()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }
}
