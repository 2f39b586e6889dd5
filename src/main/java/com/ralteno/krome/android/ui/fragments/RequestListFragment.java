/*
 * Lists the available edit categories in an ExpandableListView and reports each chosen option to
 * the host activity through OnRequestChangeListener. onViewCreated reads the group and child
 * indices from the arguments and removes them there, then builds an EditOptionsAdapter from
 * EditOptionsManager's categories. If both indices are set, it reports that selection again as not
 * new. Only one group stays expanded at a time. On a gallery result it removes an empty picture
 * file that the host activity holds and clears that activity's reference to it.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.EditOptionsAdapter;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.utils.GalleryHelper;

public class RequestListFragment extends BaseFragment implements View.OnClickListener{
    private ExpandableListView mList;
    private EditOptionsAdapter mAdapter;
    private OnRequestChangeListener listener;
    /**
     * A value of -1 means no option is selected. Both indices must be 0 or more for a selection to
     * be restored.
     */
    private int groupIndex = -1;
    private int childIndex = -1;

    /**
     * Read from the IS_REEDIT argument and passed on to the adapter.
     */
    private boolean isReedit = false;

    /**
     * The group that is currently kept open.
     */
    private int lastGroupIndex;

    /**
     * When false, the adapter's prices are overridden with the second-tap order price.
     */
    private boolean isFirst = false;

    public static final String IS_FIRST_TAP = "IS_FIRST_TAP";

    public static final String IS_REEDIT = "IS_REEDIT";

    public boolean isReedit() {
        return isReedit;
    }

    public void setReedit(boolean reedit) {
        isReedit = reedit;
    }

    public static final String GROUP_INDEX = "groupId";
    public static final String CHILD_INDEX = "childId";
    public static final String HINT = "hint";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_changes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        groupIndex = -1;
        childIndex = -1;
        if (getArguments() != null) {
            groupIndex = getArguments().getInt(GROUP_INDEX, -1);
            childIndex = getArguments().getInt(CHILD_INDEX, -1);
            isFirst = getArguments().getBoolean(IS_FIRST_TAP, false);

            // The indices are removed from the arguments so that recreating the view does not
            // report the same selection again. They stay in the fields, so saveInstanceState can
            // still return them.
            getArguments().remove(GROUP_INDEX);
            getArguments().remove(CHILD_INDEX);
        }
        if (getArguments() != null) {
            setReedit(getArguments().getBoolean(IS_REEDIT, false));
        }

        mList = (ExpandableListView) view.findViewById(android.R.id.list);
        mAdapter = new EditOptionsAdapter(getActivity(), EditOptionsManager.getInstance().getEditCategories());
        mAdapter.setReedit(isReedit);
        if(!isFirst) {
            mAdapter.setPriceOverride(EditOptionsManager.getInstance().getOrderSecondTap().getPrice());
        }
        mList.setAdapter(mAdapter);

        if (groupIndex > -1 && childIndex > -1) {
            // isNew is false because this restores an earlier choice instead of recording a new
            // tap. The host must implement the listener, because it is called here without a null
            // check.
            listener.OnRequestSelected(groupIndex, childIndex, false);
        }

        mList.setFastScrollEnabled(true);
        // Tracking assumes group 0 is the one that may already be open.
        lastGroupIndex = 0;
        mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the previous one. For example, with group
                // 0 open, expanding group 2 collapses 0 and records 2. Expanding the recorded
                // group again changes nothing.
                if(groupPosition != lastGroupIndex){
                    mList.collapseGroup(lastGroupIndex);
                    lastGroupIndex = groupPosition;
                }
            }
        });
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                listener.OnRequestSelected(groupPosition, childPosition, true);
                // Returning false leaves the click unconsumed, so the list's default click
                // handling still runs.
                return false;
            }
        });

        // Closes any soft keyboard still open, such as the one RequestDetailFragment forces open
        // when its field is tapped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        Log.d("RequestListFragment", "Hiding Keyboard");
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof RequestListFragment.OnRequestChangeListener) {
            listener = (RequestListFragment.OnRequestChangeListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt(GROUP_INDEX, groupIndex);
        bundle.putInt(CHILD_INDEX, childIndex);

        return bundle;
    }


    /**
     * Container Activity must implement this interface
     */
    public interface OnRequestChangeListener {
        void OnRequestSelected(int group, int child, boolean isNew);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a gallery pick, an empty file at filePic is deleted, and filePic is cleared whatever
        // the result.
        if (requestCode == GalleryHelper.SELECT_PICTURE) {
            if (((BaseActivity)getActivity()).filePic != null && ((BaseActivity)getActivity()).filePic.length() == 0) {
                ((BaseActivity) getActivity()).filePic.delete();
                Log.d("FILE", "File deleted");
            }
            ((BaseActivity)getActivity()).filePic = null;
        }
        // For a successful gallery pick, only a screen view is tracked and the picked path is
        // logged. The picture is not used here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GalleryHelper.SELECT_PICTURE) {
                AnalyticsHelper.trackScreenview("Photo Selection");
                Log.d("Gallery", GalleryHelper.getPhotoPath(data, getActivity()).toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v){
        switch(v.getId()){

        }
    }

}
