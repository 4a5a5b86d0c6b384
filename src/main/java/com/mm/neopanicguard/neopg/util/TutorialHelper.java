/*
 * Loads the tutorial screens for one tutorial type from a JSON asset into a map keyed by screen
 * number and shows them as dialogs. Each dialog's buttons are wired to an action: start a test
 * alert, move to another screen, or skip. Some screens first open the side drawer or select a menu
 * item and focus a drawer row, and those paths cast the Activity to MainActivity. Finishing or
 * skipping sets a per-type flag in private preferences, which resetTutorials clears.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.TutorialScreenDialog;
import com.mm.neopanicguard.neopg.objects.TutorialEntity;
import com.mm.neopanicguard.neopg.objects.TutorialEntity.TutorialAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TutorialHelper {

	private static final String TUTORIAL_PREFS = "tutorial_preferences";
	private static final String TUTORIAL_MAIN_EXTRA = "TUTORIAL_MAIN_EXTRA";
	private static final String TUTORIAL_MEETING_EXTRA = "TUTORIAL_MEETING_EXTRA";
	private static final String TUTORIAL_JOURNEY_EXTRA = "TUTORIAL_JOURNEY_EXTRA";

	private static final String TUTORIAL_DIALOG_TAG = "TUTORIAL_DIALOG_TAG";

	/**
	 * Screen numbers matched against JSON keys and action screen numbers. Screens 1 and 2 sit in
	 * the drawer; screens 3 and 4 first switch the main content.
	 */
	private static final int CONTACT_TUTORIAL = 1;
	private static final int SETTINGS_TUTORIAL = 2;
	private static final int PROFILE_TUTORIAL = 3;
	private static final int ALERT_TUTORIAL = 4;

	private FragmentActivity activity;
	/**
	 * Null when the asset could not be read or parsed; every showTutorialScreen call then logs and
	 * returns.
	 */
	private Map<String, TutorialEntity> tutorialData;
	private TutorialType type;

	public TutorialHelper(FragmentActivity activity, TutorialType tutorialType) {
		this.activity = activity;
		this.type = tutorialType;
		tutorialData = readData(activity, tutorialType.fileName);
	}

	public static void resetTutorials(Context context) {
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putBoolean(TUTORIAL_MAIN_EXTRA, false).apply();
		preferences.edit().putBoolean(TUTORIAL_MEETING_EXTRA, false).apply();
		preferences.edit().putBoolean(TUTORIAL_JOURNEY_EXTRA, false).apply();
	}

	public void showTutorial() {
	}

	/**
	 * Each TutorialType maps to its own key, so finishing one tutorial leaves the others unmarked.
	 */
	private void setTutorialShowed() {
		String key = "";
		switch (type) {
		case MAIN:
			key = TUTORIAL_MAIN_EXTRA;
			break;
		case MEETING:
			key = TUTORIAL_MEETING_EXTRA;
			break;
		case JOURNEY:
			key = TUTORIAL_JOURNEY_EXTRA;
			break;
		}
		getPreferences(activity).edit().putBoolean(key, true).apply();
	}

	/**
	 * Returns the smallest numeric key, so keys 3, 1, 2 give 1. An empty map fails at keySet[0],
	 * and a non-numeric key throws NumberFormatException.
	 */
	private int getStarterIndex() {
		String[] keySet = tutorialData.keySet().toArray(new String[tutorialData.size()]);
		int res = Integer.parseInt(keySet[0]);
		for (String s : keySet) {
			int i = Integer.parseInt(s);
			if (i < res) {
				res = i;
			}
		}
		return res;

	}

	private void openDrawer(final int tutorialScreen) {
		// If the drawer is already open, no open event will come, so the focus view is looked up
		// straight away.
		if (((MainActivity) activity).drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			findFocusView(tutorialScreen);
			return;
		}

		DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The listener removes itself, so later drawer openings do not show this screen
				// again.
				findFocusView(tutorialScreen);
				((MainActivity) activity).drawerLayout.removeDrawerListener(this);
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		};
		((MainActivity) activity).drawerLayout.addDrawerListener(drawerListener);
		((MainActivity) activity).drawerLayout.openDrawer(Gravity.RIGHT);
	}

	private void findFocusView(int tutorialScreen) {
		// Stays -1 for screens other than contacts and settings; getChildAt(-1) then returns null
		// and the dialog shows without a focus view.
		int res = -1;
		if (tutorialScreen == CONTACT_TUTORIAL) {
			res = ((MainActivity) activity).sideMenuAdapter.getContactsIndex();
		} else if (tutorialScreen == SETTINGS_TUTORIAL) {
			res = ((MainActivity) activity).sideMenuAdapter.getSettingsIndex();
		}
		showTutorialScreen(tutorialScreen, ((ListView) activity.findViewById(R.id.left_drawerlist)).getChildAt(res));
	}

	private void showTutorialScreen(int key) {
		showTutorialScreen(key, null, null);
	}

	private void showTutorialScreen(int key, View viewToFocus) {
		showTutorialScreen(key, viewToFocus, null);
	}

	/**
	 * f defaults to the helper's activity. The key is looked up in its string form, so 3 becomes
	 * "3" to match the JSON object keys.
	 */
	private void showTutorialScreen(int key, View viewToFocus, FragmentActivity f) {
		if (f == null) {
			f = activity;
		}
		if (tutorialData == null) {
			L.e("Tutorial data == null");
			return;
		}

		if (!tutorialData.containsKey(String.valueOf(key))) {
			L.e("Tutorial data don`t contains value with key " + key);
			return;
		}

		TutorialEntity tutorialEntity = tutorialData.get(String.valueOf(key));
		if (tutorialEntity == null) {
			return;
		}
		TutorialScreenDialog dialog = TutorialScreenDialog.newInstance(tutorialEntity);
		dialog.setOnPrimaryClickListener(getOnClickListener(tutorialEntity.getPrimaryAction(), dialog));
		dialog.setOnSecondaryClickListener(getOnClickListener(tutorialEntity.getSecondaryAction(), dialog));
		if (viewToFocus != null) {
			dialog.setFocusView(viewToFocus);
		}
		if (tutorialEntity.getPrimaryAction() == TutorialAction.TEST_ALERT) {
		}
		FragmentManager fm = f.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(dialog, TUTORIAL_DIALOG_TAG);
		// Lets the dialog be added even after the Activity has saved its state, accepting that it
		// may not be restored.
		transaction.commitAllowingStateLoss();
	}


	private void startTestAlert() {
		// A test alert is refused while a journey or meeting is active; an error dialog is shown
		// instead.
		if (!Session.isJourneyStart && !Session.isMeetingRunning) {
			Intent helpIntent = new Intent();
			helpIntent.putExtra("isTestAlarm", true);
			helpIntent.setClass(activity.getApplicationContext(), AlarmActivity_.class);
			activity.startActivity(helpIntent);
		} else {
			Utils.showErrorDialog(activity, activity.getString(R.string.test_alert_error));
		}
	}


	private View.OnClickListener getOnClickListener(final TutorialAction action, final TutorialScreenDialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current screen is dismissed before the action runs, so the next dialog or
				// activity does not stack on top of it.
				dialog.dismiss();
				switch (action) {
				case TEST_ALERT:
					setTutorialShowed();
					startTestAlert();
					break;
				case SHOW_SCREEN:
					// The target screen number comes from the action itself; numbers not listed
					// below are shown with no drawer or menu change.
					final int screenNum = action.getScreenNum();
					switch (screenNum) {
					case CONTACT_TUTORIAL:
					case SETTINGS_TUTORIAL:
						openDrawer(screenNum);
						break;
					case PROFILE_TUTORIAL:
						((MainActivity) activity).selectItem(((MainActivity) activity).sideMenuAdapter.getProfileIndex());
						showTutorialScreen(screenNum);
						break;
					case ALERT_TUTORIAL:
						((MainActivity) activity).selectItem(((MainActivity) activity).sideMenuAdapter.getSettingsIndex());
						showTutorialScreen(screenNum);
						break;
					default:
						showTutorialScreen(screenNum);
						break;
					}
					break;
				case SKIP:
					setTutorialShowed();
					// Broadcasts the tutorial intent so receivers of that action learn the
					// tutorial was skipped.
					activity.sendBroadcast(new Intent("com.mm.neopanicguard.neopg.TUTORIAL_INTENT"));
				default:
					break;
				}
			}
		};
	}

	/**
	 * Lines are joined without separators, which JSON parsing tolerates. On a read failure the
	 * text stays empty, Gson returns null, and tutorialData is left null.
	 */
	private HashMap<String, TutorialEntity> readData(Context context, String fileName) {

		StringBuilder json = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			String s;

			try {
				while ((s = reader.readLine()) != null) {
					json.append(s);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Gson gson = new Gson();
		return gson.fromJson(json.toString(), new TypeToken<HashMap<String, TutorialEntity>>() {
		}.getType());
	}

	public enum TutorialType {
		/**
		 * Each name is used as an asset path exactly as written, with no extension added.
		 */
		MAIN("tutorial_screens"),
		MEETING("meeting_screen"),
		JOURNEY("journey_screen");
		String fileName;

		TutorialType(String fileName) {
			this.fileName = fileName;
		}

	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
	}

	public static boolean needShowTutorial(Context context, TutorialType type) {
        // Returns false for every context and type.
        return false;
    }
}
