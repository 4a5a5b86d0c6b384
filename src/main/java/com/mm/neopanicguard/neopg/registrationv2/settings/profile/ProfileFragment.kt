/*
 * Shows and edits the signed-in user's profile. On view creation it sets up the country picker,
 * shows either the email or the phone section depending on how the user logged in, and starts a
 * background load of the profile. When the load finishes, setSpinners runs on the UI thread: it
 * builds the extra-field views from registration settings, registering each in `fields`, and fills
 * the bio spinners, vehicle and contact fields from `profile`. Spinner callbacks write choices
 * back into `profile`. saveProfile then packs `profile`, every registered extra field and the
 * contact detail into a multipart map, uploads any picked avatar first, and sends the update.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.profile

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfileDialog
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.mm.neopanicguard.neopg.objects.registration.UserProfileResponse
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.HelpDialog
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioAboutYouFragment
import com.mm.neopanicguard.neopg.registrationv2.views.BioItemView
import com.mm.neopanicguard.neopg.util.EmailValidation
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import com.mm.neopanicguard.neopg.util.SA
import com.mm.neopanicguard.neopg.util.Utils

import java.io.File
import java.net.URI

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

import org.springframework.core.io.FileSystemResource
import org.springframework.util.LinkedMultiValueMap

/**
 * Views are looked up by id on every use rather than cached, so each helper requires the view to
 * exist when it runs.
 */
