/*
 * Lets the user switch fall detection on or off, set the fall delay and the G sensitivity, restore
 * defaults and open a fall test screen. resume() copies each value from the shared Storage
 * singleton into the widgets. It then attaches listeners that write every change straight back
 * with save(), so storage and widgets stay in step while the screen is open. The seek bars hold
 * offsets: delay progress is milliseconds minus 100, and sensitivity progress is the value minus
 * 20. When the screen stops, FallingSensorManager is told to reload its settings so the saved
 * values take effect.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.sensormanagment.TestFallsActivity;

import java.text.DecimalFormat;

public class FallingSettingsActivity extends BaseActivity {

    /**
     * Fall detection switch; checked maps to the ALL_TIME working mode and unchecked to NOT_WORK.
     */
    CheckBox checkBox;

    /**
     * Fall delay seek bar; progress 0 stands for a stored delay of 100 ms.
     */
    SeekBar seekBar;

    TextView fallingSecondsTextview;

    /**
     * Sensitivity seek bar; progress 0 stands for a stored sensitivity of 20.
     */
    SeekBar sensitivityG_seek_bar;

    /**
     * Shows the stored sensitivity itself, not the seek bar progress.
     */
    TextView backPower;

    /**
     * Needs the view fields bound before it runs. Example: a stored delay of 300 gives progress
     * 200, and converToSeconds(200) shows 0.3 seconds.
     */
    protected void resume() {
        // The delay seek bar starts at 100 ms, so its progress is the stored delay minus 100
        seekBar.setProgress(Storage.getInstance(getApplicationContext()).getFallingDelay() - 100);
        fallingSecondsTextview.setText(converToSeconds(Storage.getInstance(getApplicationContext()).getFallingDelay() - 100));


        // Any stored mode above zero first counts as enabled; the switch below then sets the box
        // for the two modes it knows and leaves any other mode with this result.
        checkBox.setChecked(Storage.getInstance(getApplicationContext()).isFallinEnable() > 0);
        // Each click saves the new mode at once instead of waiting for the screen to close.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    Storage.getInstance(getApplicationContext()).
                            setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME)).save();
                } else {
                    Storage.getInstance(getApplicationContext()).
                            setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.NOT_WORK)).save();
                }
            }
        });

        int mode = Storage.getInstance(getApplicationContext()).isFallinEnable();
        switch (FallingSensorManager.WorkingMode.getMode(mode)) {
            case NOT_WORK:
                checkBox.setChecked(false);
                break;
            case ALL_TIME:
                checkBox.setChecked(true);
                break;
        }


        // The sensitivity seek bar starts at 20
        int progress = Storage.getInstance(getApplicationContext()).getSensitivity() - 20;
        // Example: a stored sensitivity of 25 gives progress 5 and the label 25.
        int power = Storage.getInstance(getApplicationContext()).getSensitivity();
        backPower.setText(power + "");
        sensitivityG_seek_bar.setProgress(progress);
        sensitivityG_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Also fires for progress set from code, so the setProgress calls in
                // restoreToDefault are saved here.
                Storage.getInstance(getApplicationContext()).setSensitivity(i + 20).save();
                int power = i + 20;
                backPower.setText(power + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        int fallingDelayTime = Storage.getInstance(getApplicationContext()).getFallingDelay();
        seekBar.setProgress(fallingDelayTime - 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Adds the 100 ms offset back, so progress 200 saves 300 ms.
                Storage.getInstance(getApplicationContext()).setFallingDelay(100 + i).save();
                // Passes the raw progress because converToSeconds adds the 100 itself.
                fallingSecondsTextview.setText(converToSeconds(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Only the mode is saved directly here; the delay and sensitivity defaults reach storage
     * through the seek bar listeners when the progress changes, giving 300 ms and 25.
     */
    void restoreToDefault() {

        checkBox.setChecked(true);
        Storage.getInstance(getApplicationContext()).
                setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME)).save();


        seekBar.setProgress(200);
        fallingSecondsTextview.setText(converToSeconds(200));

        sensitivityG_seek_bar.setProgress(5);
    }

    /**
     * Takes a seek bar progress, not a stored delay: it adds 100, converts to seconds and formats
     * with at most two decimals, dropping trailing zeros. Example: 1400 gives 1.5, shown after the
     * falling_seconds string and a space.
     */
    private String converToSeconds(int ms) {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return getString(R.string.falling_seconds) + " " + decimalFormat.format((100 + ms) / 1000f);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the running fall detector pick up the values saved on this screen.
        FallingSensorManager.getInstance(this).updateSettings();
    }

    void startTest() {
        Intent intent = new Intent(this, TestFallsActivity.class);
        startActivity(intent);
    }
}
