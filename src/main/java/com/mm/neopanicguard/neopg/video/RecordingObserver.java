package com.mm.neopanicguard.neopg.video;

/**
 * Told by CameraManager when the evidence recording of an alert has finished.
 */
public interface RecordingObserver {
    void recordingFinished();
}
