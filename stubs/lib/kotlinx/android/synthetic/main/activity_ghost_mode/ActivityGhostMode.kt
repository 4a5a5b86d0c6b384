// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout activity_ghost_mode (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.activity_ghost_mode

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import com.mm.neopanicguard.neopg.R

val Activity.turnOnButton: Button get() = findViewById(R.id.turnOnButton)!!
val Activity.cancelButton: Button get() = findViewById(R.id.cancelButton)!!
val Activity.dontShowAgainCB: CheckBox get() = findViewById(R.id.dontShowAgainCB)!!
