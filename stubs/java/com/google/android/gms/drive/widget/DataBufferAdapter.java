package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** List adapter over Drive stand-in results (see {@link com.google.android.gms.drive.Drive}). */
public abstract class DataBufferAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    /**
     * The context and resource are ignored in this stub, unlike Drive's adapter, which inflates
     * each row from them.
     */
    public DataBufferAdapter(Context context, int resource) {
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void append(Iterable<T> buffer) {
        for (T item : buffer) {
            items.add(item);
        }
        notifyDataSetChanged();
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
        return position;
    }
}
