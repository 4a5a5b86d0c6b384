/*
 * Meeting timer screen: it shows the time received by broadcast and offers buttons to extend the
 * meeting by 5, 15 or 60 minutes or to cancel it, passing each action to the host through
 * OnMeetingTimerInteractionListener. onAttach casts the context to that listener. onResume
 * registers MeetingProgressReceiver for the meeting intent action and joins MainActivity's
 * bottom-bar callbacks, and onStop unregisters the receiver. The receiver keeps seconds current,
 * and checkTime uses it to refuse extensions past 24 hours. Each extend or cancel action first
 * checks for an active network and stops if there is none.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingTimerFragment extends Fragment implements BottomBarStateListener {

    /**
     * Same key strings as the subclass constants; newInstance writes them and the subclass reads
     * them back into hourParam, minuteParam and mandownFlag.
     */
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    /**
     * Latest seconds from the broadcast; it stays 0 until the first broadcast arrives, so
     * checkTime counts from zero until then.
     */
    private int seconds = 0;

    String time = "00:00:00";
    boolean mandownFlag;
    int hourParam;
    int minuteParam;

    OnMeetingTimerInteractionListener meetingInteraction;

    TextView timerTextViewHours;
    TextView timerTextViewMinutes;
    TextView timerTextViewSeconds;
    View timerTextRoot;
    Button btnDone;

    MeetingProgressReceiver meetingProgressReceiver;
    boolean isMeetingProgressReceiverRegistered = false;

    /**
     * The network check comes before the time cap, so when offline only the error dialog shows; a
     * refused extension never reaches the listener.
     */
    void add5Min() {
        if (isNetworkUnavailable()) {
            return;
        }
        if (checkTime(5)) {
            return;
        }
        meetingInteraction.onTimerUpdate(5);
    }

    void add15min() {
        if (isNetworkUnavailable()) {
            return;
        }
        if (checkTime(15)) {
            return;
        }
        meetingInteraction.onTimerUpdate(15);
    }

    void add1hour() {
        if (isNetworkUnavailable()) {
            return;
        }
        if (checkTime(60)) {
            return;
        }
        meetingInteraction.onTimerUpdate(60);
    }

    private boolean checkTime(int min) {
        // Example: seconds 86000 plus 15 minutes (900) gives 86900, above 86400, so a toast shows
        // and true is returned; a total of exactly 86400 is still allowed.
        if (seconds + min * 60 > 24 * 3600) {
            Toast.makeText(getActivity(), getString(R.string.max_time_meeting), Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    void cancelMeeting() {
        if (isNetworkUnavailable()) {
            return;
        }
        meetingInteraction.onMeetingCancelEvent();
    }

    /**
     * Hides the soft keyboard and the support action bar; the cast requires the host to be an
     * AppCompatActivity.
     */
    void initViews () {
        if (getActivity() == null) return;
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /**
     * Creates the subclass so that views and arguments get bound; the keys match what it reads in
     * injectFragmentArguments_.
     */
    public static Fragment newInstance(int hour, int min, boolean mandown) {
        Fragment fragment = new MeetingTimerFragment_();
        Bundle args = new Bundle();
        args.putInt(HOUR_PARAM, hour);
        args.putInt(MINUTE_PARAM, min);
        args.putBoolean(MAN_DOWN_PARAM, mandown);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isAdded ignores clicks that arrive after the fragment has left its activity.
     */
    void goToHome() {
        if (isAdded()) {
            meetingInteraction.onMeetingGoToHome();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the ClassCastException is only logged and
        // meetingInteraction stays null.
        try {
            meetingInteraction = (OnMeetingTimerInteractionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(boolean isVisible) {
        // The margins are read before the null check; the animation is skipped while btnDone is
        // unbound.
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom);
        int visibleMargin = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        int stickyMargin = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        if (btnDone == null) {
            return;
        }
        Utils.animateButton(btnDone, isVisible, defaultMargin, visibleMargin, stickyMargin);
    }


    /**
     * Callbacks the host activity implements; in this class minAmount is the extension in minutes,
     * which is 5, 15 or 60.
     */
    public interface OnMeetingTimerInteractionListener {
        void onTimerUpdate(int minAmount);
        void onMeetingCancelEvent();
        void onMeetingGoToHome();
        void onMeetingTimeOver(Boolean mandown);
    }

    public class MeetingProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // A missing time extra leaves the display unchanged, but seconds is still updated, to
            // 0 if its extra is absent.
            time = data.getStringExtra("time");
            seconds = data.getIntExtra("seconds", 0);
            if (time != null) {
                timerTextRoot.setVisibility(View.VISIBLE);
                // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
                int hours = seconds / 3600;
                int minutes = (seconds % 3600) / 60;
                int secs = seconds % 60;

                timerTextViewHours.setText(String.format("%02d", hours));
                timerTextViewMinutes.setText(String.format("%02d", minutes));
                timerTextViewSeconds.setText(String.format("%02d", secs));
            }
        }
    }

    /**
     * Returns true, which blocks the action, when detached or when there is no connectivity
     * service; only the no-active-network case shows an error dialog.
     */
    protected boolean isNetworkUnavailable() {
        if (getActivity() == null) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return true;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Utils.showErrorDialog(getActivity(), getString(R.string.lost_data_connection));
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the receiver from being registered again on every resume; onStop
        // clears the field so the next resume registers a new one.
        if (meetingProgressReceiver == null) {
            meetingProgressReceiver = new MeetingProgressReceiver();
            if (getActivity() == null) {
                return;
            }
            getActivity().registerReceiver(meetingProgressReceiver, new IntentFilter("com.mm.neopanicguard.neopg.MEETING_INTENT"));
            isMeetingProgressReceiverRegistered = true;
        }
        // Registers for bottom-bar visibility changes, which arrive in onStateChanged; the cast
        // requires MainActivity as the host.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setBottomBarStateListener(this);
        }
    }

    @Override
    public void onStop () {
        super.onStop();

        // Unregistering a receiver that is not registered throws, so the catch still clears the
        // field to let the next onResume register a fresh one.
        try {
            if (meetingProgressReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(meetingProgressReceiver);
                meetingProgressReceiver = null;
            }
        } catch (Exception e) {
            meetingProgressReceiver = null;
        }

    }
}
