// Stand-in for Play services' GoogleApiClient (the real one binds to the Play services app, which
// the host lacks): connecting always succeeds, and the callbacks hear it on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Asynchronous as in Play services: onConnected follows on the main thread. */
    public void connect() {
        handler.post(() -> {
            if (connected) return;
            connected = true;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public void disconnect() {
        connected = false;
        com.google.android.gms.location.LocationServices.FusedLocationApi.removeAll(this);
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the API, unlike Play services, where the client connects only the APIs
         * added with addApi.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this; // connecting never fails here
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
