/*
 * Every public overload funnels into show, which turns string resources and defaults into plain
 * values, packs the texts and the dialog id into the arguments of a new AlertDialogFragment, sets
 * the listener and the cancelable flag on that instance, and adds it to the activity without a
 * back stack entry. When the dialog is built, onCreateDialog reads the same argument keys back,
 * adds only the buttons whose text is present, and makes each button pass the stored id to the
 * listener. The texts and the id travel in the arguments bundle, while the listener is held only
 * in a field of the fragment.
 */
package com.ralteno.krome.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows alerts and prompts as dialog fragments of the given activity. Button clicks go to the
 * listener with the dialog id; the overloads without an id use -1, those without a listener
 * report to nobody.
 */
public class AlertFragmentHelper {

    /**
     * Receives the button clicks of the dialogs shown here; each callback gets the idDialog given
     * to show, so one listener can tell several dialogs apart. A callback can only fire for a
     * button that was given text.
     */
    public interface AlertFragmentListener {
        void onPositiveClick(int idDialog);

        void onNegativeClick(int idDialog);

        void onNeutralClick(int idDialog);
    }

    /**
     * All dialogs are added under this one tag, and add does not replace an earlier fragment, so
     * two calls in a row show two dialogs.
     */
    private static final String FRAGMENT_TAG = "AlertFragmentHelper";
    /**
     * Used by the overloads that take no id, and also as the fallback when onCreateDialog finds no
     * id in the arguments.
     */
    private static final int NO_ID = -1;

    /**
     * Argument keys that show writes and onCreateDialog reads back; the two must stay the same.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_ID = "idDialog";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NEUTRAL = "neutral";

    public static void showAlertDialog(FragmentActivity activity, String message) {
        showAlertDialog(activity, message, (String) null);
    }

    /**
     * The resource overloads call activity.getString before show checks the activity, so they need
     * a non-null activity.
     */
    public static void showAlertDialog(FragmentActivity activity, int messageId) {
        showAlertDialog(activity, activity.getString(messageId));
    }

    /**
     * A plain alert has a single button, labelled with the platform's OK string; it has no
     * negative or neutral button and is cancelable.
     */
    public static void showAlertDialog(FragmentActivity activity, String message, String title) {
        show(activity, message, title, null, NO_ID, activity.getString(android.R.string.ok), null, null, true);
    }

    public static void showAlertDialog(FragmentActivity activity, int messageId, int titleId) {
        showAlertDialog(activity, activity.getString(messageId), activity.getString(titleId));
    }

    public static void showAlertDialog(FragmentActivity activity, String message, AlertFragmentListener listener) {
        showAlertDialog(activity, message, listener, NO_ID);
    }

    public static void showAlertDialog(FragmentActivity activity, String message, AlertFragmentListener listener, int idDialog) {
        show(activity, message, null, listener, idDialog, activity.getString(android.R.string.ok), null, null, true);
    }

    public static void showAlertDialog(FragmentActivity activity, int messageId, AlertFragmentListener listener, int idDialog) {
        showAlertDialog(activity, activity.getString(messageId), listener, idDialog);
    }

    /**
     * This is the only alert overload with both a title and a listener, and it reports its clicks
     * with NO_ID.
     */
    public static void showAlertDialog(FragmentActivity activity, String message, AlertFragmentListener listener, String title) {
        show(activity, message, title, listener, NO_ID, activity.getString(android.R.string.ok), null, null, true);
    }

    /**
     * A prompt with a positive and a negative button.
     */
    public static void showPrompt(FragmentActivity activity, String message, AlertFragmentListener listener, int idDialog,
                                  String title, String positive, String negative) {
        // The two-button prompt has no neutral button and can be cancelled with back or an outside
        // touch.
        showPrompt(activity, message, listener, idDialog, title, positive, negative, null, true);
    }

    /**
     * A null button text leaves that button out. A prompt that is not cancelable closes only
     * through its buttons.
     */
    public static void showPrompt(FragmentActivity activity, String message, AlertFragmentListener listener, int idDialog,
                                  String title, String positive, String negative, String neutral, boolean cancelable) {
        show(activity, message, title, listener, idDialog, positive, negative, neutral, cancelable);
    }

    private static void show(FragmentActivity activity, String message, String title, AlertFragmentListener listener,
                             int idDialog, String positive, String negative, String neutral, boolean cancelable) {
        // A fragment whose activity is gone has nothing to show the dialog on.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, idDialog);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putString(ARG_NEUTRAL, neutral);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        // The listener and the cancelable flag are set on the instance, not stored in the
        // arguments.
        fragment.setListener(listener);
        fragment.setCancelable(cancelable);

        // Service replies can arrive after the activity saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class AlertDialogFragment extends DialogFragment {

        private AlertFragmentListener listener;

        public void setListener(AlertFragmentListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The id is final so that the button listeners below can capture it.
            final int idDialog = args.getInt(ARG_ID, NO_ID);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(args.getString(ARG_MESSAGE));
            // A null title leaves the dialog without a title, while the message is set as it is,
            // even when it is null.
            if (args.getString(ARG_TITLE) != null) {
                builder.setTitle(args.getString(ARG_TITLE));
            }
            if (args.getString(ARG_POSITIVE) != null) {
                builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the click only closes the dialog, which AlertDialog
                        // does for its buttons by itself.
                        if (listener != null) {
                            listener.onPositiveClick(idDialog);
                        }
                    }
                });
            }
            if (args.getString(ARG_NEGATIVE) != null) {
                builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick(idDialog);
                        }
                    }
                });
            }
            if (args.getString(ARG_NEUTRAL) != null) {
                builder.setNeutralButton(args.getString(ARG_NEUTRAL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNeutralClick(idDialog);
                        }
                    }
                });
            }

            return builder.create();
        }
    }
}
