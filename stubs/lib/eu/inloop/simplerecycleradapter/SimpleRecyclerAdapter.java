// Stand-in for SimpleRecyclerAdapter (the library is not served): a RecyclerView adapter over a
// list of items; CreateViewHolder makes the holders, and a tap on an item goes to the click listener.
package eu.inloop.simplerecycleradapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<SettableViewHolder<T>> {

    public abstract static class CreateViewHolder<T> {
        public abstract SettableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType);

        public int getItemViewType(T item, int position) {
            return 0;
        }
    }

    private final List<T> items = new ArrayList<>();
    private final ItemClickListener<T> clickListener;
    private final CreateViewHolder<T> createViewHolder;

    public SimpleRecyclerAdapter(ItemClickListener<T> clickListener, CreateViewHolder<T> createViewHolder) {
        this.clickListener = clickListener;
        this.createViewHolder = createViewHolder;
    }

    public void clear() {
        items.clear();
    }

    public void addItems(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return createViewHolder.getItemViewType(items.get(position), position);
    }

    @Override
    public SettableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        SettableViewHolder<T> holder = createViewHolder.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onItemClick(items.get(position), holder, v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SettableViewHolder<T> holder, int position) {
        holder.setData(items.get(position));
    }
}
