/*
 * Extends the panic-button settings screen with view binding, click wiring and a launch builder.
 * onCreate installs this instance's own view-change notifier around init_ and the parent's
 * onCreate, then sets the layout. Each setContentView variant then fires onViewChanged. That
 * method looks up the views of the panic button, inReach and both Flic sections by id, attaches
 * click handlers that forward to the parent's methods, and calls initStartState last.
 * IntentBuilder_ builds the intent that opens this screen and chooses which component starts it
 * for a result.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the binding code can look views up through internalFindViewById, and
 * OnViewChangedListener so it is told each time the content view is set.
 */
public final class PanicButtonSettingsActivity_ extends com.mm.neopanicguard.neopg.activity.PanicButtonSettingsActivity
implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the registration made in init_ lands on it, and every
     * setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Puts this instance's notifier in as the current one and keeps the old one, so init_ and
        // the parent's onCreate register with this activity and not with another instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier once setup is done, so later registrations elsewhere are
        // not sent to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate because it fires onViewChanged; views are bound and
        // initStartState runs only once the parent has finished its own creation.
        setContentView(R.layout.activity_panic_button_settings);
    }

    /**
     * The cast is unchecked, so the real type check happens where the result is assigned; a view
     * whose class does not match the field throws ClassCastException at that point.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity as the listener on the notifier that onCreate installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant re-runs onViewChanged after the new content is in place, so
        // a second call rebinds every field to the new layout, re-attaches handlers and calls
        // initStartState again.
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
     * Entry points for opening this screen; each returns a builder whose context is the given
     * Context or the fragment's activity.
     */
    public static PanicButtonSettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new PanicButtonSettingsActivity_ .IntentBuilder_(context);
    }

    public static PanicButtonSettingsActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PanicButtonSettingsActivity_ .IntentBuilder_(fragment);
    }

    public static PanicButtonSettingsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PanicButtonSettingsActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes by id; an id missing from the current layout yields null and leaves
        // that field null.
        mFindPanicBtn = hasViews.internalFindViewById(R.id.find_panic_btn);
        mNotificationSettingBtn = hasViews.internalFindViewById(R.id.notification_setting_btn);
        mHowItWorksBtn = hasViews.internalFindViewById(R.id.how_it_works_btn);
        mUnpairBtn = hasViews.internalFindViewById(R.id.unpair_btn);
        mRenameBtn = hasViews.internalFindViewById(R.id.rename_btn);
        mProductInfoBtn = hasViews.internalFindViewById(R.id.product_info_btn);
        mBackBtn = hasViews.internalFindViewById(R.id.activity_bluetooth_settings_back);
        mConnectionState = hasViews.internalFindViewById(R.id.device_connection_state_txt);
        mWearableIcon = hasViews.internalFindViewById(R.id.wearable_icon);
        mHeaderLL = hasViews.internalFindViewById(R.id.header_bg);
        mPanicButtonRoot = hasViews.internalFindViewById(R.id.panic_button_root);
        mInReachRoot = hasViews.internalFindViewById(R.id.inreach_root);
        mInReachUnPair = hasViews.internalFindViewById(R.id.unpair_inreach);
        mInReachHeaderLL = hasViews.internalFindViewById(R.id.header_bg_inreach);
        mInReachProductInfo = hasViews.internalFindViewById(R.id.product_info_inreach);
        mConnectionStateInReach = hasViews.internalFindViewById(R.id.device_connection_state_txt_inreach);
        mFlicRoot = hasViews.internalFindViewById(R.id.flic_root);
        mFlicUnPair = hasViews.internalFindViewById(R.id.unpair_flic);
        mFlicHeaderLL = hasViews.internalFindViewById(R.id.header_bg_flic);
        mFlicProductInfo = hasViews.internalFindViewById(R.id.product_info_flic);
        mConnectionStateFlic = hasViews.internalFindViewById(R.id.device_connection_state_txt_flic);
        mFindFlicBtn = hasViews.internalFindViewById(R.id.find_flic_btn);
        mFlic2Root = hasViews.internalFindViewById(R.id.flic_2_root);
        mFlic2UnPair = hasViews.internalFindViewById(R.id.unpair_flic_2);
        mFlic2HeaderLL = hasViews.internalFindViewById(R.id.header_bg_flic_2);
        mFlic2ProductInfo = hasViews.internalFindViewById(R.id.product_info_flic_2);
        mConnectionStateFlic2 = hasViews.internalFindViewById(R.id.device_connection_state_txt_flic_2);
        mFindFlicBtn2 = hasViews.internalFindViewById(R.id.find_flic_2_btn);
        // These two views are kept only as locals because they need a click handler but no field.
        final View viewFlic1 = hasViews.internalFindViewById(R.id.how_it_works_flic);
        final View viewFlic2 = hasViews.internalFindViewById(R.id.how_it_works_flic_2);
        // Each handler is attached only when its view exists, so a layout without that button
        // skips it instead of throwing; every click goes straight to the matching parent method.
        if (mFindPanicBtn!= null) {
            mFindPanicBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onFindPanicBtnClick();
                }
            }
                    );
        }
        if (mBackBtn!= null) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onBackClick();
                }
            }
                    );
        }
        if (mNotificationSettingBtn!= null) {
            mNotificationSettingBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onNotificationSettingsClick();
                }
            }
                    );
        }
        if (mHowItWorksBtn!= null) {
            mHowItWorksBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onHowWorksClick();
                }
            }
                    );
        }
        if (mUnpairBtn!= null) {
            mUnpairBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onUnpairClick();
                }
            }
                    );
        }
        if (mRenameBtn!= null) {
            mRenameBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onRenameBtnClick();
                }
            }
                    );
        }
        if (mProductInfoBtn!= null) {
            mProductInfoBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onProductInfoClick();
                }
            }
                    );
        }
        if (mInReachProductInfo!= null) {
            mInReachProductInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onProductInfoInreach();
                }
            }
                    );
        }
        if (mFlicProductInfo!= null) {
            mFlicProductInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onProductInfoFlic();
                }
            }
                    );
        }
        if (mFlic2ProductInfo!= null) {
            mFlic2ProductInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onProductInfoFlic2();
                }
            }
                    );
        }
        if (mFlicUnPair!= null) {
            mFlicUnPair.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onPairUnpairFlic();
                }
            }
                    );
        }
        if (mFlic2UnPair!= null) {
            mFlic2UnPair.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onPairUnpairFlic2();
                }
            }
                    );
        }
        if (mInReachUnPair!= null) {
            mInReachUnPair.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onPairUnpairInReach();
                }
            }
                    );
        }
        if (mFindFlicBtn!= null) {
            mFindFlicBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onFindFlic();
                }
            }
                    );
        }
        if (viewFlic1!= null) {
            viewFlic1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onHowItWorksFlic1();
                }
            }
                    );
        }
        if (viewFlic2!= null) {
            viewFlic2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PanicButtonSettingsActivity_.this.onHowItWorksFlic2();
                }
            }
                    );
        }
        // Called last, after all fields are bound and handlers attached, so the parent's start
        // state can use the bound views.
        initStartState();
    }

    /**
     * Builder that carries the intent for this screen; its two fragment fields decide which
     * component starts it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<PanicButtonSettingsActivity_.IntentBuilder_> {

        /**
         * Only the fragment constructor that was used sets one of these; both stay null when the
         * builder is made from a Context.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PanicButtonSettingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context, and keeps the fragment so that a result
            // goes back to it.
            super(fragment.getActivity(), PanicButtonSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PanicButtonSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in this order: support fragment, then platform fragment, then an
            // Activity context. The result returns to whichever one asked for it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so here requestCode is dropped
                        // and the screen is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned with the context that started the launch.
            return new PostActivityStarter(context);
        }

    }

}
