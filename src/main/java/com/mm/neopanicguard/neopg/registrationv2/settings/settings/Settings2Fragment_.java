/*
 * Supplies the view plumbing the base settings fragment depends on: it inflates
 * fragment_app_settings, looks up views by id into the base class's fields, and routes clicks and
 * switch changes to the base class's handlers. Order matters: onCreate registers this instance
 * with its own OnViewChangedNotifier, onViewCreated fires that notifier, and onViewChanged binds
 * the fields before calling hideUOM and initView. onDestroyView clears the bound references again.
 * Instances are made by FragmentBuilder_, which the base class's newInstance uses.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * HasViews routes lookups through contentView_; OnViewChangedListener is how this instance learns
 * the view now exists.
 */
public final class Settings2Fragment_
    extends Settings2Fragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated layout; null before onCreateView and after onDestroyView, when
     * internalFindViewById returns null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier while init_ runs, so registerOnViewChangedListener
        // attaches this instance to onViewChangedNotifier_; restoring the previous notifier
        // afterwards leaves any outer registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, and Fragment's default returns null
        // unless a layout id was passed to its constructor, so this normally inflates
        // fragment_app_settings; attachToRoot false leaves adding it to the container to the
        // fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_app_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old view tree be collected; the base class's view
        // fields stay null until the next onViewChanged rebinds them.
        contentView_ = null;
        uom_row = null;
        mandown_active_button = null;
        ghost_mode_enabled_on_login = null;
        customizeMandownView = null;
        chatSoundRoot = null;
        ghostModeRoot = null;
        chat_sound_active_button = null;
        mandown = null;
        uomControl = null;
        trackingLevelControl = null;
        trackingLevel = null;
        uomSettings = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier only once the view exists is what triggers onViewChanged; earlier,
        // every lookup would return null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Settings2Fragment_.FragmentBuilder_ builder() {
        return new Settings2Fragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is null when the layout lacks its id; only the listener wiring below checks for
        // that, while initView and loadMandownState use uomControl, trackingLevelControl and the
        // switches directly, so the layout must contain them.
        uom_row = hasViews.internalFindViewById(R.id.uom_row);
        mandown_active_button = ((Switch) hasViews.internalFindViewById(R.id.mandown_active_button));
        ghost_mode_enabled_on_login = ((Switch) hasViews.internalFindViewById(R.id.ghost_mode_default_button));
        customizeMandownView = hasViews.internalFindViewById(R.id.customizeMandownTextView);
        chatSoundRoot = hasViews.internalFindViewById(R.id.chatSoundRoot);
        ghostModeRoot = hasViews.internalFindViewById(R.id.ghostModeRoot);
        chat_sound_active_button = ((Switch)hasViews.internalFindViewById(R.id.chat_sound_active_button));
        mandown = hasViews.internalFindViewById(R.id.mandown_profile_row);
        uomControl = ((SegmentedView) hasViews.internalFindViewById(R.id.uomControl));
        trackingLevelControl = ((SegmentedView) hasViews.internalFindViewById(R.id.trackingLevelControl));
        trackingLevel = ((TextView) hasViews.internalFindViewById(R.id.tracking_level));
        uomSettings = ((TextView) hasViews.internalFindViewById(R.id.uom_text_view));
        // Views that only need a click listener stay in locals, so onDestroyView has nothing to
        // clear for them.
        View view_back_button = hasViews.internalFindViewById(com.mm.safer.R.id.buttonBack);
        View view_tracking_row = hasViews.internalFindViewById(R.id.tracking_row);
        View view_info_alert_profile = hasViews.internalFindViewById(R.id.info_alert_profile);
        View view_info_man_down = hasViews.internalFindViewById(R.id.info_man_down);
        View view_info_tracking_level = hasViews.internalFindViewById(R.id.info_tracking_level);
        View view_info_soft_alert = hasViews.internalFindViewById(R.id.info_soft_alert);
        View view_info_panic_button = hasViews.internalFindViewById(R.id.info_panic_button);
        View view_info_distance_units = hasViews.internalFindViewById(R.id.info_distance_units);
        View view_info_phone_number = hasViews.internalFindViewById(R.id.info_phone_number);
        View view_info_reset_tutorial = hasViews.internalFindViewById(R.id.info_reset_tutorial);
        // Each listener is attached only when its view was found, so a layout without that id just
        // loses the action.
        if (customizeMandownView!= null) {
            customizeMandownView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.goToMandown();
                }

            });
        }
        if (view_back_button!= null) {
            view_back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onBack();
                }

            });
        }
        if (view_tracking_row!= null) {
            view_tracking_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.showDialogTrackingLevel();
                }

            });
        }
        if (uomSettings!= null) {
            uomSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.showDialogUOM();
                }

            });
        }
        // Every info icon shares onInfo, which chooses the message from the clicked view's id.
        if (view_info_alert_profile!= null) {
            view_info_alert_profile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_man_down!= null) {
            view_info_man_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_tracking_level!= null) {
            view_info_tracking_level.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_soft_alert!= null) {
            view_info_soft_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_panic_button!= null) {
            view_info_panic_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_distance_units!= null) {
            view_info_distance_units.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_phone_number!= null) {
            view_info_phone_number.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        if (view_info_reset_tutorial!= null) {
            view_info_reset_tutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Settings2Fragment_.this.onInfo(view);
                }

            });
        }
        // These switch listeners are attached before onResume calls loadSettings, so when a
        // setChecked there changes a switch, its handler runs and writes the same value back to
        // Storage; for man down this causes one extra loadMandownState pass.
        if (mandown_active_button!= null) {
            mandown_active_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Settings2Fragment_.this.onMandownActiveButton(isChecked, compoundButton);
                }

            });
        }
        if (ghost_mode_enabled_on_login!= null) {
            ghost_mode_enabled_on_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Settings2Fragment_.this.onGhostModeButton(isChecked, compoundButton);
                }

            });
        }
        if (chat_sound_active_button!= null) {
            chat_sound_active_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Settings2Fragment_.this.onChatSoundActiveButton(isChecked, compoundButton);
                }

            });
        }
        // Both calls use the fields bound above, so they must stay after the lookups; uom_row is
        // hidden before initView configures the controls.
        hideUOM();
        initView();
    }

    /**
     * Returned by builder(); args is the Bundle collected by FragmentBuilder and becomes the new
     * fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<Settings2Fragment_.FragmentBuilder_, Settings2Fragment>
    {


        @Override
        public Settings2Fragment build() {
            // Builds the subclass so the view binding in this class runs, although the declared
            // return type is the base class.
            Settings2Fragment_ fragment_ = new Settings2Fragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
