/*
 * Generic list adapter whose row count comes from its own list reference, which updateData
 * replaces without calling notifyDataSetChanged, so callers refresh the view.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {
    protected List<T> mData;

    public BaseAdapter(Context context, int resource, List<T> data) {
        super(context, resource, data);

        mData = data;
    }

    public void updateData(List<T> items) {
        mData = items;
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
