// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout fragment_apply_code (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.fragment_apply_code

import android.widget.Button
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R

val Fragment.buttonBack: Button get() = requireView().findViewById(R.id.buttonBack)!!
