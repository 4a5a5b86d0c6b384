/*
 * Binds the wizard's views and clicks through the AndroidAnnotations view notifier, keeps the
 * wizard's state across recreation, and offers intent builders for launching it. onCreate swaps in
 * its own notifier, registers itself, restores saved fields, runs the parent onCreate, puts the
 * previous notifier back and then sets the layout. Every setContentView variant fires
 * onViewChanged, which looks up views, wires the click handlers and finally calls initStartState.
 * The static intent methods return a builder that can start the activity from a context or from
 * either fragment type.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectWizardActivity_
        extends BluetoothConnectWizardActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, because registerOnViewChangedListener adds this activity
        // to whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so view binding, the listeners and
        // initStartState all run after the service bind and the state restore.
        setContentView(R.layout.activity_blue_tooth_connect_wizard);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns the result to decides the view type.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring here, before onViewChanged runs, lets initStartState reapply the saved step
        // and panel.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so views are rebound whichever form of layout is
        // set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(Context context) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(context);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(fragment);
    }

    public static BluetoothConnectWizardActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BluetoothConnectWizardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id; click listeners below are attached
        // only to views that exist.
        headerBtnOne = (Button) hasViews.internalFindViewById(R.id.header_btn_1);
        headerBtnTwo = (Button) hasViews.internalFindViewById(R.id.header_btn_2);
        headerBtnThree = (Button) hasViews.internalFindViewById(R.id.header_btn_3);
        mFirstStateRl = (RelativeLayout) hasViews.internalFindViewById(R.id.container_state_0_1);
        mSecondStateRl = (RelativeLayout) hasViews.internalFindViewById(R.id.container_state_2);
        nextBtn = (Button) hasViews.internalFindViewById(R.id.btn_next);
        backBtn = (Button) hasViews.internalFindViewById(R.id.btn_back);
        confirmBtn = (Button) hasViews.internalFindViewById(R.id.btn_confirm);
        redSignal = (ImageView) hasViews.internalFindViewById(R.id.red_signal);
        mBackBtn = (TextView) hasViews.internalFindViewById(R.id.activity_bluetooth_wizard_back);
        mProgressView = (FrameLayout) hasViews.internalFindViewById(R.id.progress);
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNextBtnPress();
                }
            });
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConfirmPress();
                }
            });
        }
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text view leaves the screen through system back, while backBtn only
                    // resets the wizard to its first step.
                    onBackClick();
                }
            });
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPress();
                }
            });
        }
        // Runs last, so setBtnState and setGlobalState find all their views already assigned.
        initStartState();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("headerBtnState", headerBtnState);
        bundle_.putInt("contentState", contentState);
        // ScannedDevice is stored as a Parcelable; mIsConnectionWorkflowFinished and the scanned
        // device list are not saved.
        bundle_.putParcelable("mSelectedDevice", mSelectedDevice);
        bundle_.putBoolean("isModelReaded", isModelReaded);
        bundle_.putBoolean("isSerialReaded", isSerialReaded);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first launch there is no bundle, and the fields keep their declared defaults.
        if (savedInstanceState == null) {
            return;
        }

        headerBtnState = (int) savedInstanceState.getInt("headerBtnState");
        contentState = (int) savedInstanceState.getInt("contentState");
        mSelectedDevice = (com.vsnmobil.vsnconnect.adapter.ScannedDevice) savedInstanceState.getParcelable("mSelectedDevice");
        isModelReaded = (boolean) savedInstanceState.getBoolean("isModelReaded");
        isSerialReaded = (boolean) savedInstanceState.getBoolean("isSerialReaded");
    }

    /**
     * Keeps whichever fragment it was built from, so startForResult can deliver the result to that
     * fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<BluetoothConnectWizardActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BluetoothConnectWizardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BluetoothConnectWizardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BluetoothConnectWizardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context; any other context gets a plain start with no result delivered.
            if ((fragmentSupport_ != null)) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if ((fragment_ != null)) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
