/*
 * Subclass of SettingsFragment that supplies its view. It inflates fragment_settings when the
 * parent returns none, looks up every view field once the view exists, wires clicks to the
 * parent's handlers, and then runs the first load. During onCreate it installs its own
 * OnViewChangedNotifier so init_ registers this fragment as a listener; onViewCreated then
 * notifies that notifier, which calls onViewChanged. internalFindViewById searches the kept
 * content view, and onDestroyView drops it together with every bound view field. Instances are
 * made through builder(), which also carries the arguments bundle.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is installed during onCreate are
     * called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; it is null before that call and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier globally and returns the previous one,
        // which is put back after super.onCreate so other components register on their own
        // notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while this notifier is installed so that its registration lands on it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after onDestroyView, every lookup yields null; the unchecked cast
        // returns whatever view type the caller expects.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is asked first; the settings layout is inflated, without attaching it to the
        // container, only when the parent returns null, since the fragment manager adds the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the root and every bound view lets the destroyed hierarchy be collected while
        // the fragment instance lives on; onViewChanged reassigns them when a new view is created.
        contentView_ = null;
        your_phone_row_textview = null;
        panic_button_settings = null;
        soft_alert_check_box = null;
        test_alert_button = null;
        uom_row = null;
        mandown_active_button = null;
        facebook = null;
        twitter = null;
        softalert = null;
        mandown = null;
        tutorial_reset = null;
        profileTextView = null;
        trackingLevel = null;
        uomSettings = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is installed, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and triggers onViewChanged, by which point
        // getView() already returns the root.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by layout id; an id absent from the layout leaves the field
        // null, and the null checks below then skip wiring it.
        your_phone_row_textview = ((TextView)hasViews.internalFindViewById(R.id.your_phone_row_textview));
        panic_button_settings = hasViews.internalFindViewById(R.id.panic_button_settings);
        soft_alert_check_box = ((CheckBox)hasViews.internalFindViewById(R.id.soft_alert_check_box));
        test_alert_button = ((Button)hasViews.internalFindViewById(R.id.test_alert_button));
        uom_row = hasViews.internalFindViewById(R.id.uom_row);
        mandown_active_button = ((ToggleButton)hasViews.internalFindViewById(R.id.mandown_active_button));
        facebook = hasViews.internalFindViewById(R.id.facebook_profile_row);
        twitter = hasViews.internalFindViewById(R.id.twitter_profile_row);
        softalert = hasViews.internalFindViewById(R.id.soft_alert_row);
        mandown = hasViews.internalFindViewById(R.id.mandown_profile_row);
        tutorial_reset = hasViews.internalFindViewById(R.id.reset_tutorial_root);
        profileTextView = ((TextView)hasViews.internalFindViewById(R.id.profile_text_view));
        trackingLevel = ((TextView)hasViews.internalFindViewById(R.id.tracking_level));
        uomSettings = ((TextView)hasViews.internalFindViewById(R.id.uom_text_view));
        // Views needed only for click wiring are held in locals instead of fields.
        View alarmProfileRow = hasViews.internalFindViewById(R.id.alarm_profile_row);
        View phoneRowEdit = hasViews.internalFindViewById(R.id.your_phone_row_edit);
        View mandownProfileEdit = hasViews.internalFindViewById(R.id.mandown_profile_edit);
        View resetTutorialView = hasViews.internalFindViewById(R.id.reset_tutorial);
        View trackingRow = hasViews.internalFindViewById(R.id.tracking_row);
        View infoAlertProfile = hasViews.internalFindViewById(R.id.info_alert_profile);
        View infoManDown = hasViews.internalFindViewById(R.id.info_man_down);
        View infoTrackingLevel = hasViews.internalFindViewById(R.id.info_tracking_level);
        View infoSoftAlert = hasViews.internalFindViewById(R.id.info_soft_alert);
        View infoPanicButton = hasViews.internalFindViewById(R.id.info_panic_button);
        View infoDistanceUnits = hasViews.internalFindViewById(R.id.info_distance_units);
        View infoPhoneNumber = hasViews.internalFindViewById(R.id.info_phone_number);
        View infoResetTutorial = hasViews.internalFindViewById(R.id.info_reset_tutorial);
        if (alarmProfileRow!= null) {
            alarmProfileRow .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToAlarmProfilesList();
                }
            });
        }
        if (phoneRowEdit != null) {
            phoneRowEdit .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToPhoneConfirm();
                }
            });
        }
        // The man-down row and its edit button both open the man-down settings screen.
        if (mandown!= null) {
            mandown .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToMandown();
                }
            });
        }
        if (mandownProfileEdit != null) {
            mandownProfileEdit .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.goToMandown();
                }
            });
        }
        if (test_alert_button!= null) {
            test_alert_button .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.startTestAlert();
                }
            });
        }
        if (resetTutorialView!= null) {
            resetTutorialView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.resetTutorial();
                }
            });
        }
        if (soft_alert_check_box!= null) {
            soft_alert_check_box .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.updSoftAlertStatus();
                }
            });
        }
        if (mandown_active_button!= null) {
            mandown_active_button .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onMandownActiveButton();
                }
            });
        }
        if (trackingRow != null) {
            trackingRow .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showDialogTrackingLevel();
                }
            });
        }
        // The units dialog opens from a tap on the units label itself.
        if (uomSettings!= null) {
            uomSettings .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showDialogUOM();
                }
            });
        }
        // Each info icon passes the tapped view to onInfo, which chooses the help text by that
        // view's id.
        if (infoAlertProfile != null) {
            infoAlertProfile .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoManDown != null) {
            infoManDown .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoTrackingLevel != null) {
            infoTrackingLevel .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoSoftAlert != null) {
            infoSoftAlert .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoPanicButton != null) {
            infoPanicButton .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoDistanceUnits != null) {
            infoDistanceUnits .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoPhoneNumber != null) {
            infoPhoneNumber .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        if (infoResetTutorial != null) {
            infoResetTutorial .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onInfo(view);
                }
            });
        }
        // The first load runs only after every field is assigned; loadSoftAlertStatus also syncs
        // the man-down toggle and its service.
        loadPhone();
        loadSoftAlertStatus();
        updateResetTutorialVisibility();
        hideSocialIfNeeded();
        hideSoftAlertIfNeeded();
        hideManDownIfNeeded();
        hideTestAlertIfNeeded();
        // The units row is hidden every time the view is bound.
        hideUOM();
        // initView comes last because it uses getView() and the panic button settings field.
        initView();
    }

    /**
     * Builder whose args bundle comes from FragmentBuilder; build attaches it to a new
     * SettingsFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
