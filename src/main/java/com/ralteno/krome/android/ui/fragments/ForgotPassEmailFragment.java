/*
 * First step of password recovery: the user types an email address and asks for a temporary
 * password. Next is enabled only while the field has text, and its click stores the address on the
 * host activity's intent before calling ForgotPasswordService. When the service callback arrives,
 * the host listener, taken from the activity in onAttach, navigates to ForgotPassNextFragment. The
 * title is pushed to the host on every resume.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.interfaces.PasswordFragmentsListener;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.webservices.ForgotPasswordService;

public class ForgotPassEmailFragment extends BaseFragment {

	/**
	 * Host activity that owns titles, navigation and closing for the password screens.
	 */
	private PasswordFragmentsListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_pass_enter_email, container, false);
	}
	
	@Override
	public void onResume() {
		listener.onTitleChange(getActivity().getString(R.string.title_forgot_password));
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The btn_view_faqs button acts as Next on this screen.
		final Button buttonNext = (Button) view.findViewById(R.id.btn_view_faqs);
		Button buttonClose = (Button) view.findViewById(R.id.btn_close);
		final EditText textEmail = (EditText) view.findViewById(R.id.text_pass);
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any character, even a space, enables Next; clearing the field disables it.
				buttonNext.setEnabled(s.length() > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		textEmail.addTextChangedListener(textWatcher);
		
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored on the activity intent rather than fragment arguments so that
				// ForgotPassNewPassFragment, created with no arguments, can later read it with
				// getStringExtra("email").
				getActivity().getIntent().putExtra("email", textEmail.getText().toString());
				ForgotPasswordService.executeRequest(ForgotPassEmailFragment.this, textEmail.getText().toString());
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
		// Only a host implementing PasswordFragmentsListener is kept as the listener.
		if (activity instanceof PasswordFragmentsListener) {
			listener = (PasswordFragmentsListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onServiceExecuted(String serviceName, String response) {
		AnalyticsHelper.trackScreenview("Forgot your password request");
		ForgotPassNextFragment frag = new ForgotPassNextFragment();
		listener.navigateToFragment(frag);
		super.onServiceExecuted(serviceName, response);
	}
	
}
