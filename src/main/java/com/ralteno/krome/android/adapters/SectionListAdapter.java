/*
 * Base for list adapters that also supply sticky section headers: subclasses add the
 * StickyListHeadersAdapter header methods to BaseAdapter's data handling.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class SectionListAdapter<T> extends BaseAdapter<T> implements StickyListHeadersAdapter {
    public SectionListAdapter(Context context, int resource, List<T> data) {
        super(context, resource, data);
    }
}
