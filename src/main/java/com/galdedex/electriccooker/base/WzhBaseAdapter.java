/*
 * Keeps a reference to the given list, so rows follow that list's contents after
 * notifyDataSetChanged; updateData swaps in a different list.
 */
package com.galdedex.electriccooker.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over the caller's own list; subclasses write getView. */
public abstract class WzhBaseAdapter<T> extends BaseAdapter {

    protected List<T> lists;

    public WzhBaseAdapter() {
        this(new ArrayList<T>());
    }

    public WzhBaseAdapter(List<T> lists) {
        this.lists = lists;
    }

    public void updateData(List<T> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows are inserted or removed before
        // it.
        return position;
    }
}
