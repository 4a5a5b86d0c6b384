// Stand-in for the Flic (1) button SDK, io.flic.poiclib (not served): see FlicManager.java.
package io.flic.poiclib;

/** A FlicButtonListener that ignores everything; override what matters. */
public class FlicButtonAdapter extends FlicButtonListener {
    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onReady(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int flicError, boolean willReconnect) {
    }

    @Override
    public void onConnectionFailed(FlicButton button, int status) {
    }

    @Override
    public void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
    }
}
