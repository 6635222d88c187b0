/*
 * Backs a list view with a List of items. It inflates the row layout only when the list offers no
 * recycled view; otherwise it reuses the ViewHolder kept in that view's tag. Subclasses supply
 * convert to fill a row from its item, and may override createHolder to return their own holder
 * type, which getView calls once per newly inflated row. Count and lookup go straight to the items
 * list on every call.
 */
package com.ralvenor.toeicvocabulary.listening.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that inflates layoutId for each row and lets convert bind the row's item.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The reference is stored as given, so the adapter and its caller share one list, and getCount
     * and getItem read it live.
     */
    protected List<T> items;
    private final int layoutId;

    public ItemAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    protected ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids follow the rows and not the items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only for a freshly inflated row and is stored with setTag. A
        // recycled row relies on that tag, so the cast below depends on every row having come
        // through this branch first.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }
}
