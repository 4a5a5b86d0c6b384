// Stand-in for Kotlin Android Extensions' synthetic view accessors of layout fragment_journey_drag_pin (the plugin
// works with no Kotlin after 1.7.22): findViewById by the id of the same name.
package kotlinx.android.synthetic.main.fragment_journey_drag_pin

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R

val Fragment.imageViewPointType: ImageView get() = requireView().findViewById(R.id.imageViewPointType)!!
val Fragment.textViewAddress: TextView get() = requireView().findViewById(R.id.textViewAddress)!!
val Fragment.constraintLayoutUseLocation: ConstraintLayout get() = requireView().findViewById(R.id.constraintLayoutUseLocation)!!
val Fragment.buttonAddToSaved: Button get() = requireView().findViewById(R.id.buttonAddToSaved)!!
val Fragment.markerView: ImageView get() = requireView().findViewById(R.id.markerView)!!
