/*
 * Edits man-down detection settings. Sensitivity, non-movement minutes and the non-movement and
 * impact switches are read from the pg_mandown_preferences file on every resume and written back
 * only when the user saves or presses back. The falling switch and falling delay go through the
 * Storage singleton and are saved on each change. Each seek bar holds its stored value minus an
 * offset, and hideActionBar installs converters so the shown number matches the stored one.
 * Leaving the screen saves and finishes it, and onStop asks FallingSensorManager to reload its
 * settings after any of these writes.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.views.SeekBarWithValue;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.util.SA;
import com.segment.analytics.Traits;

public class MandownSettingsActivity extends BaseActivity {


    /**
     * Opened in loadSettings, so saveSettings relies on onResume having run at least once.
     */
    private SharedPreferences mandownPref;

    private SharedPreferences.Editor editor;

    SeekBarWithValue sensitivitySeekBar;

    SeekBarWithValue nonMovementSeekBar;

    SeekBarWithValue fallingTimeSeekBar;

    Switch fallingEnableCheckBox;

    Switch nonmovementEnableCheckBox;

    View impactRoot;

    Switch impactEnable;


    /**
     * Receives every sensitivity bar change, including ones made by setProgress, but does nothing;
     * the value is only read at save time.
     */
    void onProgress(int progress) {

    }

    void onNonMovementProgress(int progress) {
    }

    /**
     * Shared by the save button and onBackPressed, so any way out of the screen writes the
     * settings first.
     */
    void saveBtn() {
        saveSettings();
        finish();
    }

    /**
     * Progress 2 on both bars becomes a stored 3 at the next save, the same as the defaults
     * loadSettings uses when nothing is stored; nothing is written here.
     */
    void resset() {
        nonMovementSeekBar.setProgress(2);
        sensitivitySeekBar.setProgress(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The impact row is hidden on every resume, yet its switch is still loaded and saved.
        impactRoot.setVisibility(View.GONE);
        loadSettings();
        loadFallingSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after both saveSettings and the falling listeners, which save immediately, may have
        // changed stored values.
        FallingSensorManager.getInstance(this).updateSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mandown_settings, menu);
        return true;
    }

    /**
     * Besides hiding the action bar it hides the freefall row and sets display converters, so it
     * needs the seek bars already bound; falling progress 400 shows 0.5 (400 / 1000 + 0.1).
     */
    void hideActionBar(){
        getSupportActionBar().hide();

        findViewById(R.id.freefall_root).setVisibility(View.GONE);

        sensitivitySeekBar.setValueConverter(input -> input + 1);
        nonMovementSeekBar.setValueConverter(input -> input + 1);
        fallingTimeSeekBar.setFloatValueConverter(input -> input / 1000f + 0.1f);
        findViewById(com.mm.safer.R.id.buttonBack).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadSettings() {

        mandownPref = getApplicationContext().getSharedPreferences("pg_mandown_preferences", 0); // 0 - for private mode
        nonmovementEnableCheckBox.setChecked(mandownPref.getBoolean("nonmovement-enabled", Session.getInstance().getMandownEnabledByDefault()));
        // Stored values start at 1 and progress at 0: a stored 3 minutes gives progress 2, and a
        // missing key falls back to 3; sensitivity works the same way.
        nonMovementSeekBar.setProgress(mandownPref.getInt("minutes", 3) - 1);
        sensitivitySeekBar.setProgress(mandownPref.getInt("sensitivity", 3) - 1);
        impactEnable.setChecked(mandownPref.getBoolean("impact", Session.getInstance().getMandownEnabledByDefault()));

    }

    private void loadFallingSettings() {
        // Progress is the delay minus 100, so a stored delay of 500 gives progress 400; the seek
        // bar listener adds the 100 back.
        int curent = Storage.getInstance(getApplicationContext()).getFallingDelay() - 100;
        fallingTimeSeekBar.setProgress(curent);
        fallingEnableCheckBox.setChecked(Storage.getInstance(getApplicationContext()).isFallinEnable() > 0);
        // Writes the falling mode to Storage as soon as the switch flips, independent of the save
        // button.
        fallingEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Storage.getInstance(getApplicationContext()).setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.ALL_TIME)).save();
                } else {
                    Storage.getInstance(getApplicationContext()).setFallinfFeature(FallingSensorManager.WorkingMode.getID(FallingSensorManager.WorkingMode.NOT_WORK)).save();
                }
            }
        });
        int enabled = Storage.getInstance(getApplicationContext()).isFallinEnable();
        // Modes other than NOT_WORK and ALL_TIME leave the switch as set from isFallinEnable() > 0
        // above.
        switch (FallingSensorManager.WorkingMode.getMode(enabled)){
            case NOT_WORK:
                fallingEnableCheckBox.setChecked(false);
                break;
            case ALL_TIME:
                fallingEnableCheckBox.setChecked(true);
                break;
        }

        fallingTimeSeekBar.setProgress(Storage.getInstance(getApplicationContext()).getFallingDelay()-100);
        fallingTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Persists on every progress change, including mid-drag; progress 0 stores 100.
                Storage.getInstance(getApplicationContext()).setFallingDelay(progress+100).save();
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
     * Stores each bar with the +1 offset and reports the same values as analytics traits; identify
     * runs before apply() writes asynchronously, and Storage is then saved through Session.context
     * rather than this activity.
     */
    private void saveSettings() {
        editor = mandownPref.edit();
        Traits traits = new Traits();
        editor.putInt("sensitivity", sensitivitySeekBar.getProgress() + 1);
        traits.putValue(SA.IdentifyField.sensitivity.getValue(),sensitivitySeekBar.getProgress() + 1);
        editor.putInt("minutes", nonMovementSeekBar.getProgress() + 1);
        traits.putValue(SA.IdentifyField.non_movement_minutes.getValue(),nonMovementSeekBar.getProgress() + 1);
        editor.putBoolean("nonmovement-enabled", nonmovementEnableCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.non_movement.getValue(),nonmovementEnableCheckBox.isChecked());
        editor.putBoolean("impact", impactEnable.isChecked());
        traits.putValue(SA.IdentifyField.impact_detection.getValue(), impactEnable.isChecked());
        SA.INSTANCE.identify(traits);
        editor.apply();
        Storage.getInstance(Session.context).save();
    }

    @Override
    public void onBackPressed() {
        saveBtn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
        // Reports the man-down screen to analytics on every start, including returns from the
        // background.
        SA.INSTANCE.screen(SA.Screen.manDown);
    }
}
