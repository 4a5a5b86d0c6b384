/*
 * Concrete activity that is actually launched: it inflates the layout, binds the parent's view
 * fields, and wires clicks through the AndroidAnnotations view-change notifier. onCreate installs
 * its own notifier and registers itself, runs the parent onCreate, restores the earlier notifier,
 * and then sets the layout. Every setContentView overload fires the notifier, so onViewChanged
 * runs only after the views exist; it assigns the fields, attaches click listeners that forward to
 * the parent handlers, and ends with initStartState. The nested IntentBuilder_ builds intents that
 * open this screen from a Context, a framework Fragment, or a support Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothSettingsActivity_ extends BluetoothSettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, which is restored after
        // super.onCreate, so the registration made in init_ lands only in this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate, so the parent must not use any view
        // field there. The service-connection callback that does use them arrives later on the
        // main thread.
        setContentView(R.layout.activity_blue_tooth_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up views through this, so each lookup resolves against this
        // activity's content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content changes, so any new layout rebinds the fields,
        // reattaches the listeners, and reruns initStartState.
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

    /**
     * These entry points wrap IntentBuilder_ for the three kinds of caller that can start the
     * screen.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is cast to the field's type, so a layout that uses a different widget class for
        // one of these ids throws ClassCastException here.
        mFindPanicBtn = ((Button) hasViews.internalFindViewById(R.id.find_panic_btn));
        mNotificationSettingBtn = ((Button) hasViews.internalFindViewById(R.id.notification_setting_btn));
        mHowItWorksBtn = ((Button) hasViews.internalFindViewById(R.id.how_it_works_btn));
        mUnpairBtn = ((Button) hasViews.internalFindViewById(R.id.unpair_btn));
        mRenameBtn = ((Button) hasViews.internalFindViewById(R.id.rename_btn));
        mProductInfoBtn = ((Button) hasViews.internalFindViewById(R.id.product_info_btn));
        mBackBtn = ((TextView) hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back));
        mConnectionState = ((TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt));
        mHeaderLL = ((LinearLayout) hasViews.internalFindViewById(R.id.header_bg));
        mInReachUnPair = ((Button) hasViews.internalFindViewById(R.id.unpair_inreach));
        mInReachHeaderLL = ((LinearLayout) hasViews.internalFindViewById(R.id.header_bg_inreach));
        mInReachProductInfo = ((Button) hasViews.internalFindViewById(R.id.product_info_inreach));
        mConnectionStateInReach = ((TextView) hasViews.internalFindViewById(R.id.device_connection_state_txt_inreach));
        {
            // A listener is attached only when the view exists and its field was bound, so an id
            // missing from the layout leaves that control without a handler instead of failing.
            View view = hasViews.internalFindViewById(R.id.find_panic_btn);
            if (view!= null) {
                if (mFindPanicBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onFindPanicBtnClick();
                        }
                    });
                }
            }
        }
        {
            // The back control is a TextView, but it is wired the same way as the buttons and
            // calls onBackPressed through onBackClick.
            View view = hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back);
            if (view!= null) {
                if (mBackBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onBackClick();
                        }
                    });
                }
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.notification_setting_btn);
            if (view!= null) {
                if (mNotificationSettingBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onNotificationSettingsClick();
                        }
                    });
                }
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.how_it_works_btn);
            if (view!= null) {
                if (mHowItWorksBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onHowWorksClick();
                        }
                    });
                }
            }
        }
        {
            // One button serves both actions; onUnpairClick chooses pair or unpair based on
            // whether a device is stored.
            View view = hasViews.internalFindViewById(R.id.unpair_btn);
            if (view!= null) {
                if (mUnpairBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onUnpairClick();
                        }
                    });
                }
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rename_btn);
            if (view!= null) {
                if (mRenameBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onRenameBtnClick();
                        }
                    });
                }
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.product_info_btn);
            if (view!= null) {
                if (mProductInfoBtn!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onProductInfoClick();
                        }
                    });
                }
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.product_info_inreach);
            if (view!= null) {
                if (mInReachProductInfo!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onProductInfoInreach();
                        }
                    });
                }
            }
        }
        {
            // This button toggles between pairing and unpairing through the inReach manager.
            View view = hasViews.internalFindViewById(R.id.unpair_inreach);
            if (view!= null) {
                if (mInReachUnPair!= null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothSettingsActivity_.this.onPairUnpairInReach();
                        }
                    });
                }
            }
        }
        // This runs last, so initConnectionState finds every view bound and sets the disconnected
        // header and the Pair or Unpair label from mDevice.
        initStartState();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; startForResult uses that
         * one to pick who launches the activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BluetoothSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, and the fragment is kept so
            // results come back to it.
            super(fragment.getActivity(), BluetoothSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BluetoothSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
