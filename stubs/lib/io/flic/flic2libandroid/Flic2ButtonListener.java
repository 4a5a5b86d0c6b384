// Stand-in for the Flic 2 button SDK, io.flic.flic2libandroid (not served): see Flic2Manager.java.
package io.flic.flic2libandroid;

/** Listener of one button; every callback does nothing unless overridden. */
public abstract class Flic2ButtonListener {
    public void onConnect(Flic2Button button) {
    }

    public void onReady(Flic2Button button, long timestamp) {
    }

    public void onDisconnect(Flic2Button button) {
    }

    public void onFailure(Flic2Button button, int errorCode, int subCode) {
    }

    public void onButtonUpOrDown(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp,
                                 boolean isUp, boolean isDown) {
    }
}
