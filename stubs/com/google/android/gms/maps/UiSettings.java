// Stand-in for Google Play services (needs the Play services app): only the members the app calls.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
