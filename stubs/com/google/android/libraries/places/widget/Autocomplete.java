// Stand-in for the Places SDK's Autocomplete: the Places service runs on Google's servers, which
// these machines lack. IntentBuilder opens the stand-in search screen (AutocompleteActivity), and
// getPlaceFromIntent reads the place it hands back from the result intent's extras.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private static final String ADDRESS = "place_address";
    private static final String LATITUDE = "place_latitude";
    private static final String LONGITUDE = "place_longitude";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(ADDRESS),
                new LatLng(intent.getDoubleExtra(LATITUDE, 0), intent.getDoubleExtra(LONGITUDE, 0)));
    }

    /** The result intent carrying the place, read back by getPlaceFromIntent. */
    static Intent toIntent(Place place) {
        return new Intent()
                .putExtra(ADDRESS, place.getAddress())
                .putExtra(LATITUDE, place.getLatLng().latitude)
                .putExtra(LONGITUDE, place.getLatLng().longitude);
    }

    public static class IntentBuilder {
        /** The mode and fields are not used: the stand-in screen always returns all fields. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
