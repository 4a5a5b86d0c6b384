/*
 * Lets the user pick one of three alarm profiles, deterrent, personal or stealth, shown as check
 * boxes that act as a single choice. The stored profile checks its box when views are ready; a
 * click clears all three and checks the box whose tag matches. The choice is written to Storage in
 * every onPause, followed by a global settings update. Edit controls open
 * EditAlarmProfileActivity_ with the clicked view's tag as the "ViewTag" extra.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;

public class AlarmProfileListActivity extends BaseActivity {

    CheckBox deterrentRadioButton;
    CheckBox personalRadioButton;
    CheckBox stealthlRadioButton;
    Storage storage;


    void goToEditAlarmProfileActivity(View gridItem) {
        Intent intent = new Intent();
        intent.setClass(this, EditAlarmProfileActivity_.class);
        // The clicked view must carry a tag; its string is what the edit screen receives to tell
        // the profiles apart.
        intent.putExtra("ViewTag", gridItem.getTag().toString());
        startActivity(intent);
    }

    void profileChosen(View v) {
        // Clearing all three first leaves exactly one box checked when the tag matches a known
        // name, and none when it matches none.
        deterrentRadioButton.setChecked(false);
        personalRadioButton.setChecked(false);
        stealthlRadioButton.setChecked(false);
        if (v.getTag().toString().equals("deterrent_radio_button")) deterrentRadioButton.setChecked(true);
        if (v.getTag().toString().equals("personal_radio_button")) personalRadioButton.setChecked(true);
        if (v.getTag().toString().equals("stealth_radio_button")) stealthlRadioButton.setChecked(true);
    }

    void loadFromSettings() {
        //load operation mode
        storage = Storage.getInstance(getApplicationContext());
        String profile = storage.getProfile();
        // A stored value other than the three names leaves every box unchecked.
        if (profile.equals("stealth")) stealthlRadioButton.setChecked(true);
        if (profile.equals("personal")) personalRadioButton.setChecked(true);
        if (profile.equals("deterrent")) deterrentRadioButton.setChecked(true);
    }

    private void saveSettings() {
        // Checks run in order, so if several boxes were checked the last match, stealth, wins;
        // with none checked the stored profile is left as it was.
        if (deterrentRadioButton.isChecked()) storage.setProfile("deterrent");
        if (personalRadioButton.isChecked()) storage.setProfile("personal");
        if (stealthlRadioButton.isChecked()) storage.setProfile("stealth");
        storage.save().release();
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        // Storage is fetched before super.onResume so saveSettings in onPause has an instance,
        // whether or not loadFromSettings ran.
        storage = Storage.getInstance(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means leaving through the save button, back navigation or another
        // app all persist the choice.
        saveSettings();
        updateGlobalAppSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm_profile_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void saveBtn() {
        // Nothing is saved here directly; finishing the activity leads to onPause, which saves.
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }
}
