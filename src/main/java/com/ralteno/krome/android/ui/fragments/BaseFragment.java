/*
 * Common base for the app's fragments. It hides the soft keyboard whenever a view is created, and
 * clears the support library's child fragment manager on detach. Subclasses can add to the saved
 * state through saveInstanceState and read it back in onRestoreInstanceState once the activity
 * exists. Network service callbacks and alert dialog button clicks are passed on to the host when
 * it is a BaseActivity, and are otherwise dropped.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.webservices.VolleyServiceListener;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment implements VolleyServiceListener, AlertFragmentHelper.AlertFragmentListener {

    public static final String STREAM_ERROR = "stream error"; //NON-NLS

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getCurrentFocus is null when no view has focus, and the keyboard is then left as it is.
        // hideSoftInputFromWindow needs the window token of a focused view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support library's child fragment manager by reflection
        try {
            // Reads the private field of the support Fragment class by name. If the library has no
            // field of that name, the NoSuchFieldException is rethrown unchecked and detaching
            // crashes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getFragmentManager().saveFragmentInstanceState(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Subclass entries are copied in before super runs, so the framework then adds its own
        // saved keys to the same bundle. A null from an override is skipped.
        Bundle b = saveInstanceState();

        if (b != null) {
            outState.putAll(b);
        }

        super.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Returns an empty bundle by default, so putAll adds nothing unless a subclass overrides this.
     */
    public Bundle saveInstanceState() {
        return new Bundle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedInstanceState is null on a first creation, so overrides of onRestoreInstanceState
        // must accept null.
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceStarted() {
        // The event is forwarded only when the host is a BaseActivity. With another host, or with
        // no host, getActivity fails the instanceof test and the event is dropped.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onServiceStarted();
        }
    }

    @Override
    public void onServiceExecuted(String service, String response) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onServiceExecuted(service, response);
        }
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onServiceFailed(service, error);
        }
    }

    /**
     * Returns null when the host is any other activity, so callers must check the result before
     * using it.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }

        return null;
    }

    @Override
    public void onPositiveClick(int idDialog) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onPositiveClick(idDialog);
        }
    }

    @Override
    public void onNegativeClick(int idDialog) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onNegativeClick(idDialog);
        }
    }

    @Override
    public void onNeutralClick(int idDialog) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onNeutralClick(idDialog);
        }
    }

}
