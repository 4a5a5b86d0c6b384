/*
 * Holds at most one MediaPlayer. startAlarmSound creates it from the siren resource with alarm
 * audio attributes, then loops and starts it. stopAlarmSound stops, releases and clears it, so the
 * next start builds a fresh player.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Plays the alarm siren in a loop on the alarm stream until stopAlarmSound().
 */
@EBean(scope = EBean.Scope.Singleton)
public class SoundAlarmManager {

    @RootContext
    Context context;

    private MediaPlayer mediaPlayer;

    public void startAlarmSound() {
        // A player that is already set means the siren is playing, so repeated calls do nothing.
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.alarm_siren, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(), AudioManager.AUDIO_SESSION_ID_GENERATE);
        // When create fails it returns null, and the field stays null so the next start tries
        // again.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void stopAlarmSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
