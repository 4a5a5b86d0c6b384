/*
 * Hosts the press-and-hold alert screen. It inflates its own child layout, animates a stub button
 * and the background while the real alert button is held, and reflects the countdown broadcasts
 * that TouchAndHoldView sends. Holding the button starts that view's fill timer, whose redraws
 * broadcast the elapsed seconds. The receiver here turns those into remaining seconds, hexagon
 * progress and visibility, and raises an alert when the remaining time reaches zero.
 * registerBroadcastReceiver and unregisterBroadcastReceiver bracket this flow, and updateState
 * switches between press mode and shake mode.
 */
package com.mm.neopanicguard.neopg.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialPresenter;
import com.mm.neopanicguard.neopg.util.Utils;

public class TouchAndHoldLayout extends ConstraintLayout {

    private static final float ALERT_VIEW_SCALE_SIZE = 1.3f;
    private static final float ALERT_VIEW_REAL_SIZE = 1.0f;
    private static final float ALERT_VIEW_ALPHA_START = .5f;
    private static final float ALERT_VIEW_ALPHA_END = 0.05f;


    /**
     * The scale and alpha pulses share this duration, so both cycle once per second.
     */
    private static final int DURATION_ALERT_VIEW_ALPHA_ANIMATION = 1000;
    /**
     * While the button is held, the background fades in over 5 s; on release it fades out over 0.5
     * s.
     */
    private static final int DURATION_BACKGROUND_ALPHA_ANIMATION_LOW = 5000;
    private static final int DURATION_BACKGROUND_ALPHA_ANIMATION_FAST = 500;


    private static final float ZERO_ALPHA = 0f;
    private static final float ONE_ALPHA = 1f;

    /**
     * Created on the thread that builds the view, normally the UI thread, so the work posted to it
     * can touch views.
     */
    Handler mHandler = new Handler();

