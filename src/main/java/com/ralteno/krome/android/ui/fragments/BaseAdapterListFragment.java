/*
 * Base for screens that show a list of T. The layout holds a list, an empty-state text, and a main
 * and a wait screen. onCreateView finds the views and routes clicks and selections to overridable
 * hooks, and onActivityCreated fills the list once getData returns non-null. updateAdapterView is
 * the refresh path. It hides the wait screen and shows either the list or the empty text,
 * depending on the data size. On first use it installs the subclass's adapter; after that it
 * pushes the new data into the existing one.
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

import java.util.ArrayList;

public abstract class BaseAdapterListFragment<T> extends BaseFragment {

    protected TextView mEmpty;
    protected AdapterView<ListAdapter> mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        mEmpty = (TextView) view.findViewById(R.id.empty_text);
        // A resource id of 0 means the subclass supplies no text, so the layout's own text is
        // kept.
        if (getEmptyTextResId() != 0)
            mEmpty.setText(getEmptyTextResId());

        // The layout must give the list the id android.R.id.list and the empty text
        // R.id.empty_text. Otherwise these lookups return null and the calls below throw a
        // NullPointerException.
        mListView = (AdapterView<ListAdapter>) view.findViewById(android.R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((AdapterView<ListAdapter>) parent, view, position, id);
            }
        });

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelected((AdapterView<ListAdapter>) parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If getData is still null, nothing is shown yet, and a later call to updateAdapterView
        // must fill the list.
        if (getData() != null)
            updateAdapterView();
    }

    protected abstract int getEmptyTextResId();

    protected abstract BaseAdapter<T> onPrepareListAdapter();

    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    public void updateAdapterView() {
        if (getActivity() == null) {
            // Not attached to an activity, so the views must not be touched.
            return;
        }

        setListShown(true);

        // Empty data shows the text and hides the list. A size of 0 makes show true, so mEmpty is
        // VISIBLE and the list INVISIBLE; a size of 3 does the reverse. INVISIBLE keeps both
        // views' space in the layout.
        boolean show = getData().size() == 0;

        mEmpty.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);

        BaseAdapter<T> myAdapter = (BaseAdapter<T>) mListView.getAdapter();
        // The first call installs the adapter from onPrepareListAdapter, which must already hold
        // the data. Later calls reuse that adapter, swap in the current getData list and notify
        // the view.
        if (myAdapter == null) {
            mListView.setAdapter(onPrepareListAdapter());
        } else {
            myAdapter.updateData(getData());
            myAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Control whether the list is being displayed. You can make it not displayed if you are waiting for the initial data to show in it. During this time the wait screen will be
     * shown instead.
     *
     * @param shown Whether the list is being displayed.
     */
    public void setListShown(boolean shown) {
        // getView is null before onCreateView returns and after the view is destroyed; in that
        // case nothing changes.
        View v = getView();

        if (v != null) {
            if (shown) {
                v.findViewById(R.id.main_screen).setVisibility(View.VISIBLE);
                v.findViewById(R.id.wait_screen).setVisibility(View.GONE);

            } else {
                v.findViewById(R.id.main_screen).setVisibility(View.GONE);
                v.findViewById(R.id.wait_screen).setVisibility(View.VISIBLE);
            }
        }
    }

    protected abstract ArrayList<T> getData();


    public void onListItemClick(AdapterView<ListAdapter> l, View v, int position, long id) {
    }

    public void onListItemSelected(AdapterView<ListAdapter> l, View v, int position, long id) {
    }
}
