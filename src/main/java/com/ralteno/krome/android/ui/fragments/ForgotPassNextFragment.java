/*
 * Middle step of password recovery telling the user a temporary password was sent. The body text
 * is rendered as HTML via Utils.setHtmlText. Next pushes ForgotPassNewPassFragment through the
 * host listener and Close asks the host to end the flow; this screen makes no service call.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.interfaces.PasswordFragmentsListener;
import com.ralteno.krome.android.utils.Utils;

public class ForgotPassNextFragment extends BaseFragment {

	private PasswordFragmentsListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_pass_sent, container, false);
	}
	
	@Override
	public void onResume() {
		listener.onTitleChange(getActivity().getString(R.string.title_temporary_password_sent));
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Button buttonNext = (Button) view.findViewById(R.id.btn_view_faqs);
		Button buttonClose = (Button) view.findViewById(R.id.btn_close);
		// Shows the HTML body string resource rather than plain text from the layout.
		TextView textBody = (TextView) view.findViewById(R.id.text_body);
		
		Utils.setHtmlText(textBody, getString(R.string.forgot_pass_email_sent_body));
		
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgotPassNewPassFragment frag = new ForgotPassNewPassFragment();
				listener.navigateToFragment(frag);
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
	
}
