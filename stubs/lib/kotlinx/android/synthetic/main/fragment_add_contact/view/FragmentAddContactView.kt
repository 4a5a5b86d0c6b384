// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout fragment_add_contact (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.fragment_add_contact.view

import android.view.View
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R

val View.countryCode: CountryCodePicker get() = findViewById(R.id.countryCode)!!
