// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout fragment_apply_code (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.fragment_apply_code.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.zecureregistration.views.PinEntryEditText

val View.validCodeRoot: LinearLayout get() = findViewById(R.id.validCodeRoot)!!
val View.incorrectCodeRoot: LinearLayout get() = findViewById(R.id.incorrectCodeRoot)!!
val View.txt_pin_entry: PinEntryEditText get() = findViewById(R.id.txt_pin_entry)!!
val View.loadingProgress: FrameLayout get() = findViewById(R.id.loadingProgress)!!
