/*
 * Shows the express add-on layout inside the host activity. On attach it keeps the host as its
 * request-detail listener, but only when the host implements OnRequestDetailChangeListener. It
 * also holds a click listener that relabels the activity's right button as save and forces the
 * soft keyboard open. A helper sets a title and an input hint.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralteno.krome.android.R;

public class ExpressAddonFragment extends BaseFragment {
    private OnRequestDetailChangeListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_addon_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Reaches the views through getView, so it works only between onCreateView and the destruction
     * of the view.
     */
    private void updateHeader(String title, String hint){
        ((TextView)getView().findViewById(R.id.text)).setText(title);
        ((EditText)getView().findViewById(R.id.text_change)).setHint(hint);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Button)getActivity().findViewById(R.id.btn_right)).setText(R.string.save);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    };

    public interface OnRequestDetailChangeListener {
        void OnRequestDetailChanged(String detail);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof OnRequestDetailChangeListener) {
            // With a host of any other type, the listener stays null.
            listener = (OnRequestDetailChangeListener) activity;
        }
        super.onAttach(activity);
    }
}
