/*
 * Variant of the adapter list for lists with sticky section headers. It uses a layout with a
 * header list view, its own field for that view, and a section adapter supplied by the subclass.
 * onCreateView and updateAdapterView repeat the base versions against the header list, without an
 * item-selection hook, and do not call the base versions.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.BaseAdapter;
import com.ralteno.krome.android.adapters.SectionListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class BaseSegmentedListFragment<T> extends BaseAdapterListFragment<T> {

    /**
     * Hides the inherited mListView of the same name. Code in this class, including
     * updateAdapterView, uses this header list.
     */
    protected StickyListHeadersListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        mEmpty = (TextView) view.findViewById(R.id.empty_text);
        if (getEmptyTextResId() != 0)
            mEmpty.setText(getEmptyTextResId());

        mListView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((AdapterView<ListAdapter>) parent, view, position, id);
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_section_list;
    }

    @Override
    public void updateAdapterView() {
        if (getActivity() == null) {
            // Not attached to an activity, so the views must not be touched.
            return;
        }

        setListShown(true);

        boolean show = getData().size() == 0;

        mEmpty.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);

        BaseAdapter<T> myAdapter = (BaseAdapter<T>) mListView.getAdapter();
        if (myAdapter == null) {
            // On the first refresh the subclass's section adapter is installed. Later refreshes
            // reuse it with the current getData list.
            mListView.setAdapter(onPrepareListAdapter());
        } else {
            myAdapter.updateData(getData());
            myAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected abstract SectionListAdapter<T> onPrepareListAdapter();
}
