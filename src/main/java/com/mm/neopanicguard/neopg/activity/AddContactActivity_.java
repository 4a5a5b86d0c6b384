/*
 * Wires up the add-contact screen through AndroidAnnotations. During onCreate it fills in
 * singleton helpers, the server API object and the intent extras before the parent's onCreate
 * runs. Setting the layout then fires a view-changed callback, which binds the layout's views into
 * the parent's fields, attaches click handlers and runs the parent's setup methods in a fixed
 * order. Several parent methods are overridden only to hand their work to the main thread or to a
 * background executor. A nested builder creates the launching Intent with typed extras and starts
 * the screen from a context, a platform fragment or an androidx fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can ask it for views by id, and OnViewChangedListener so it
 * receives the callback once a layout has been set.
 */
public final class AddContactActivity_
    extends AddContactActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder, which writes them, and injectExtras_, which reads them;
     * renaming one changes both sides of the contract.
     */
    public final static String CONTACT_ID_EXTRA = "id";
    public final static String UPDATE_ACTION_EXTRA = "update";
    public final static String GROUP_NAME_ID1_EXTRA = "groupNameId";
    public final static String GROUP_RESPONSE_XML_EXTRA = "OneGroupResponse";
    public final static String MESSAGE_STRING_EXTRA = "message";
    /**
     * Per-instance notifier that collects the listeners registered in init_ and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in only while init_ and the parent's onCreate run,
        // so any listener registered in that window attaches here; the previous notifier is then
        // restored. Because injection comes before super.onCreate, the parent already sees
        // mGpsUtils, mRemoteConfig, apiAction and the extras there.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so the bound view fields are still null
        // during the parent's onCreate.
        setContentView(R.layout.activity_add_contact);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller's target type does not match the real view class, the
        // ClassCastException surfaces at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Runs while this instance's notifier is active (see onCreate), so the registration lands
        // on onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so views are rebound whichever form is used, and again on any
        // later call.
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
     * Entry points that return a builder targeting this class rather than the parent, so the
     * injection and binding above take place.
     */
    public static AddContactActivity_.IntentBuilder_ intent(Context context) {
        return new AddContactActivity_.IntentBuilder_(context);
    }

    public static AddContactActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AddContactActivity_.IntentBuilder_(fragment);
    }

    public static AddContactActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AddContactActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id; each click handler below is attached
        // only if its view was found.
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        firsNameTextView = hasViews.internalFindViewById(R.id.first_name_text_view);
        lastNameTextView = hasViews.internalFindViewById(R.id.last_name_text_view);
        phoneEditText = hasViews.internalFindViewById(R.id.phone_edit_text);
        emailEditText = hasViews.internalFindViewById(R.id.email_edit_text);
        emailSpiner = hasViews.internalFindViewById(R.id.email_spiner);
        phoneSpiner = hasViews.internalFindViewById(R.id.phone_spiner);
        contactAvatar = hasViews.internalFindViewById(R.id.emergency_contacts);
        fromAddressBook = hasViews.internalFindViewById(R.id.from_address_book_button);
        eraseButton = hasViews.internalFindViewById(R.id.reset_button);
        countryCodes = hasViews.internalFindViewById(R.id.country_codes_edittext);
        addGroupsEditText = hasViews.internalFindViewById(R.id.groups_edit_text);
        // The save button is kept only in a local variable, because it is needed just to attach
        // its click handler.
        View saveButton = hasViews.internalFindViewById(R.id.save_button);
        if (fromAddressBook!= null) {
            fromAddressBook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.getFromAddressBook();
                }

            }
            );
        }
        if (eraseButton!= null) {
            eraseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.eraseActivity();
                }

            }
            );
        }
        if (countryCodes!= null) {
            countryCodes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.setUpCountryCodes();
                }

            }
            );
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.saveContact();
                }

            }
            );
        }
        if (addGroupsEditText!= null) {
            addGroupsEditText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.showGroupsDialog();
                }

            }
            );
        }
        if (contactAvatar!= null) {
            contactAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddContactActivity_.this.replaceAvatar();
                }

            }
            );
        }
        // The parent's setup runs only after every field is bound and every listener is attached,
        // in this fixed order.
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        showOrHideCountryCodeSpinner();
        ifUpdateInitViews();
        initViews();
    }

    private void injectExtras_() {
        // With no extras at all, every field keeps its default. A key that is absent leaves the
        // field's current value, which matters when setIntent re-injects. The group extra must
        // deserialize to a OneGroupResponse, or the cast throws.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CONTACT_ID_EXTRA)) {
                contactID = extras_.getString(CONTACT_ID_EXTRA);
            }
            if (extras_.containsKey(UPDATE_ACTION_EXTRA)) {
                updateAction = extras_.getBoolean(UPDATE_ACTION_EXTRA);
            }
            if (extras_.containsKey(GROUP_NAME_ID1_EXTRA)) {
                groupNameId1 = extras_.getInt(GROUP_NAME_ID1_EXTRA);
            }
            if (extras_.containsKey(GROUP_RESPONSE_XML_EXTRA)) {
                groupResponseXML = ((OneGroupResponse) extras_.getSerializable(GROUP_RESPONSE_XML_EXTRA));
            }
            if (extras_.containsKey(MESSAGE_STRING_EXTRA)) {
                messageString = extras_.getString(MESSAGE_STRING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the replacement intent; keys it lacks keep the values taken from
        // the earlier intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the parent's implementation to the main thread with an empty id and no delay, so
        // it may run after this method has returned. The same pattern applies to the wrappers that
        // follow.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.showErrorDialog(message);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.showErrorDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    void checkResult(final DefaultJsonResponse response) {
        // The response is captured as a final local so the posted task can pass it to the parent's
        // checkResult on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddContactActivity_.super.checkResult(response);
            }

        }
        , 0);
    }

    @Override
    void saveUpdateContact(final EmergencyContactsSendJson userXml) {
        // Runs the parent's save on the BackgroundExecutor with an empty id and serial and no
        // delay. Any Throwable is forwarded to the default uncaught-exception handler instead of
        // being dropped by the executor; on Android that handler normally ends the process.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AddContactActivity_.super.saveUpdateContact(userXml);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder over ActivityIntentBuilder; each setter returns the builder so calls can be chained
     * before start or startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddContactActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching fragment constructor; both stay null when
         * the builder is made from a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddContactActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddContactActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AddContactActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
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
            // Returned so the caller can chain follow-up work on the context, such as a
            // transition.
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(ctx).contactID("7").updateAction(true) yields extras id="7" and
         * update=true, which injectExtras_ later reads into contactID and updateAction.
         */
        public AddContactActivity_.IntentBuilder_ contactID(String contactID) {
            return ((AddContactActivity_.IntentBuilder_) super.extra(CONTACT_ID_EXTRA, contactID));
        }

        public AddContactActivity_.IntentBuilder_ updateAction(boolean updateAction) {
            return ((AddContactActivity_.IntentBuilder_) super.extra(UPDATE_ACTION_EXTRA, updateAction));
        }

        public AddContactActivity_.IntentBuilder_ groupNameId1(int groupNameId) {
            return ((AddContactActivity_.IntentBuilder_) super.extra(GROUP_NAME_ID1_EXTRA, groupNameId));
        }

        public AddContactActivity_.IntentBuilder_ groupResponseXML(OneGroupResponse groupResponseXML) {
            // Stored as a Serializable extra, matching the getSerializable call in injectExtras_.
            return ((AddContactActivity_.IntentBuilder_) super.extra(GROUP_RESPONSE_XML_EXTRA, groupResponseXML));
        }

        public AddContactActivity_.IntentBuilder_ messageString(String messageString) {
            return ((AddContactActivity_.IntentBuilder_) super.extra(MESSAGE_STRING_EXTRA, messageString));
        }

    }

}