    private BroadcastReceiver mCountdownBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == TouchAndHoldView.COUNTDOWN) {
                final float countdown = intent.getFloatExtra(TouchAndHoldView.COUNTDOWN, 0);
                mHandler.post(() -> {
                    AnimatedHexagonView hexagon = findViewById(R.id.animatedHexagonView);
                    TextView text = findViewById(R.id.countDownTextView);
                    // Remaining whole seconds, with the elapsed countdown truncated. For example,
                    // a maximum of 5 and 2.7 s elapsed gives 5 - 2 = 3.
                    int textInt = TouchAndHoldView.getMaxTimeout() - (int) countdown;
                    text.setText(String.valueOf(textInt));

                    // When RUNNING is false, the countdown, hexagon and sending label are hidden.
                    // TouchAndHoldView.stopAnimate sends max - 1 with RUNNING false, so a release
                    // hides them without the count reaching zero.
                    int visibility = intent.getBooleanExtra(TouchAndHoldView.RUNNING, false) ? View.VISIBLE : View.INVISIBLE;
                    text.setVisibility(visibility);
                    hexagon.setVisibility(visibility);
                    // Progress is in elapsed seconds and the hexagon draws one side per unit; for
                    // example, 2.5 draws two and a half sides.
                    hexagon.setProgress(countdown);

                    View sendingAlert = findViewById(R.id.sendingAlertTextView);
                    sendingAlert.setVisibility(visibility);

                    // Zero remaining happens only when the hold reached the full timeout, and that
                    // broadcast still carries RUNNING true; TouchAndHoldView stops filling right
                    // after sending it. If the tutorial presenter reports it is waiting for the
                    // test alert, the alert goes to the presenter instead of Utils.showAlert.
                    if (TouchAndHoldView.getMaxTimeout() - (int) countdown == 0){
                        if (TutorialPresenter.getInstance().getWaitingForTheTestAlert()){
                            TutorialPresenter.getInstance().onTutorialAlertRaised();
                        } else
                            Utils.showAlert(getContext().getApplicationContext(), Storage.TriggerType.PressAndHold);
                    }
                });
            }
        }
    };

    /**
     * Built in onFinishInflate. The touch listener and registerBroadcastReceiver both use them, so
     * both depend on onFinishInflate having run.
     */
    ObjectAnimator oaScaleDown = null;
    ValueAnimator vaAlpha = null;

    public TouchAndHoldLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchAndHoldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchAndHoldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        // Inflates the child layout with this view as its parent, so findViewById can find those
        // children afterwards.
        inflater.inflate(R.layout.touch_and_hold_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View backgroundView = findViewById(R.id.backgroundView);

        TouchAndHoldView alertButton = findViewById(R.id.alertButton);
        TouchAndHoldView stubAlertButton = findViewById(R.id.stubAlertButton);

        oaScaleDown = setScaleAnimator(stubAlertButton);
        vaAlpha = setAlphaAnimator(stubAlertButton);

        // Returning true consumes the down event, which keeps the later up and cancel events
        // coming to this listener. A disabled button (see updateState) does not receive onTouch
        // calls.
        alertButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                alertButton.startAnimate();
                backgroundView.animate().alpha(ONE_ALPHA).setDuration(DURATION_BACKGROUND_ALPHA_ANIMATION_LOW);
                vaAlpha.start();
                oaScaleDown.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                alertButton.stopAnimate();
                backgroundView.animate().alpha(ZERO_ALPHA).setDuration(DURATION_BACKGROUND_ALPHA_ANIMATION_FAST);
                // Cancelling the scale animator also fires its end callback, which resets the
                // stub's scale to 1.0.
                oaScaleDown.cancel();
                vaAlpha.cancel();
            }

            return true;
        });

        // Colors come from remote config: the background and the send label use the font color,
        // and the countdown and sending labels use the text color.
        findViewById(R.id.backgroundView) .setBackgroundColor(
                RemoteConfig_.getInstance_(getContext()).getFontColor());

        ((TextView)findViewById(R.id.countDownTextView)).setTextColor(
                RemoteConfig_.getInstance_(getContext()).getTextColor());

        ((TextView)findViewById(R.id.sendingAlertTextView)).setTextColor(
                RemoteConfig_.getInstance_(getContext()).getTextColor());

        ((TextView)findViewById(R.id.sendAlertTextView)).setTextColor(
                RemoteConfig_.getInstance_(getContext()).getFontColor());
    }

    /**
     * Registers, not exported, for the COUNTDOWN action only, then resets the screen to idle:
     * background hidden, button fill stopped and both pulses cancelled. The receiver is registered
     * first, so the broadcast that stopAnimate sends also reaches it and hides the countdown
     * views.
     */
    public void registerBroadcastReceiver() {
        ContextCompat.registerReceiver(getContext(), mCountdownBroadcastReceiver,
                new IntentFilter(TouchAndHoldView.COUNTDOWN), ContextCompat.RECEIVER_NOT_EXPORTED);
        findViewById(R.id.backgroundView).setAlpha(ZERO_ALPHA);
        ((TouchAndHoldView)findViewById(R.id.alertButton)).stopAnimate();
        oaScaleDown.cancel();
        vaAlpha.cancel();
    }

    /**
     * Must follow a matching registerBroadcastReceiver; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unregisterBroadcastReceiver() {
        getContext().unregisterReceiver(mCountdownBroadcastReceiver);
    }

    private ObjectAnimator setScaleAnimator(TouchAndHoldView stubAlertButton) {
        // Only end values are given, so each run animates from the stub's current scale to 1.3. In
        // the default restart mode, every one-second linear cycle jumps back to the start and
        // grows again.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                stubAlertButton,
                PropertyValuesHolder.ofFloat("scaleX", ALERT_VIEW_SCALE_SIZE),
                PropertyValuesHolder.ofFloat("scaleY", ALERT_VIEW_SCALE_SIZE));
        scaleDown.setInterpolator(new LinearInterpolator());
        scaleDown.setDuration(DURATION_ALERT_VIEW_ALPHA_ANIMATION);
        scaleDown.setRepeatCount(ValueAnimator.INFINITE);

        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stubAlertButton.setScaleX(ALERT_VIEW_REAL_SIZE);
                stubAlertButton.setScaleY(ALERT_VIEW_REAL_SIZE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return scaleDown;
    }

    private ValueAnimator setAlphaAnimator(TouchAndHoldView stubAlertButton) {
        // Alpha falls from 0.5 to 0.05 every second and then restarts. Nothing restores it
        // afterwards, so cancelling leaves the stub at its last alpha.
        ValueAnimator vaAlpha = ValueAnimator.ofFloat(ALERT_VIEW_ALPHA_START, ALERT_VIEW_ALPHA_END);
        vaAlpha.setDuration(DURATION_ALERT_VIEW_ALPHA_ANIMATION);
        vaAlpha.setRepeatCount(ValueAnimator.INFINITE);
        vaAlpha.setRepeatMode(ValueAnimator.RESTART);
        vaAlpha.addUpdateListener(animation -> stubAlertButton.setAlpha((float) animation.getAnimatedValue()));
        return vaAlpha;
    }

    /**
     * When buttonCovered is true, the screen switches to shake mode: shake label and icon, black
     * label text, red outline hidden, and both buttons disabled so no hold can start. When it is
     * false, press mode returns and any color filter on the icon is cleared.
     */
    public void updateState(boolean buttonCovered) {

        ((TextView) findViewById(R.id.sendAlertTextView)).setText(buttonCovered ? R.string.shake_for_alert : R.string.press_for_alert);
        ((ImageView) findViewById(R.id.touchButtonIcon)).setImageDrawable(ContextCompat.getDrawable(
                getContext(),
                buttonCovered ? R.drawable.button_shake : R.drawable.button_press));

        if (buttonCovered) {
            ((TextView) findViewById(R.id.sendAlertTextView)).setTextColor(Color.BLACK);
            findViewById(R.id.hexagonRedOutline).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.sendAlertTextView)).setTextColor(Color.WHITE);
            ((ImageView) findViewById(R.id.touchButtonIcon)).clearColorFilter();
            findViewById(R.id.hexagonRedOutline).setVisibility(View.VISIBLE);
        }

        // A disabled TouchAndHoldView also skips its fill drawing in onDraw.
        findViewById(R.id.alertButton).setEnabled(!buttonCovered);
        findViewById(R.id.stubAlertButton).setEnabled(!buttonCovered);
    }
}
