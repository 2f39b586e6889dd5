/*
 * Last step of password recovery: the user enters the temporary password and a new one, then
 * submits both with the email saved in the first step. One text watcher on both fields keeps Next
 * enabled only while both hold text. A checkbox switches both fields between hidden and visible
 * input. After RestorePasswordService calls back, a "Password changed" alert is shown with this
 * fragment as its handler, and confirming it closes the flow through the host listener.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.interfaces.PasswordFragmentsListener;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.webservices.RestorePasswordService;

public class ForgotPassNewPassFragment extends BaseFragment {

	private PasswordFragmentsListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_pass_enter_new, container, false);
	}
	
	@Override
	public void onResume() {
		listener.onTitleChange(getActivity().getString(R.string.title_type_new_password));
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final Button buttonNext = (Button) view.findViewById(R.id.btn_view_faqs);
		Button buttonClose = (Button) view.findViewById(R.id.btn_close);
		final EditText textTemp = (EditText) view.findViewById(R.id.text_pass_temp);
		final EditText textPass = (EditText) view.findViewById(R.id.text_pass_new);
		
		// Both fields start empty, so Next stays off until the watcher sees text in both.
		buttonNext.setEnabled(false);
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the temporary password is trimmed: a temporary value of "  " keeps Next
				// disabled, while a new password of "  " counts as filled.
				if (textPass.getText().toString().length() > 0 && textTemp.getText().toString().trim().length() > 0) {
					buttonNext.setEnabled(true);
				} else {
					buttonNext.setEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		// Attaching the same watcher to both fields makes an edit in either re-check both.
		textPass.addTextChangedListener(textWatcher);
		textTemp.addTextChangedListener(textWatcher);
		
		CheckBox check = (CheckBox) view.findViewById(R.id.check_hide_pass);
		
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked masks both fields; checked shows their text.
				if (!isChecked) {
					textPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					textTemp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					textPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					textTemp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				// The cursor is moved to the end of each field after its input type changes, so
				// typing continues after the existing text.
				textPass.setSelection(textPass.getText().length());
				textTemp.setSelection(textTemp.getText().length());
			}
		});
		
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The email is the "email" extra that ForgotPassEmailFragment put on the activity
				// intent.
				RestorePasswordService.executeRequest(ForgotPassNewPassFragment.this, getActivity().getIntent().getStringExtra("email"), textTemp.getText().toString(), textPass.getText().toString());
			}
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCloseClicked();
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof PasswordFragmentsListener) {
			listener = (PasswordFragmentsListener) activity;
		}
    	super.onAttach(activity);
	}

	@Override
	public void onServiceExecuted(String serviceName, String response) {
		AnalyticsHelper.trackScreenview("Forgot your password");
		AlertFragmentHelper.showAlertDialog(getActivity(), "Password changed", this);
		super.onServiceExecuted(serviceName, response);
	}
	
	
	@Override
	public void onPositiveClick(int idDialog) {
		// The only dialog this fragment opens is the success alert, so any confirmation ends the
		// flow.
		listener.onCloseClicked();
		super.onPositiveClick(idDialog);
	}
}
