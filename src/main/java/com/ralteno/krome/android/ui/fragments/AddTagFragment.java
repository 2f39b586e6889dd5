package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralteno.krome.android.R;

/**
 * Tag dialog that reports Save and Remove clicks to its target fragment.
 */
public class AddTagFragment extends DialogFragment {

    AddTagDialogListener mListener;


    public static final String DIALOG_NUMBER = "dialogNumber";
    public static final String DIALOG_TEXT = "dialogText";

    /*Interfaz que implementa el fragmento o la actividad que aloje este fragmento para poder comunicarte
    * por sus métodos*/
    public interface AddTagDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String tag);

        public void onDialogNegativeClick(DialogFragment dialog);
    }


    /**
     * This needs arguments containing DIALOG_NUMBER. If getArguments() returns null, the lookup
     * throws.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int dialogNumber = this.getArguments().getInt(DIALOG_NUMBER);

        // Get the layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root is passed because the AlertDialog supplies the parent through setView.
        View textEntryView = inflater.inflate(R.layout.fragment_add_tag, null);

        String dialogText = this.getArguments().getString(DIALOG_TEXT);

        // Example: 3 gives the dialog_number string followed by "3"; 12 gives "REQ.12". Any value
        // of 10 or more switches the prefix.
        String tag = (dialogNumber >= 10 ? "REQ." : getString(R.string.dialog_number)) + (dialogNumber);
        builder.setTitle(tag)
                .setView(textEntryView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Notify the listener with this dialog and a fixed tag
                        mListener.onDialogPositiveClick(AddTagFragment.this, "Test");
                    }
                })
                .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(AddTagFragment.this);

                    }
                });

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //abrimos teclado nada mas cargarlo
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getDialog() is non-null here because onCreateDialog has already run.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment receives the dialog callbacks
        try {
            // Casting null succeeds, so mListener stays null when no target fragment is set. Call
            // setTargetFragment before showing the dialog.
            mListener = (AddTagDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

}
