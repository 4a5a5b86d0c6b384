// Stand-in for Firebase's InstanceIdResult (push tokens need Google's servers): the device's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
