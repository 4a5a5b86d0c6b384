// Stand-in for Play services' Api token (no Play services on the host): names an API to add to a
// GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
