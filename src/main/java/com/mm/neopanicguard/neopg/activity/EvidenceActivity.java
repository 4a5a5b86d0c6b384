/*
 * Records an evidence video with the camera, plays it back on the same SurfaceView, then uploads
 * it or discards it for another take. Stopping a recording releases the camera and swaps
 * record_video for confirm_video. retakeVideo deletes the file and reopens the camera, while
 * useVideo uploads the file with the current location and Session's access token, deleting it and
 * closing the screen on success. The camera, mediaRecorder, mediaPlayer, videoFile and recording
 * fields together mark the screen's state, and onPause frees the player, ends any recording and
 * releases the camera.
 */
package com.mm.neopanicguard.neopg.activity;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.DocumentUploadType;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * Evidence video from the side menu: record with the camera preview on screen, watch it back,
 * then send it to the server as an evidence document or take it again.
 */
public class EvidenceActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "EvidenceActivity";

    RelativeLayout record_video;
    RelativeLayout confirm_video;
    TextView time;
    SurfaceView surfaceView;
    View redCircleView;
    ImageButton btnStart;
    ImageButton btnStop;
    ImageView flash;
    ImageView changeCamera;
    ImageView play;
    ImageView pause;
    TextView retake;
    TextView sendVideo;

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    /**
     * Set when a recording starts and kept while the take waits for review; retakeVideo clears it,
     * and surfaceCreated treats a non-null value as a take under review.
     */
    private File videoFile;
    private boolean recording;
    private int seconds;

    /**
     * Started by startRecording, this reschedules itself every 1000 ms on the UI thread until
     * stopRecording removes it. Each run counts one second and shows the total as minutes and
     * seconds (seconds 75 gives 01:15), then toggles the red dot so it blinks.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            redCircleView.setVisibility(redCircleView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            time.postDelayed(this, 1000);
        }
    };

    void onAfterViews() {
        confirm_video.setVisibility(View.GONE);
        record_video.setVisibility(View.VISIBLE);
        surfaceView.getHolder().addCallback(this);
        updateStartButtonState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can be created again, for example when the screen comes back. The camera is
        // opened only if none is held, nothing is recording and no take is waiting for review, so
        // a take under review is not covered by a live preview.
        if (camera == null && !recording && videoFile == null) {
            doInitCameraInBackground(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused and freed first. An active recording is then ended through the
        // click handler, so the take is kept and the review controls appear. The camera is
        // released last; releaseCamera does nothing if stopping already released it.
        if (mediaPlayer != null) {
            pause();
            releasePlayer();
        }
        if (recording) {
            btnStartStopRecordingOnClick(null);
        }
        releaseCamera();
    }

    /**
     * Opens the camera chosen by cameraId on the calling thread, sends its preview to the holder's
     * surface and starts it; any exception is logged, shows a toast and finishes the activity.
     */
    protected void doInitCameraInBackground(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(surfaceHolder);
            startCameraPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera", e);
            forceStopActivity();
        }
    }

    protected void startCameraPreview() {
        if (camera != null) {
            adjustPreviewSize();
            camera.startPreview();
        }
    }

    /**
     * The held camera is freed before a new one is opened; this path is used after switching
     * facing and after a retake.
     */
    protected void restartCameraPreview() {
        releaseCamera();
        showCameraPreview();
    }

    protected void showCameraPreview() {
        surfaceView.setVisibility(View.VISIBLE);
        doInitCameraInBackground(surfaceView.getHolder());
    }

    protected void hideCameraPreview() {
        releaseCamera();
    }

    /**
     * Keeps the preview in the proportions of the camera picture, full width.
     */
    protected void adjustPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null || size.width == 0) {
            return;
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // The height is the view width times the preview width over the preview height, which
        // treats the preview as turned upright: a 1080 px wide view with a 1920x1080 preview gets
        // 1080*1920/1080 = 1920 px. Multiplying first keeps integer division from losing
        // precision.
        params.height = surfaceView.getWidth() * size.width / size.height;
        surfaceView.setLayoutParams(params);
    }

    protected void forceStopActivity() {
        showToast(getString(R.string.camera_not_available));
        finish();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    protected void updateStartButtonState() {
        btnStart.setVisibility(recording ? View.GONE : View.VISIBLE);
        btnStop.setVisibility(recording ? View.VISIBLE : View.GONE);
        changeCamera.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Branches on the recording flag. Stopping ends the recorder, shows the review controls with
     * play visible and releases the camera. Starting can fail and leave recording false, in which
     * case updateStartButtonState keeps the start button showing.
     */
    void btnStartStopRecordingOnClick(View view) {
        if (recording) {
            stopRecording();
            record_video.setVisibility(View.GONE);
            confirm_video.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
            hideCameraPreview();
        } else {
            startRecording();
        }
        updateStartButtonState();
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // Each take gets a new name from the current time in milliseconds. It goes in the external
        // cache when getExternalCacheDir returns a directory, otherwise in the internal cache.
        videoFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "evidence_" + System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can use it. The
            // recorder's setters follow Android's required order: sources, then output format,
            // then encoders, then output file and preview, then prepare and start. Another order
            // throws IllegalStateException.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOutputFile(videoFile.getPath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            seconds = 0;
            time.post(tick);
        } catch (Exception e) {
            Log.e(TAG, "recording", e);
            showToast(getString(R.string.camera_not_available));
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopRecording() {
        time.removeCallbacks(tick);
        redCircleView.setVisibility(View.INVISIBLE);
        recording = false;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after starting. It is caught here so the recorder is
            // still released.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop", e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    void btnChangeCameraOnClick(View view) {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        restartCameraPreview();
    }

    void play() {
        try {
            // The player is built once per take and reused, so play after pause resumes where it
            // stopped; at completion the listener calls pause to bring back the play button.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(videoFile.getPath());
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.setOnCompletionListener(mp -> pause());
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "play", e);
            releasePlayer();
            showToast(getString(R.string.video_not_playable));
        }
    }

    void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void retakeVideo() {
        // The player is freed before the file it reads is deleted. The recording controls then
        // return with an empty timer and a newly opened camera.
        releasePlayer();
        if (videoFile != null) {
            videoFile.delete();
            videoFile = null;
        }
        confirm_video.setVisibility(View.GONE);
        record_video.setVisibility(View.VISIBLE);
        time.setText("");
        restartCameraPreview();
        updateStartButtonState();
    }

    void useVideo() {
        releasePlayer();
        showProgressDialog();
        uploadEvidenceVideo(videoFile.getPath(), videoFile.getName(), "");
    }

    public void uploadEvidenceVideo(String videoFile, String title, String description) {
        // Sends the file as the multipart part named image, along with the current time formatted
        // by Const.LOCATION_DATE_FORMAT, the latitude and longitude from
        // Session.myCurrentLocation, and Session.ACCESS_TOKEN. An exception and an unsuccessful
        // response both count as failure.
        MultiValueMap<String, Object> imageObjectMap = new LinkedMultiValueMap<>();
        imageObjectMap.add("image", new FileSystemResource(new File(videoFile)));
        String latitude = String.valueOf(Session.myCurrentLocation.latLng.latitude);
        String longitude = String.valueOf(Session.myCurrentLocation.latLng.longitude);
        DefaultJsonResponse response = null;
        try {
            response = apiAction.uploadDocument(title, description, DocumentUploadType.EVIDENCE.toString(), "",
                    Const.LOCATION_DATE_FORMAT.format(new Date()), latitude, longitude, imageObjectMap, Session.ACCESS_TOKEN);
        } catch (Exception e) {
            Log.e(TAG, "upload", e);
        }
        uploadEvidenceShowResult(response != null && response.isSuccess());
    }

    public void uploadEvidenceShowResult(boolean success) {
        hideProgressDialog();
        if (success) {
            showToast(getString(R.string.evidence_sent));
            // The local file is removed only after a successful upload. On failure it stays and
            // the review controls remain, so sending can be tried again.
            new File(this.videoFile.getPath()).delete();
            finish();
        } else {
            showErrorDialog(getString(R.string.evidence_not_sent));
        }
    }
}
