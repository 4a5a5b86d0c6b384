// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout fragment_add_contact (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.fragment_add_contact

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.views.GroupsItemView

/**
 * Unlike the plugin's cached accessors, which give null before the fragment has a view, these
 * search on every call and throw then.
 */
val Fragment.textViewTitle: TextView get() = requireView().findViewById(R.id.textViewTitle)!!
val Fragment.editTextFirstName: EditText get() = requireView().findViewById(R.id.editTextFirstName)!!
val Fragment.editTextLastName: EditText get() = requireView().findViewById(R.id.editTextLastName)!!
val Fragment.countryCode: CountryCodePicker get() = requireView().findViewById(R.id.countryCode)!!
val Fragment.editTextPhone: EditText get() = requireView().findViewById(R.id.editTextPhone)!!
val Fragment.editEmail: EditText get() = requireView().findViewById(R.id.editEmail)!!
val Fragment.viewGroups: GroupsItemView get() = requireView().findViewById(R.id.viewGroups)!!
val Fragment.textViewRemoveContact: TextView get() = requireView().findViewById(R.id.textViewRemoveContact)!!
val Fragment.buttonBack: Button get() = requireView().findViewById(R.id.buttonBack)!!
val Fragment.buttonSubmit: Button get() = requireView().findViewById(R.id.buttonSubmit)!!
