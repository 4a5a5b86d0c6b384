/*
 * Runs the main screen after login: a rounded toolbar, a bottom bar of image buttons and a
 * right-hand drawer list built from parallel icon and label lists. Bottom bar taps go through
 * tabSelected and drawer taps through selectItem, which asks SlideMenuAdapter what a position
 * means and either swaps a fragment into content_frame or starts another activity and returns.
 * mLastFragment records what selectItem last placed, so a repeat tap on home or journey can skip
 * rebuilding it. Meeting timer values are written to the "meetingData" preferences by
 * startMeetingFragment and read back by goToMeetingFragment when a running meeting is reopened.
 * Callbacks from the hosted fragments and dialogs come back here, mostly to selectItem or to the
 * are-you-safe dialog.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.adapter.SlideMenuAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.fragment.HomeFragment_;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment_;
import com.mm.neopanicguard.neopg.fragment.MeetingFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingNoteFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingTimerFragment;
import com.mm.neopanicguard.neopg.fragment.ReportsFragment_;
import com.mm.neopanicguard.neopg.fragment.WebPageFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.StartAlertFragment;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.newregistration.freemium.ManageSubscriptionActivity;
import com.mm.neopanicguard.neopg.registrationv2.journey.JourneyStartFragment;
import com.mm.neopanicguard.neopg.registrationv2.journey.WebViewActivity;
import com.mm.neopanicguard.neopg.registrationv2.rate.RateActivity;
import com.mm.neopanicguard.neopg.registrationv2.settings.BluetoothHelper;
import com.mm.neopanicguard.neopg.registrationv2.settings.contacts.Contacts2Activity;
import com.mm.neopanicguard.neopg.registrationv2.settings.profile.Profile2Activity;
import com.mm.neopanicguard.neopg.registrationv2.settings.settings.SettingsActivity_;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialManager;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialPresenter;
import com.mm.neopanicguard.neopg.registrationv2.ui.RoundedCornersOutlineProvider;
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.UpdateLoginDetailsActivity;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

public class MainActivity extends BaseActivity implements
		MeetingNoteFragment.OnMeetingStart,
        MeetingTimerFragment.OnMeetingTimerInteractionListener,
		HomeFragment.HomeFragmentInterface, JourneyFragment.JourneyCancel,
		MeetingFragment.TimerSetListener, StartAlertFragment.OnUserAnswer,
		WebPageFragment.OnErrorListener,
        NewAreYouSafeNowDialog.OnUserAnswerListener,
NewPinCodeFragment.OnPinEnterListener {

	/**
	 * Exposed through isBottomBarHided(); no code in this class writes it after this initializer.
	 */
	private boolean isBottomBarHided = true;

	public boolean isBottomBarHided() {
		return isBottomBarHided;
	}

	private static final String TAG = MainActivity.class.getSimpleName();
	public DrawerLayout drawerLayout;
	public SlideMenuAdapter sideMenuAdapter;
	public View bottomLayout;
	ConstraintLayout rlContainer;
	LinearLayout bottomBar;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
    public ImageButton btnHome;
	ImageButton btnJourney;
	ImageButton btnMeeting;
	ImageButton btnMenu;
	ImageButton btnExit;
	ListView drawerListView;
	RelativeLayout drawerListLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LinearLayout checkPhone;
	/**
	 * Stays true until hidePanel runs. While it is true, tapping journey, meeting or file_wallet
	 * cancels the background tasks tagged "cancellable_task_hide" and hides the check-phone panel
	 * at once, so this shortcut can fire at most once.
	 */
	boolean interruptHidePhoneIfRunning = true;
	FallingSensorManager fallingSensorManager;
	FrameLayout contentFrame;
	String message = null;

    OnMenuChangePhoto onMenuChangePhoto;

	/**
	 * Callback registered through setChangePhoneFromDrawerListener; onDestroy drops the reference.
	 */
	interface OnMenuChangePhoto {
		public void onClick();
	}

	public void setChangePhoneFromDrawerListener(
			OnMenuChangePhoto onChangePhoneFromDrawerListener) {
		onMenuChangePhoto = onChangePhoneFromDrawerListener;
	}

	void hideJourney() {
		btnJourney.setVisibility(View.GONE);
	}

	/**
	 * Set to each new HomeFragment that selectItem creates; the fragment is cast, so HomeFragment
	 * must implement BottomBarStateListener.
	 */
	private BottomBarStateListener bottomBarStateListener;

	public void setBottomBarStateListener(BottomBarStateListener l) {
		bottomBarStateListener = l;
	}

	@Override
	public void openMeetingFragment() {
		Log.d("TAGG", "select 5");
		selectItem(sideMenuAdapter.getMeetingIndex());
	}

	public void openJourneyFragment() {
		selectItem(sideMenuAdapter.getJourneyIndex());
	}

	/**
	 * Chooses the dialog mode from Session: the combined journey-and-meeting cancel when both run,
	 * otherwise a plain journey cancel.
	 */
	@Override
	public void onJourneyCancel() {
		if (Session.isJourneyMeetingRunning()) {
			showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY_MEETING);
		} else {
			showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY);
		}
	}

	/**
	 * Dispatches on the tapped view's tag, which must be set because toString is called on it; the
	 * known tags are home, journey, meeting, file_wallet and exit, and any other tag does nothing.
	 */
	public void tabSelected(View v) {
		switch (v.getTag().toString()) {
		case "home":
			int home = sideMenuAdapter.getHomeIndex();
            FragmentManager manager = getSupportFragmentManager();
			// If the top back stack entry was pushed under HomeFragment's simple name, home is
			// already showing and nothing is reloaded.
			if (manager.getBackStackEntryCount() > 0) {
				FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
				String tag = backStackEntry.getName();
				if (tag != null && sideMenuAdapter.getHomeIndex() == home
						&& tag.equals(HomeFragment.class.getSimpleName())) {
					return;
				}
			}
			selectItem(home);
			break;
		case "journey":
			if (interruptHidePhoneIfRunning) {
				// The second argument lets tasks that are already running be interrupted as well
				// as queued ones being dropped.
				BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);
				hidePanel();
			}
			selectItem(sideMenuAdapter.getJourneyIndex());
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
			selectButton(btnJourney);
			break;
		case "meeting":
			if (interruptHidePhoneIfRunning) {
				BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);
				hidePanel();
			}
			Log.d("TAGG", "select 3");
			selectItem(sideMenuAdapter.getMeetingIndex());
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
			break;
		// This tab does not open a wallet; it toggles the drawer open or closed.
		case "file_wallet":
			if (interruptHidePhoneIfRunning) {
				BackgroundExecutor.cancelAll("cancellable_task_hide", interruptHidePhoneIfRunning);
				hidePanel();
			}
			drawerSwitcher();
			break;
		// The report tab bypasses selectItem and replaces content_frame itself, yet still records
		// mLastFragment so later home and journey checks see that neither is showing.
		case "exit":
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = new ReportsFragment_();
			fragmentManager
					.beginTransaction()
					.replace(R.id.content_frame, fragment,
							"ReportsFragment")
					.addToBackStack("ReportsFragment")
					.commitAllowingStateLoss();
			mLastFragment = fragment;
			SA.INSTANCE.screen(SA.Screen.report);
			selectButton(btnExit);
            break;
		}
	}

	/**
	 * Toggles only the right-side drawer, which is where the menu list lives.
	 */
	private void drawerSwitcher() {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
			drawerLayout.closeDrawer(Gravity.RIGHT);
		else {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Reaching for the login data throws when there is no logged-in session; the app is then
		// restarted and this activity finishes. super.onCreate still runs first because the
		// framework rejects an onCreate that returns without calling it.
		try {
			Session.getInstance().getLoginResponse().getLoginData();
		} catch (NullPointerException e){
			super.onCreate(savedInstanceState);
			Utils.restartApp(this);
			finish();
			return;
		}

		super.onCreate(savedInstanceState);
		// Points the API client at the root URL before any screen can issue requests.
		apiAction.setRootUrl(new RootUrlUtils(this).getRootUrl());

		setContentView(R.layout.activity_main);
		SA.INSTANCE.screen(SA.Screen.home);

		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);

		// Clipping the toolbar to its outline makes the rounded corners visible.
		actionBar.setOutlineProvider(new RoundedCornersOutlineProvider());
		actionBar.setClipToOutline(true);

		setSupportActionBar(actionBar);


		changeToolbarHeight();

		ImageButton[] array = new ImageButton[]{btnHome, btnJourney, btnMeeting, btnMenu, btnExit};

		// The report icon is set before the loop so it gets the same tint as the other buttons.
		Drawable reportDrawable = getResources().getDrawable(R.drawable.ic_report_bottom_bar);
		btnExit.setImageDrawable(reportDrawable);

		for (ImageButton imageButton : array){
			Drawable drawable = imageButton.getDrawable();
			if (drawable != null)
			drawable.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
			imageButton.setImageDrawable(drawable);
		}

		// Both titles start as the activity title, so opening and closing the drawer set the same
		// text.
		mTitle = mDrawerTitle = getTitle();
		// List initialization
		sideMenuAdapter = new SlideMenuAdapter(this, getResources().getColor((R.color.primary_header_color)),
                setDrawerBottomMenuStrings(), setDrawerBottomMenuIcons());
		// Drawer
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// Drawer adapter and onClick listner for each item


		drawerListView.setAdapter(sideMenuAdapter);

		findViewById(R.id.bottombar).setBackgroundColor(
				getResources().getColor(R.color.primary_header_color));

		// Every drawer row tap is routed through selectItem with the row position.
		sideMenuAdapter.setOnClickToItemListner(this::selectItem);

		// Drawer toggle
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				if (getSupportActionBar() != null)
					getSupportActionBar().setTitle(mTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				if (getSupportActionBar() != null)
					getSupportActionBar().setTitle(mDrawerTitle);
				SA.INSTANCE.screen(SA.Screen.settings);
			}
		};

		drawerLayout.addDrawerListener(mDrawerToggle);

		// opened from a notification
		if (savedInstanceState == null) {
			// Checked only on a fresh start, so a restored activity does not reopen the meeting
			// screen a second time.
			if (getIntent().getBooleanExtra("FROM_NOTIFICATION",
					false)) {
				Log.d("TAGG", "select 4");
				selectItem(sideMenuAdapter.getMeetingIndex());
			}
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setShowHideAnimationEnabled(false);
		}

		setupVersionLabel();

		// Any non-empty commence text means the account is in a test period, and the user is
		// warned once per creation.
		if (TestAlertCommence.getInstance().getCommenceValueText(this).length() > 0) {
			showErrorDialog(getString(R.string.test_period_alert));
		}

		// Each bottom button stays only if its key exists in the remote feature map; when the map
		// itself is null, the buttons keep their layout visibility.
		if (mRemoteConfig.getFeatures() != null) {
		    btnJourney.setVisibility(mRemoteConfig.getFeatures().get("journey") == null ? View.GONE : View.VISIBLE);
		    btnMeeting.setVisibility(mRemoteConfig.getFeatures().get("meeting") == null ? View.GONE : View.VISIBLE);
		    btnExit.setVisibility(mRemoteConfig.getFeatures().get("report") == null ? View.GONE : View.VISIBLE);
        }

		tuneSupportActionBar();
		bottomLayout.setOutlineProvider(new RoundedCornersOutlineProvider());
		bottomLayout.setClipToOutline(true);

		// The login counter rises on every creation; tune() opens the rating screen only when it
		// equals exactly 4.
		TutorialManager.INSTANCE.increaseLoginCounter();
		if (TutorialManager.INSTANCE.getTutorialCompleted()) {
			findViewById(R.id.tutorialView).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Widens the drawer panel to the full display width, then may start RateActivity as described
	 * at the counter increment.
	 */
	void tune() {
		DisplayMetrics
				displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		ViewGroup.LayoutParams params = drawerListLayout.getLayoutParams();
		params.width = displayWidth;
		drawerListLayout.setLayoutParams(params);

		if (TutorialManager.INSTANCE.getLoginCounter() == 4){
			startActivity(new Intent(this, RateActivity.class));
			return;
		}
	}

	/**
	 * Built as an anonymous ArrayList whose initializer reads Session and the remote config. Fixed
	 * order: settings, alert profile, integrations when any button, InReach or Flic type is
	 * enabled, manage subscription, support, tutorial, test alarm, wallet when the feature exists,
	 * and a settings icon again when payment is not skipped. Example: no integrations, payment
	 * skipped and no wallet gives six icons.
	 */
	private List<Integer> setDrawerBottomMenuIcons() {
		return new ArrayList<Integer>() {{
			add(R.drawable.ic_menu_settings);
			add(R.drawable.ic_menu_alert_profile_icon);
			if (Session.getInstance().getButtonEnabled() || Session.getInstance().getInReachEnabled() || Session.getInstance().getFlicEnabled() || Session.getInstance().getFlic2Enabled())
				add(R.drawable.ic_bluetooth_icon);

			// Manage subscription only when payment isn't skipped and payment plans exist.
            if (Session.getInstance().getLoginResponse().getLoginData().skipPayment == 0 &&
                    RegistrationManager_.getInstance_(MainActivity.this).getSettingsData() != null &&
                    RegistrationManager_.getInstance_(MainActivity.this).getPaymentPlans().size() > 0 &&
                    RegistrationManager_.getInstance_(MainActivity.this).getSettingsData().getData().enable_user_payments)
            add(R.drawable.ic_menu_manage_subscription);

			add(R.drawable.ic_menu_support);
			add(R.drawable.ic_menu_tutorial);
			add(R.drawable.ic_menu_start_test_alarm);
			if (mRemoteConfig.getFeatures() != null && mRemoteConfig.getFeatures().get("file_wallet") != null)
			add(R.drawable.ic_wallet_menu);

			if (Session.getInstance().getLoginResponse().getLoginData().skipPayment == 0)
			add(R.drawable.ic_menu_settings);

		}};
	}

	/**
	 * Mirrors the icon builder entry for entry through the wallet slot, using the same Session and
	 * remote config conditions.
	 */
	private List<Integer> setDrawerBottomMenuStrings() {
		return new ArrayList<Integer>() {{
			add(R.string.action_settings);
			add(R.string.alert_profile);

			if (Session.getInstance().getButtonEnabled() || Session.getInstance().getInReachEnabled() || Session.getInstance().getFlicEnabled() || Session.getInstance().getFlic2Enabled())
				add(R.string.integrations);

			// Manage subscription only when payment isn't skipped and payment plans exist.
            if (Session.getInstance().getLoginResponse().getLoginData().skipPayment == 0 &&
                    RegistrationManager_.getInstance_(MainActivity.this).getSettingsData() != null &&
                    RegistrationManager_.getInstance_(MainActivity.this).getPaymentPlans().size() > 0 &&
                    RegistrationManager_.getInstance_(MainActivity.this).getSettingsData().getData().enable_user_payments)
            add(R.string.menu_array_manage_subscription);

            add(R.string.menu_array_support);
			add(R.string.restart_tutorial);
			add(R.string.start_test_alarm);
			if (mRemoteConfig.getFeatures() != null && mRemoteConfig.getFeatures().get("file_wallet") != null)
			add(R.string.menu_array_wallet_capital);


		}};
	}



	/**
	 * Adds a footer under the drawer list with a logout link and a two-line label; if the package
	 * lookup throws NameNotFoundException, the exception is swallowed and no footer is added.
	 */
	private void setupVersionLabel() {
		try {

			ConstraintLayout footer = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.side_menu_footer,
					drawerListView, false);

			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			String version;

			// A non-empty version string resource overrides the package versionName.
			if (getString(R.string.version).length() > 0){
			    version = getString(R.string.version);
            } else {
			    version = info.versionName;
            }
			TextView versionView = ((TextView) footer
					.findViewById(R.id.textViewVersion));
			footer.findViewById(R.id.textViewLogout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Logout does not sign out directly; it opens the are-you-safe dialog in exit
					// mode.
					showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_EXIT_FROM_APP);
				}
			});
			// First line is the logged_in_as text followed by the stored login; second line is
			// version_prefix followed by the chosen version.
			String versionStr = getString(R.string.logged_in_as)+" "+Storage.getInstance(this).getLogin()
					+ "\n"
					+ getString(R.string.version_prefix)
					+ version;
			versionView.setText(versionStr);
			drawerListView.addFooterView(footer);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	/**
	 * Called on every resume, fetching the shared FallingSensorManager through getInstance.
	 */
	private void initFallTraking() {
		fallingSensorManager = FallingSensorManager.getInstance(this);

	}

	/**
	 * Rejects a zero total before going on. Example: 0 h 0 min gives 0 and shows the set_time
	 * error; 1 h 30 min gives 90 and opens the note screen.
	 */
	@Override
	public void onTimerSet(int hours, int minutes, boolean isMandown,
			String notes) {

        int minutesTogether = hours * 60 + minutes;

        if (minutesTogether == 0) {
			showErrorDialog(getString(R.string.set_time));
			return;
		}

		Fragment noteFragment = MeetingNoteFragment.newInstance(hours,
				minutes, isMandown);

		// Uses add rather than replace, so the note fragment sits over the timer picker and Back
		// returns to it.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, noteFragment)
				.addToBackStack(noteFragment.getClass().getSimpleName())
				.commit();


	}

	@Override
	public void onMeetingStartEvent(int hours, int minutes, boolean isMandown,
			String notes) {

	}

	@Override
	public void onMeetingCancelEvent() {
        if (Session.isJourneyMeetingRunning()) {
            showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY_MEETING);
        } else {
            showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_MEETING);
        }
    }

	@Override
	public void onMeetingGoToHome() {

		selectItem(sideMenuAdapter.getHomeIndex());
	}

	@Override
	public void onTimerUpdate(int leftSeconds) {
	}

	/**
	 * Hands the expiry to stateChanged with the Meeting trigger type, passing on whether man-down
	 * was selected.
	 */
	@Override
	public void onMeetingTimeOver(Boolean isManDown) {
		stateChanged(isManDown, Storage.TriggerType.Meeting);
	}

	@Override
	public void goToHome() {
		selectItem(sideMenuAdapter.getHomeIndex());
	}

	/**
	 * Clearing mLastFragment first makes selectItem build a fresh HomeFragment instead of treating
	 * home as already shown.
	 */
	public void tryToUpdateUIMeetingJourney() {
		mLastFragment = null;
        onMeetingGoToHome();
	}

	@Override
	public void onUserAnswer(boolean isYesAnswer, int mode) {
 		Log.d("TAG", "onUserAnswer");
	}

	@Override
	public void startAlert(boolean sendAlert) {

	}

	/**
	 * Reuses the timer fragment kept in fragmentMeetingTimer; only when that is null is one
	 * rebuilt from the stored values, which getMeetingData returns as hours, minutes and man-down
	 * in that order.
	 */
	protected void goToMeetingFragment() {
		selectButton(this.btnMeeting);
		Log.d("TAGG", "goToMeetingFragment");
		Object[] data = getMeetingData();
		if (null == this.fragmentMeetingTimer && data != null) {
			this.fragmentMeetingTimer = MeetingTimerFragment.newInstance(
					(int) data[0], (int) data[1],
					(boolean) data[2]);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, this.fragmentMeetingTimer,
						"FragmentMeetingTimer")
				.addToBackStack("FragmentMeetingTimer")
				.commitAllowingStateLoss();
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * The position selectItem last handled; reset to -1 whenever a branch starts an activity
	 * instead of showing a fragment.
	 */
	protected int activeFragmentId = -1;

    /**
     * Lowers saturation and raises brightness by 0.3 each in HSV. Example: saturation 0.8 and
     * value 0.6 become 0.5 and 0.9.
     */
    public int getLighterColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] - 0.3f;
        hsv[2] = hsv[2] + 0.3f;
        return Color.HSVToColor(hsv);
    }

	/**
	 * Highlights one bottom button with a lighter form of the remote font color and tints the rest
	 * with primary_text; the report icon is reloaded first so it is tinted with the others.
	 */
	void selectButton(ImageButton btn) {
        ImageButton[] array = new ImageButton[]{btnHome, btnJourney, btnMeeting, btnMenu, btnExit};

        Drawable reportDrawable = getResources().getDrawable(R.drawable.ic_report_bottom_bar);
        btnExit.setImageDrawable(reportDrawable);

        for (ImageButton imageButton : array){
            Drawable drawable = imageButton.getDrawable();
            if (drawable != null) {
                if (btn == imageButton) drawable.setColorFilter(getLighterColor(mRemoteConfig.getFontColor()), PorterDuff.Mode.SRC_ATOP);
                else drawable.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
            }

            imageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Holds the last position that was not the evidence row, so startEvidenceScreen can restore
     * the list highlight to it.
     */
    int previousPosition = -1;

	/** Swaps fragments in the main content view */
	public void selectItem(int position) {
		Log.d("TAGG", "select item " + position);

		if (sideMenuAdapter.isEvidence(position)) {
			startEvidenceScreen();
			return;
		}
		previousPosition = position;

		activeFragmentId = position;
		Fragment fragment = null;
		String tag = "";
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (Session.isMeetingRunning
				&& sideMenuAdapter.isMeeting(position)) {
			goToMeetingFragment();
			return;
		}

		if (sideMenuAdapter.isHome(position)) {
            // A rebuild is skipped only when the last fragment's runtime class is exactly
            // HomeFragment_.
            if (mLastFragment == null || !mLastFragment.getClass().equals(HomeFragment_.class)) {
                fragment = HomeFragment.newInstance();
                setBottomBarStateListener((BottomBarStateListener) fragment);
                tag = HomeFragment.class.getSimpleName();
            }
			selectButton(btnHome);

		} else if (sideMenuAdapter.isTestAlarm(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			// A test alarm is refused while a journey or a meeting runs, showing test_alert_error
			// instead.
			if (!(Session.isJourneyStart || Session.isMeetingRunning)) {
				Intent intent = new Intent();
				intent.putExtra("isTestAlarm", true);
				intent.setClass(getApplicationContext(), AlarmActivity_.class);
				startActivity(intent);
			}else {
				Utils.showErrorDialog(this, getString(R.string.test_alert_error));
			}
			return;

		} else if (sideMenuAdapter.isIntegrations(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			BluetoothHelper.INSTANCE.openIntegrations(this);
			return;

		} else if (sideMenuAdapter.isRestartTutorial(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			// Goes home before resetting, so the tutorial restarts over the home screen.
			selectItem(sideMenuAdapter.getHomeIndex());
			TutorialPresenter.getInstance().resetTutorial();
			return;

		} else if (sideMenuAdapter.isSupport(position)) {

			WebViewActivity.startActivity(Session.getInstance().getSettingsData().supportUrl, this);
			return;

		} else if (sideMenuAdapter.isProfile(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Profile2Activity.class);
			startActivity(intent);
			return;

		} else if (sideMenuAdapter.isJourney(position)) {
			// JourneyStartFragment is shown but tagged with JourneyFragment's name, and a rebuild
			// is skipped only when the last fragment is a JourneyFragment_.
			if (mLastFragment == null || !mLastFragment.getClass().equals(JourneyFragment_.class)) {
				fragment = JourneyStartFragment.newInstance();
				tag = JourneyFragment.class.getSimpleName();
			}
			selectButton(btnJourney);

		} else if (sideMenuAdapter.isMeeting(position)) {
			// Unlike home and journey, the meeting row always builds a new MeetingFragment, and it
			// reports three meeting screens to SA.
			fragment = MeetingFragment.newInstance();
			tag = MeetingFragment.class.getSimpleName();
			selectButton(btnMeeting);
			SA.INSTANCE.screen(SA.Screen.meetingDescription);
			SA.INSTANCE.screen(SA.Screen.meetingDetails);
			SA.INSTANCE.screen(SA.Screen.meetingTimer);

		} else if (sideMenuAdapter.isSettings(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SettingsActivity_.class);
			startActivity(intent);
			return;

		} else if (sideMenuAdapter.isWallet(position)) {
			// The wallet page opens inside content_frame as a WebPageFragment under the tag
			// "WalletFragment", so Back can pop it.
			fragment = WebPageFragment.newInstance("https://www.appvendor.example");
			tag = "WalletFragment";
		} else if (sideMenuAdapter.isDynamic(position)) {
			// Adapter-defined rows carry a URL: "tel:" links start a call through ACTION_CALL,
			// which needs the CALL_PHONE permission, and any other URL opens in WebViewActivity.
			final String url = sideMenuAdapter.getUrlForButton(position);
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(intent);
			} else {
				WebViewActivity.startActivity(url, this);
			}
			return;

		} else if (sideMenuAdapter.isAlertProfile(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EditAlarmProfileActivity_.class);
			// The edit screen receives "edit_" followed by the current stored profile as its
			// ViewTag extra.
			intent.putExtra("ViewTag",
					"edit_" + Storage.getInstance(this).getProfile());
			startActivity(intent);
			SA.INSTANCE.screen(SA.Screen.alertProfile);
			return;

		} else if (sideMenuAdapter.isContacts(position) && RemoteConfig_.getInstance_(Session.context).hasFeature("ec")) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Contacts2Activity.class);
			startActivity(intent);
			return;

		} else if (sideMenuAdapter.isManageSubscription(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ManageSubscriptionActivity.class);
			startActivity(intent);
			return;

		} else if (sideMenuAdapter.isChangeLoginDetails(position)) {
			activeFragmentId = -1;
			drawerLayout.closeDrawer(Gravity.END);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UpdateLoginDetailsActivity.class);
			startActivity(intent);
			return;

		} else {
			Log.e(TAG, "No fragment found");
			return;
		}

		// fragment is null when home or journey was already showing, so no transaction runs;
		// mLastFragment then becomes null, and the next selection of either row builds a fresh
		// fragment.
		if (fragment != null) {
			fragmentManager
					.beginTransaction()
					.replace(R.id.content_frame, fragment, tag)
					.addToBackStack(tag)
					.commitAllowingStateLoss();
		}
		mLastFragment = fragment;
		drawerListView.setItemChecked(position, true);

		// Close the drawer
		drawerLayout.closeDrawer(drawerListLayout);
	}

	/**
	 * Evidence opens as its own activity, and the list highlight goes back to the previous
	 * position so the evidence row does not stay checked.
	 */
	private void startEvidenceScreen() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), EvidenceActivity_.class);
		startActivity(intent);
        drawerListView.setItemChecked(previousPosition, true);
		drawerLayout.closeDrawer(drawerListLayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void onPinListener(boolean isDuress, boolean isTestAlert, int mode) {
	}

	/**
	 * Removes the fragment tagged "PIN_FRAGMENT_TAG" if one is attached; otherwise it does
	 * nothing.
	 */
	protected void hideCancelFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"PIN_FRAGMENT_TAG");
		if (null == fragment) {
			return;
		}
		getSupportFragmentManager().beginTransaction().remove(fragment)
				.commit();
	}

	/**
	 * Kept across selections so that reopening the meeting tab during a running meeting shows the
	 * same timer instance.
	 */
	Fragment fragmentMeetingTimer;
	Fragment mLastFragment = null;

	/**
	 * onStart clears the global settings flag and onResume, which runs after it, sets it again, so
	 * the flag is true once the screen is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setShouldUpdateGlobalSettings(true);

        // Shake-to-activate tracking starts only when the profile enables it.
        if (Session.PROFILE_SHAKE_TO_ACTIVATE) {
            startAccelerometerTracking(false);
        }
        initFallTraking();

        // Lets a visible home screen refresh its activation type after settings screens may have
        // changed it.
        if (mLastFragment instanceof HomeFragment) {
        	((HomeFragment)mLastFragment).updateActivationType();
		}
	}

	void delayToHide() {
		hidePanel();
	}

	@Override
	protected void onStart()
    {
        super.onStart();
        setShouldUpdateGlobalSettings(false);
    }

	/**
	 * Clears interruptHidePhoneIfRunning before animating, so later tab taps skip the early hide;
	 * the panel becomes GONE only when the animation ends.
	 */
	void hidePanel() {
		interruptHidePhoneIfRunning = false;
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.hide_check_phone);
		animation.setAnimationListener(animationListener);
		checkPhone.startAnimation(animation);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			checkPhone.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};



	/**
	 * Persists the values, builds the timer fragment and returns home with mLastFragment cleared
	 * so home is rebuilt; any exception is logged and swallowed.
	 */
	void startMeetingFragment(int hour, int minute, boolean manDown) {
		try {
			persistMeetingData(hour, minute, manDown);
			fragmentMeetingTimer = MeetingTimerFragment.newInstance(
							hour, minute, manDown);
			int index = sideMenuAdapter.getHomeIndex();
			mLastFragment = null;
			selectItem(index);
		} catch (Exception e) {
			Log.e(TAG, "startMeetingFragment", e);
		}

	}

	/**
	 * Stores the values under the keys h, m and mandown; apply writes them in the background.
	 */
	private void persistMeetingData(int hour, int minute, boolean isMandown){
        final SharedPreferences settings = getSharedPreferences("meetingData", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("h", hour).putInt("m", minute).putBoolean("mandown", isMandown).apply();
    }

	/**
	 * Returns null when "h" was never stored; otherwise it returns an array of hours, minutes and
	 * man-down, which callers cast by position.
	 */
	private Object[] getMeetingData(){
        final SharedPreferences settings = getSharedPreferences("meetingData", MODE_PRIVATE);
        if (!settings.contains("h")) return null;
        Object[] result = {
                settings.getInt("h", 0),
                settings.getInt("m", 0),
                settings.getBoolean("mandown", false)
        };
        return result;
    }

	/**
	 * Drops the photo-change listener and stops the pulse after the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onMenuChangePhoto = null;
		stopPulse();
	}


}
