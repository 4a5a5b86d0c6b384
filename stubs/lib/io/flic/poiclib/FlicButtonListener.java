// Stand-in for the Flic (1) button SDK, io.flic.poiclib (not served): see FlicManager.java.
package io.flic.poiclib;

public abstract class FlicButtonListener {
    public abstract void onConnect(FlicButton button);

    public abstract void onReady(FlicButton button);

    public abstract void onDisconnect(FlicButton button, int flicError, boolean willReconnect);

    public abstract void onConnectionFailed(FlicButton button, int status);

    public abstract void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown);
}
