// Stand-in for SimpleRecyclerAdapter's click listener (the library is not served).
package eu.inloop.simplerecycleradapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(T item, SettableViewHolder<T> viewHolder, View view);
}
