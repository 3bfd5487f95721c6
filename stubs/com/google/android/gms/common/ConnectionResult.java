// Stand-in for Google Play services (needs the Play services app): only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
