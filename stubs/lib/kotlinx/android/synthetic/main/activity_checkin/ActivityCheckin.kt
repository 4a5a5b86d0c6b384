// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout activity_checkin (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.activity_checkin

import android.app.Activity
import android.widget.TextView
import com.mm.neopanicguard.neopg.R

val Activity.countdownLabel: TextView get() = findViewById(R.id.countdownLabel)!!
val Activity.textViewCancel: TextView get() = findViewById(R.id.textViewCancel)!!
