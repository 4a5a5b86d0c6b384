// Stand-in for Play services' ConnectionResult (the real AAR talks to the Play services app,
// which the Robolectric host lacks): the code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
