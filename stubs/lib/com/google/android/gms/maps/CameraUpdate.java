// Stand-in for Google Maps' CameraUpdate (the Maps SDK needs Play services): a move of the camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, View view);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
