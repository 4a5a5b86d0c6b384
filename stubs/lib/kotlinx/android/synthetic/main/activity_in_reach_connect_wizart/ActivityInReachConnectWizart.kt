// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout activity_in_reach_connect_wizart (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.activity_in_reach_connect_wizart

import android.app.Activity
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.view.WizardViewPager

val Activity.wizardViewPager: WizardViewPager get() = findViewById(R.id.wizardViewPager)!!
