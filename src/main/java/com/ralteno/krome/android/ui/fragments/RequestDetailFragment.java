/*
 * Edits the text of one requested change and can show a reference image for it. Its arguments give
 * the initial text, a hint, a header title, a required flag, an option type, a photo Uri, and a
 * lookbook thumbnail URL with a hashtag. onViewCreated reads all of these. It then attaches a
 * TextWatcher that passes every edit to the host activity through OnRequestDetailChangeListener.
 * It finally calls refreshReferencePhotoView, which shows either the lookbook thumbnail or the
 * attached photo, sets whether the field is editable and fills in the saved text. Tapping the
 * field sets the activity's right button label and enables that button according to the required
 * flag.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditRequestOption;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RequestDetailFragment extends BaseFragment {
    /**
     * Argument keys read in onViewCreated.
     */
    public static final String TEXT = "text";
    public static final String PATH = "path";
    public static final String HINT = "hint";
    public static final String VIEW = "view";
    public static final String TITLE = "TITLE";
    public static final String REQUIRED = "REQUIRED";
    public static final String TYPE = "TYPE";
    public static final String THUMB_URL = "THUMB_URL";
    public static final String HASHTAG = "HASHTAG";

    /**
     * Assigned in onAttach only when the host activity implements the interface. Every text change
     * calls it.
     */
    private OnRequestDetailChangeListener listener;
    /**
     * Read from the PATH argument in onViewCreated. It can also be replaced through
     * setReferencePhotoPath; calling refreshReferencePhotoView afterwards shows the new photo.
     */
    private Uri referencePhotoPath;

    private String title;
    private boolean required;
    private String text;
    private int optionType;
    private String lookbookThumbnailURL = null;
    private String hashtag = null;

    private EditText textChanges;

    public void setReferencePhotoPath(Uri photoPath) {
        referencePhotoPath = photoPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        text = getArguments().getString(TEXT);
        referencePhotoPath = getArguments().getParcelable(PATH);
        String hint = getArguments().getString(HINT);
        title = getArguments().getString(TITLE);
        required = getArguments().getBoolean(REQUIRED);
        optionType = getArguments().getInt(TYPE, 0);
        lookbookThumbnailURL = getArguments().getString(THUMB_URL, null);
        hashtag = getArguments().getString(HASHTAG, null);
        updateHeader(title, hint);
        textChanges = (EditText) view.findViewById(R.id.text_change);
        textChanges.addTextChangedListener(watcher);
        // The field starts disabled when a value is required and the layout gave it no text.
        // refreshReferencePhotoView, called just after, sets the enabled state again from the
        // option type and the photo.
        textChanges.setEnabled(!required || textChanges.getText().length() != 0);
        textChanges.setOnClickListener(clickListener);
        // The watcher is attached before this call, so the saved text set inside it is reported to
        // the listener as a change.
        refreshReferencePhotoView();
        super.onViewCreated(view, savedInstanceState);
    }

    public void refreshReferencePhotoView(){
        // If the view does not exist yet or has been destroyed, nothing happens.
        View view = getView();
        if (view != null) {
            //If we have a reference photo, show it
            if (optionType == EditRequestOption.ORDER_TYPE_LOOKBOOK) {
                ImageView imageReference = (ImageView) view.findViewById(R.id.image_reference);
                TextView textReference = (TextView) view.findViewById(R.id.text_file);
                TextView attachedLabel = (TextView) view.findViewById(R.id.reference_attached_label);
                // The lookbook case never shows the "attached" label. It shows the remote
                // thumbnail and, when a hashtag is given, the hashtag in bold, for example
                // "#summer".
                attachedLabel.setVisibility(View.GONE);
                if (lookbookThumbnailURL != null) {
                    view.findViewById(R.id.layout_reference).setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(lookbookThumbnailURL).placeholder(R.drawable.placeholder).into(imageReference);
                    if (hashtag != null) {
                        textReference.setText(Html.fromHtml("<b>#" + hashtag + "</b>"));
                    }
                }
                else {
                    // Without a thumbnail URL the whole reference area is hidden.
                    view.findViewById(R.id.layout_reference).setVisibility(View.GONE);
                }
            } else if (referencePhotoPath != null) {
                view.findViewById(R.id.layout_reference).setVisibility(View.VISIBLE);
                ImageView imageReference = (ImageView) view.findViewById(R.id.image_reference);
                TextView attachedLabel = (TextView) view.findViewById(R.id.reference_attached_label);
                TextView textReference = (TextView) view.findViewById(R.id.text_file);
                RequestCreator picasso = Picasso.with(getActivity()).load(referencePhotoPath).placeholder(R.drawable.placeholder);
                String name = referencePhotoPath.toString().substring(referencePhotoPath.toString().lastIndexOf("/") + 1);
                picasso.into(imageReference);
                textReference.setText(Html.fromHtml("<u>" + name + "</u>"));
                attachedLabel.setVisibility(View.VISIBLE);
                // Tapping the reference area asks the system to open the photo Uri with any
                // activity that views images.
                view.findViewById(R.id.layout_reference).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(referencePhotoPath, "image/*");
                        startActivity(intent);
                    }
                });
            }

            // The field is disabled only for option type 1 without a reference photo. Every other
            // combination enables it.
            if(optionType == 1 && referencePhotoPath == null){
                textChanges.setEnabled(false);
            }
            else{
                textChanges.setEnabled(true);
            }

            // A null or empty saved text leaves whatever the field already holds.
            if (text != null && !text.isEmpty()) {
                textChanges.setText(text);
            }
        }
    }

    /**
     * Uses getView(), so it must be called only after the view exists, as it is in onViewCreated.
     */
    private void updateHeader(String title, String hint) {
        TextView head = ((TextView) getView().findViewById(R.id.text));
        head.setText(title);
        EditText foot = ((EditText) getView().findViewById(R.id.text_change));
        foot.setHint(hint);
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke sends the whole current text, not the changed part. The host must
            // implement the listener interface, because the listener field is used here without a
            // null check.
            listener.OnRequestDetailChanged(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button belongs to the host activity's layout, not to this fragment. The soft
            // keyboard is toggled into view forcibly on every tap.
            Button btnRight = (Button) getActivity().findViewById(R.id.btn_right);
            btnRight.setText(R.string.save);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            Log.d("Request", title + " " +  textChanges.length());
            // When a value is required, Save is enabled only if the field is non-empty. When it is
            // not required, Save is always enabled.
            if (required) {
                if ((textChanges.getText() == null || textChanges.length() == 0)) {
                    btnRight.setEnabled(false);
                } else {
                    btnRight.setEnabled(true);
                }
            } else {
                btnRight.setEnabled(true);
            }
        }
    };

    /**
     * Container Activity must implement this interface
     */
    public interface OnRequestDetailChangeListener {
        void OnRequestDetailChanged(String s);
    }

    @Override
    public void onAttach(Activity activity) {
        // Activities that do not implement the interface leave listener null.
        if (activity instanceof RequestDetailFragment.OnRequestDetailChangeListener) {
            listener = (RequestDetailFragment.OnRequestDetailChangeListener) activity;
        }
        super.onAttach(activity);
    }
}