class ProfileFragment : BaseRegistrationFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Maps each additional field's name to the view that edits it; saveProfile turns each key into
     * "additional_fields[key]". A second field with the same name replaces the first, so only the
     * last view is submitted.
     */
    var fields: HashMap<String, View> = HashMap<String, View>()

    var avatarUrl: Uri? = null
        set(value) {
            // Loads with both disk and memory caching off, so a new image at an earlier URI is
            // reloaded rather than served from cache. requireView means this setter may only run
            // while the view exists.
            Glide.with(requireActivity())
                .load(value)
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache( true )
                .into(requireView().findViewById<ImageView>(R.id.avatarImageView))
            // Stored only after the load is started; updateAvatar reads it during save to decide
            // whether to upload.
            field = value
        }

    /**
     * Null until loadProfile's request returns, and assigned on the coroutine's thread;
     * saveProfile skips all profile-based parameters while it is null.
     */
    var profile: UserProfileResponse? = null

    /**
     * True means the user signed in by phone, so the page edits and saves the email; false means
     * it edits and saves country code and phone number.
     */
    var loggedInWithPhone = false

    /**
     * Lazy, so requireContext is first called on use, after the fragment is attached, and the root
     * URL is set once per fragment.
     */
    val serverApiAction: ServerApiAction by lazy {
        val action = ServerApiAction_(requireContext())
        action.setRootUrl(RootUrlUtils(requireContext()).rootUrl)
        action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; every findViewById in this class relies on ids from this
        // layout.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SA.screen(SA.Screen.profile)

        requireView().findViewById<CountryCodePicker>(R.id.countryCode).showNameCode(false)

        // countryCodes is a comma-separated list of name codes; the first entry becomes the
        // default. For "gb,ie" the picker starts on "gb". An empty list leaves the picker's own
        // default.
        val countryCodes = RegistrationManager_.getInstance_(context).countryCodes
        requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCustomMasterCountries(countryCodes)
        if (countryCodes.isNotEmpty()){
            requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCountryForNameCode(countryCodes.split(",")[0])
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Finishes the whole hosting activity, not just this fragment.
            requireActivity().finish()
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            saveProfile()
        }

        requireView().findViewById<ImageView>(R.id.avatarImageView).setOnClickListener {
            // Shown with an empty tag.
            val newFragment = UploadProfileDialog()

            newFragment.show(requireActivity().supportFragmentManager, "")
        }

        // Shows the current avatar before any new image is picked.
        Utils.loadAvatarInto(requireView().findViewById(R.id.avatarImageView))

        loggedInWithPhone = RegistrationManager_.getInstance_(requireContext()).isLoggedInWithPhone

        // Deliberately inverted: a phone login hides the phone section and shows the email one,
        // and the reverse.
        requireView().findViewById<LinearLayout>(R.id.phone_root).visibility = if (loggedInWithPhone) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.email_root).visibility = if (loggedInWithPhone) View.VISIBLE else View.GONE

        // The profile arrives asynchronously, so profile-dependent views are built later by
        // setSpinners, not here.
        loadProfile()
        setHelpView()
    }

    // Always a fixed size; the argument is ignored
    private fun spToPx(sp: Int): Float {
        return 16f
    }

    /**
     * Converts dp using the screen density, e.g. 16 dp at density 2.0 gives 32 px; callers
     * truncate to Int.
     */
    private fun dpToPx(dp: Int): Float {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            requireActivity().resources.displayMetrics
        )
        return px
    }

    /**
     * Appends a label to the root layout; a large header uses the semibold font and a 20 dp top
     * margin instead of 16 dp.
     */
    fun addHeader(title: String, isLarge: Boolean) {
        val text = TextView(requireActivity())
        text.typeface = Typeface.createFromAsset(requireActivity().assets, if (isLarge) "font/nunito_semibold.ttf" else "font/nunito_regular.ttf")
        // TextView.textSize is read in sp, so with spToPx fixed at 16 every label here is 16 sp.
        text.textSize = spToPx(16).toFloat()
        // addView must come before the layoutParams casts below: a new TextView has no
        // LinearLayout params until the layout adds it.
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(text)

        (text.layoutParams as LinearLayout.LayoutParams).topMargin = dpToPx(if (isLarge) 20 else 16).toInt()
        (text.layoutParams as LinearLayout.LayoutParams).bottomMargin = dpToPx(8).toInt()

        text.text = title
    }

    /**
     * Adds a label and a 200 dp multi-line box with text anchored to the top. A null field name
     * throws at the `!!` below.
     */
    fun addTextArea(field: RegistrationSettingsResponse.AdditionalField) {
        val text = TextView(requireActivity())
        text.typeface = Typeface.createFromAsset(requireActivity().assets, "font/nunito_regular.ttf")
        text.textSize = spToPx(16).toFloat()
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(text)

        (text.layoutParams as LinearLayout.LayoutParams).topMargin = dpToPx(16).toInt()
        (text.layoutParams as LinearLayout.LayoutParams).bottomMargin = dpToPx(8).toInt()

        text.text = field.name

        val etView = EditText(requireActivity())
        etView.typeface = Typeface.createFromAsset(requireActivity().assets, "font/nunito_semibold.ttf")
        etView.textSize = spToPx(20).toFloat()
        etView.setPadding(dpToPx(12).toInt(), dpToPx(12).toInt(), dpToPx(12).toInt(), dpToPx(12).toInt())
        etView.setTextColor(resources.getColor(R.color.black))
        etView.gravity = Gravity.TOP
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(etView)

        (etView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.TOP
        (etView.layoutParams as LinearLayout.LayoutParams).height = dpToPx(200).toInt()

        etView.background = resources.getDrawable(R.drawable.main_registration_edit_background)

        // Registered under the same name the server uses, so saveProfile sends this box's text
        // even when it is empty.
        fields[field.name!!] = etView

        // Prefilled only when the profile has loaded and its additional-field map holds this name.
        profile?.let {
            it.additionalFields?.let {
                it.get(field.name!!)?.let {
                    etView.setText(it)
                }
            }
        }
    }

    /**
     * Adds a label and a 69 dp BioItemView whose spinner offers field.values. If values is null no
     * adapter is set, and the view is still registered.
     */
    fun addDropdown(field: RegistrationSettingsResponse.AdditionalField) {
        val text = TextView(requireActivity())
        text.typeface = Typeface.createFromAsset(requireActivity().assets, "font/nunito_regular.ttf")
        text.textSize = spToPx(16).toFloat()
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(text)

        (text.layoutParams as LinearLayout.LayoutParams).topMargin = dpToPx(16).toInt()
        (text.layoutParams as LinearLayout.LayoutParams).bottomMargin = dpToPx(8).toInt()

        text.text = field.name

        val bioView = BioItemView(requireContext())
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(bioView)
        (bioView.layoutParams as LinearLayout.LayoutParams).height = dpToPx(69).toInt()

        bioView.background = resources.getDrawable(R.drawable.main_registration_edit_background)

        fields[field.name!!] = bioView

        // The saved answer for this name, if any, becomes the preselected item through setSpinner.
        field.values?.let { values ->
            setSpinner(bioView, profile?.additionalFields?.get(field.name!!), values, object : BioAboutYouFragment.SpinnerBlock {
                override fun setText(itemFromSpinner: String, position: Int) {
                    // The picked item goes to the view's setValue; saveProfile later reads
                    // getValue from the same registered view.
                    bioView.setValue(itemFromSpinner!!)
                }

            })
        }
    }

    fun addText(field: RegistrationSettingsResponse.AdditionalField) {
        val text = TextView(requireActivity())
        text.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        text.typeface = Typeface.createFromAsset(requireActivity().assets, "font/nunito_regular.ttf")
        text.textSize = spToPx(16).toFloat()
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(text)

        (text.layoutParams as LinearLayout.LayoutParams).topMargin = dpToPx(16).toInt()
        (text.layoutParams as LinearLayout.LayoutParams).bottomMargin = dpToPx(8).toInt()

        text.text = field.name

        val etView = EditText(requireActivity())
        etView.typeface = Typeface.createFromAsset(requireActivity().assets, "font/nunito_semibold.ttf")
        etView.textSize = spToPx(20).toFloat()
        etView.setPadding(dpToPx(10).toInt(), 0, dpToPx(10).toInt(), 0)
        etView.setLines(0)
        etView.setSingleLine()
        requireView().findViewById<LinearLayout>(R.id.rootLinearLayout).addView(etView)

        (etView.layoutParams as LinearLayout.LayoutParams).height = dpToPx(69).toInt()

        etView.background = resources.getDrawable(R.drawable.main_registration_edit_background)

        fields[field.name!!] = etView

        profile?.additionalFields?.get(field.name!!)?.let {
            etView.setText(it)
        }
    }

    /**
     * Shows progress, then runs the blocking request on a GlobalScope coroutine, which is not tied
     * to the fragment's lifecycle.
     */
    private fun loadProfile() {
        registrationHelper.showProgress()
        GlobalScope.launch {
            try {
                profile = serverApiAction.userProfile()

                registrationHelper.hideProgress()

                // A null profile gives `null == false`, which is false, so it takes the else
                // branch: setSpinners still builds the extra fields and spinners with no saved
                // answers.
                if (profile?.isSuccess == false) {
                    registrationHelper.presentAlert(profile!!.flatError())
                } else {
                    activity?.runOnUiThread {
                        // The fragment may be detached or its view destroyed while the request
                        // ran, and requireView would then throw.
                        if (isAdded && view != null) setSpinners()
                    }
                }

            } catch (e: Exception) {
                // Any failure of the request, including exceptions from the server call, becomes
                // an alert, and setSpinners is not run.
                registrationHelper.presentAlert(e.localizedMessage)
            }

            // Runs whether the load succeeded or failed, so the progress indicator is always
            // dismissed.
            activity?.runOnUiThread {
                registrationHelper.hideProgress()
            }
        }
    }

    private fun saveProfile() {
        // Copies the vehicle and medical text into `profile` on the main thread before the
        // coroutine reads it.
        profile?.let { response ->

            response.vehicleModel = requireView().findViewById<EditText>(R.id.editVehicleModel).text.toString()
            response.vehicleMake = requireView().findViewById<EditText>(R.id.editVehicleMake).text.toString()
            response.vehicleColour = requireView().findViewById<EditText>(R.id.editVehicleColor).text.toString()
            response.vehicleRegistrationPlate = requireView().findViewById<EditText>(R.id.editRegistrationPlate).text.toString()
            response.medicalInformation = requireView().findViewById<AppCompatEditText>(R.id.etMedicalInfo).text.toString()
        }

        val parameters = LinkedMultiValueMap<String, Any>()

        // Only the email is validated; an invalid one returns before progress is shown. Phone
        // entries are sent unchecked.
        if (loggedInWithPhone) {
            if (!EmailValidation.isValidEmail(requireView().findViewById<EditText>(R.id.editEmail).text.toString())) {
                registrationHelper.presentAlert(getString(R.string.error_invalid_email))
                return
            }

            parameters.add("email", requireView().findViewById<EditText>(R.id.editEmail).text.toString())
        } else {
            // The picker gives the country code as digits, e.g. "44", stored separately from the
            // number.
            parameters.add("mobile_country_code", requireView().findViewById<CountryCodePicker>(R.id.countryCode).selectedCountryCode)
            parameters.add("mobile_number", requireView().findViewById<EditText>(R.id.editPhone).text.toString())
        }

        registrationHelper.showProgress()
        GlobalScope.launch {
            try {

                // Null profile values are left out rather than sent empty. Gender is kept as a
                // list index, so index 1 is sent as "1".
                profile?.let { profile ->
                    profile.gender?.let { parameters.add("gender", it.toString()) }
                    profile.hairColor?.let { parameters.add("hair_colour", it) }
                    profile.eyeColor?.let { parameters.add("eye_colour", it) }
                    profile.build?.let { parameters.add("build", it) }
                    profile.height?.let { parameters.add("height", it) }
                    profile.vehicleModel?.let{ parameters.add("vehicle_model", it) }
                    profile.vehicleMake?.let{ parameters.add("vehicle_make", it) }
                    profile.vehicleColour?.let{ parameters.add("vehicle_colour", it) }
                    profile.vehicleRegistrationPlate?.let{ parameters.add("vehicle_registration", it) }
                    profile.medicalInformation?.let{ parameters.add("medical_info", it) }
                }

                // Every EditText is sent even when blank; a BioItemView is sent only when it holds
                // a value. A field named "Notes" is sent as "additional_fields[Notes]".
                fields.forEach { (key: String, value: View) ->
                    if (value is EditText) {
                        parameters.add("additional_fields[" + key + "]", value.text.toString())
                    }
                    if (value is BioItemView) {
                        value.getValue()?.let{
                            parameters.add("additional_fields[" + key + "]", it)
                        }
                    }
                }

                // Runs synchronously before the update, inside the same try; if it throws, the
                // profile update is not sent and the error is shown as an alert.
                updateAvatar()

                val response = serverApiAction.updateUserProfile(parameters)
                registrationHelper.hideProgress()
                // A null response counts as success, so the new contact detail is stored and the
                // activity closes.
                if (response == null || response.isSuccess) {
                    // Saves the edited login email, or the country code and phone, to local
                    // Storage so it matches what was sent.
                    Storage.getInstance(requireActivity()). apply {
                        if (loggedInWithPhone) {
                            setLogin(requireView().findViewById<EditText>(R.id.editEmail).text.toString())
                        } else {
                            setCountryCode(requireView().findViewById<CountryCodePicker>(R.id.countryCode).selectedCountryCode)
                            setPhone(requireView().findViewById<EditText>(R.id.editPhone).text.toString())
                        }
                    }

                    requireActivity().finish()
                } else {
                    registrationHelper.presentAlert(response.flatError())
                }
            } catch (e: Exception) {
                registrationHelper.presentAlert(e.localizedMessage)
            }

            // Dismisses progress on the UI thread on every path.
            activity?.runOnUiThread {
                registrationHelper.hideProgress()
            }
        }
    }

    /**
     * Blocking upload, called from saveProfile's coroutine. avatarUrl must be a file: URI:
     * File(URI) throws IllegalArgumentException for any other scheme, and saveProfile's catch
     * reports it.
     */
    fun updateAvatar() {
        if (avatarUrl != null) {
            val file = File(URI.create(avatarUrl.toString()))

            val parameters = LinkedMultiValueMap<String, Any>()

            parameters.add("file", FileSystemResource(file))

            val response = serverApiAction.uploadNewAvatar(parameters)

            if (response.isSuccess) {

                if (response.url.startsWith("/")) {
                    response.url = "http:" + response.url
                }

                // Writes the new URL into the session's login data and assigns the object back to
                // the session.
                val loginResponse = Session.getInstance().loginResponse
                loginResponse.loginData.avatar = response.url
                Session.getInstance().loginResponse = loginResponse
            }

        }
    }

    /**
     * Must run on the UI thread after loadProfile has set `profile`. Each call appends a fresh set
     * of views: one large header per settings group, then its fields in order. Types other than
     * text, dropdown and textarea add nothing.
     */
    internal fun setSpinners() {
        RegistrationManager_.getInstance_(requireContext()).settingsData.data?.let { data ->
            data.additionalFields?.entries?.forEach { entry ->
                addHeader(entry.key, true)

                // Sorted numerically, so orders "10", "2", "1" give 1, 2, 10; a null order sorts
                // first, and a non-numeric one throws NumberFormatException.
                entry.value.sortedBy { it.orderNumber?.toInt() }.forEach { field ->
                    when (field.type) {
                        "text" -> addText(field)
                        "dropdown" -> addDropdown(field)
                        "textarea" -> addTextArea(field)
                    }
                }
            }
        }

        // Gender is held as an index into settings.gender: a saved gender of 2 preselects
        // settings.gender[2], and the callback stores the picked position. The other spinners
        // store the picked text itself.
        Session.getInstance().getRegistrationSettings()?.let { settings ->

            setSpinner(requireView().findViewById(R.id.viewGender),
                profile?.gender?.let { settings.gender[it] }, settings.gender,
                object : BioAboutYouFragment.SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        profile?.gender = position
                    }
                })

            setSpinner(
                requireView().findViewById(R.id.viewHairColor),
                profile?.hairColor,
                settings.hairColor,
                object : BioAboutYouFragment.SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        profile?.hairColor = itemFromSpinner
                    }
                })

            setSpinner(
                requireView().findViewById(R.id.viewEyeColor),
                profile?.eyeColor,
                settings.eyeColor,
                object : BioAboutYouFragment.SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        profile?.eyeColor = itemFromSpinner
                    }
                })

            setSpinner(
                requireView().findViewById(R.id.viewBuild),
                profile?.build,
                settings.build,
                object : BioAboutYouFragment.SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        profile?.build = itemFromSpinner
                    }
                })

            setSpinner(
                requireView().findViewById(R.id.viewHeight),
                profile?.height,
                settings.height,
                object : BioAboutYouFragment.SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        profile?.height = itemFromSpinner
                    }
                })

        }

        // Fills the fixed fields from the loaded profile; with no profile they stay as the layout
        // defines them.
        profile?.let { profile ->
            requireView().findViewById<EditText>(R.id.editVehicleModel).setText(profile.vehicleModel)
            requireView().findViewById<EditText>(R.id.editVehicleMake).setText(profile.vehicleMake)
            requireView().findViewById<EditText>(R.id.editVehicleColor).setText(profile.vehicleColour)
            requireView().findViewById<EditText>(R.id.editRegistrationPlate).setText(profile.vehicleRegistrationPlate)
            requireView().findViewById<AppCompatEditText>(R.id.etMedicalInfo).setText(profile.medicalInformation)

            if (!loggedInWithPhone) {
                profile.phoneCode?.let { phoneCode ->
                    if (phoneCode.isNotEmpty()) {
                        // Code 44 is set by the name code "gb"; any other code is set by number
                        // after dropping a "+", so "+353" selects 353.
                        if (phoneCode.toInt() == 44) {
                            requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCountryForNameCode("gb")
                        } else {
                            requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCountryForPhoneCode(phoneCode.replace("+", "").toInt())
                        }
                    }

                    profile.phoneNumber?.let {
                        // Removes the code prefix from the stored number: code "44" and number
                        // "441234" show "1234". A number without that prefix is shown unchanged.
                        requireView().findViewById<EditText>(R.id.editPhone).setText(it.removePrefix(phoneCode))
                    }
                }
            } else {
                // Only the email is shown for phone logins, with the email keyboard type.
                requireView().findViewById<EditText>(R.id.editEmail).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<EditText>(R.id.editEmail).setText(profile.email)
            }

        }
    }

    /**
     * Fills a BioItemView's spinner with items, shows spText in its title and preselects it when
     * it is in the list.
     */
    private fun setSpinner(bioItemView: BioItemView, spText: String?, items: List<String>, viewStateBlock: BioAboutYouFragment.SpinnerBlock) {
        val spinner = bioItemView.findViewById<AppCompatSpinner>(R.id.spinner)
        val textView = bioItemView.findViewById<TextView>(R.id.textViewTitle)

        spinner.adapter = ArrayAdapter<String>(spinner.context, android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // The selection listener is attached with a delay of 500 ms
        spinner.postDelayed({
            // The preselection below is made before this listener exists, so it does not call
            // viewStateBlock; user picks made after the delay do.
            spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Keeps the visible title in step with the pick before the caller stores it.
                    textView.text = items[position]

                    viewStateBlock.setText(items[position], position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        }, 500)

        spText?.let {
            textView.text = spText
            // A value not in items still shows as the title, but the spinner stays on its first
            // item.
            if (items.indexOf(spText) >= 0) spinner.setSelection(items.indexOf(spText), false)
        }
    }

    /**
     * The help icon opens a tip dialog anchored to the icon, centred horizontally and closed by a
     * touch outside it.
     */
    private fun setHelpView() {
        val helpImg = requireView().findViewById<AppCompatImageView>(R.id.ivHelp)
        helpImg.setOnClickListener {
            val context: Context = it.context
            val help = HelpDialog(context)
                .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
            help.setBackgroundColor(context.resources.getColor(R.color.white))
                .setLocationByAttachedView(helpImg)
                .setGravity(android.view.Gravity.CENTER_HORIZONTAL)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.resources.getColor(R.color.outside_color_trans))
                .show()

        }
    }

}
