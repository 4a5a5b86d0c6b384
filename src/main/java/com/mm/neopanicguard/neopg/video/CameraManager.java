package com.mm.neopanicguard.neopg.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.service.UploadVideoService_;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.File;

/**
 * Records the evidence video of an alert with the camera of the alert profile, in the background
 * (no preview on screen). The profile sets how many videos are taken and how long each one is.
 * The files go to emergency_video/ on external storage, named "V...", where UploadVideoService
 * picks them up once the recording ends.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CameraManager {
    private static final String TAG = "CameraManager";

    public static final int RECORDING_STATE_IDLE = 1000;
    // Recording was stopped before it ended, e.g. by the cancel dialog of the alert screen
    public static final int RECORDING_STATE_STOPPED = 1001;
    public static final int RECORDING_STATE_RECORDING = 1002;

    @RootContext
    Context context;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private RecordingObserver observer;
    private int videosLeft;
    private int recordingState = RECORDING_STATE_IDLE;

    public int getRecordingState() {
        return recordingState;
    }

    public void setObserver(RecordingObserver observer) {
        this.observer = observer;
    }

    /**
     * Opens the camera and starts recording when record is true; otherwise nothing is recorded.
     */
    public synchronized void init(boolean record) {
        if (!record || recordingState == RECORDING_STATE_RECORDING) {
            return;
        }
        videosLeft = Session.PROFILE_NUMBERS_OF_VIDEO;
        if (openCamera()) {
            recordingState = RECORDING_STATE_RECORDING;
            recordNextVideo();
        }
    }

    private boolean openCamera() {
        try {
            int facing = Session.USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            // Recording with no preview on screen still needs a preview target.
            camera.setPreviewTexture(new SurfaceTexture(0));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "camera not available", e);
            releaseCamera();
            return false;
        }
    }

    private synchronized void recordNextVideo() {
        if (camera == null || videosLeft <= 0) {
            finishRecording();
            return;
        }
        videosLeft--;
        File dir = new File(Environment.getExternalStorageDirectory(), "/emergency_video/");
        dir.mkdirs();
        File file = new File(dir, "V" + System.currentTimeMillis() + ".mp4");
        try {
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.setMaxDuration(Session.PROFILE_LENGTH_OF_VIDEO * 1000);
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecorder();
                    recordNextVideo();
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
            stopRecorder();
            finishRecording();
        }
    }

    private void stopRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet
                Log.e(TAG, "stop", e);
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void finishRecording() {
        releaseCamera();
        recordingState = RECORDING_STATE_IDLE;
        uploadVideos();
        if (observer != null) {
            observer.recordingFinished();
        }
    }

    /**
     * Stops a running recording early; what was recorded so far is uploaded.
     */
    public synchronized void stopRecording() {
        if (recordingState != RECORDING_STATE_RECORDING) {
            return;
        }
        stopRecorder();
        recordingState = RECORDING_STATE_STOPPED;
        uploadVideos();
        if (observer != null) {
            observer.recordingFinished();
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void uploadVideos() {
        Utils.startForegroundService(context, UploadVideoService_.intent(context).get());
    }
}
