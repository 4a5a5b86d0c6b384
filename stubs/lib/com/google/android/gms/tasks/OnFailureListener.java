// Stand-in for Play services' task listener (no Play services on the host).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
