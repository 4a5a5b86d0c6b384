// Stand-in for Play services' CommonStatusCodes (no Play services on the host): the codes used.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;
}
