// Stand-in for SimpleRecyclerAdapter's view holder (the library is not served): inflates its layout
// into the parent and is handed its item with setData.
package eu.inloop.simplerecycleradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SettableViewHolder<T> extends RecyclerView.ViewHolder {
    public SettableViewHolder(Context context, int layoutRes, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public abstract void setData(T data);
}
