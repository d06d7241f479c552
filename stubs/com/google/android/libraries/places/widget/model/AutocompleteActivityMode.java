// Stand-in for the Places SDK's AutocompleteActivityMode: the Places service runs on Google's
// servers, which these machines lack. The stand-in search screen is full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
