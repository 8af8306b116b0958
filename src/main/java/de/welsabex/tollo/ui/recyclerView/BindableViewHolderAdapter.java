/*
 * Shows a list of BindableModel items in a RecyclerView. Each model's getViewType chooses the view
 * type, the ViewHolderFactory builds a holder for that type, and onBindViewHolder hands the model
 * to the holder. Recycle and attach/detach callbacks go on to the holder, and every RecyclerView
 * the adapter is attached to is tracked. Each mutation method changes mItems and then sends the
 * matching fine-grained notification.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a list of models through the holders of a ViewHolderFactory. The list given to the
 * constructor is kept by reference; setItems replaces it with a copy.
 */
public class BindableViewHolderAdapter<T extends BindableModel> extends RecyclerView.Adapter<ViewHolderBase<T>> {

    private List<T> mItems;
    /**
     * The wildcard accepts a factory for any subclass of ViewHolderBase<T>.
     */
    private final ViewHolderFactory<? extends ViewHolderBase<T>> mFactory;
    /**
     * One adapter can be set on several RecyclerViews; this holds each one that is currently
     * attached.
     */
    private final List<RecyclerView> mRecyclerViews = new ArrayList<>();

    public BindableViewHolderAdapter(Context context, List<T> items, ViewHolderFactory<? extends ViewHolderBase<T>> factory) {
        // A null list becomes an empty one. A list that is passed in is changed in place by add,
        // set, remove, addAll and clear until setItems replaces it.
        mItems = items != null ? items : new ArrayList<T>();
        mFactory = factory;
    }

    @NonNull
    @Override
    public ViewHolderBase<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBase<T> holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type must be one the factory can build a holder for.
        return mItems.get(position).getViewType();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolderBase<T> holder) {
        holder.onViewRecycled();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolderBase<T> holder) {
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolderBase<T> holder) {
        holder.onViewDetachedFromWindow();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerViews.remove(recyclerView);
    }

    public Collection<RecyclerView> getRecyclerViews() {
        // The live list is returned, not a copy, so callers see later attaches and detaches.
        return mRecyclerViews;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public int getIndex(T item) {
        // indexOf compares with equals and gives -1 when the item is absent.
        return mItems.indexOf(item);
    }

    /**
     * Null means no items. A copy is kept, so the caller may hand in the list it gave before.
     */
    public void setItems(List<T> items) {
        mItems = items != null ? new ArrayList<>(items) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void add(T item) {
        mItems.add(item);
        // The new item is last, so after adding it sits at size-1.
        notifyItemInserted(mItems.size() - 1);
    }

    public void set(int index, T item) {
        mItems.set(index, item);
        notifyItemChanged(index);
    }

    public void remove(int index) {
        mItems.remove(index);
        // The items after index move up one position, and this notification lets RecyclerView
        // animate that shift.
        notifyItemRemoved(index);
    }

    public void addAll(int index, Collection<? extends T> items) {
        mItems.addAll(index, items);
        // The count comes from the collection. Example: 3 items added at index 2 notify positions
        // 2 to 4.
        notifyItemRangeInserted(index, items.size());
    }

    public void clear() {
        // The count is taken before clearing, because afterwards the size is 0.
        int count = mItems.size();
        mItems.clear();
        notifyItemRangeRemoved(0, count);
    }
}
