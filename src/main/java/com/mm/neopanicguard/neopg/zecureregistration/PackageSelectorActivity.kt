/*
 * Presents payment packages as a horizontal carousel. A DiscreteScrollView is filled by
 * PackagesAdapter and scales items by their distance from the centre. The back and next buttons
 * move it one item at a time within the adapter's bounds. The adapter creates views from the
 * package item layout but binds no data, so every card shows the layout's own content.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class PackageSelectorActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_selector)
        findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter = PackagesAdapter()
        findViewById<DiscreteScrollView>(R.id.packagesScrollView).setOverScrollEnabled(true)
        // Items away from the centre shrink down to 0.8 of full size, and the centred item stays
        // at full size.
        findViewById<DiscreteScrollView>(R.id.packagesScrollView).setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())

        findViewById<ImageButton>(R.id.imageButtonBack).setOnClickListener {
            // At position 0 there is no earlier item, so a tap does nothing.
            if (findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem > 0) {
                findViewById<DiscreteScrollView>(R.id.packagesScrollView).smoothScrollToPosition(findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem - 1)
            }
        }
        findViewById<ImageButton>(R.id.imageButtonNext).setOnClickListener {
            // The last index is itemCount - 1. With 5 items, a tap from position 3 scrolls to 4,
            // and at 4 the check fails and nothing moves.
            if (findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem < findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter!!.itemCount - 1) {
                findViewById<DiscreteScrollView>(R.id.packagesScrollView).smoothScrollToPosition(findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem + 1)
            }
        }
    }

    class PackagesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflates with Session.context rather than parent.context. attachToRoot is false
            // because the RecyclerView adds the view itself.
            val view = LayoutInflater.from(Session.context).inflate(R.layout.zecure_payment_package_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Fixed count that sets how far the next button can move.
            return 5
        }

        /**
         * Nothing is bound, so each position shows the inflated layout unchanged.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /**
         * Only holds the inflated view, with no cached child views.
         */
        class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    }
}
