/*
 * Lets the user pick a payment method with three buttons. Each button returns RESULT_OK with no
 * data and closes the screen, so the caller learns that a choice was made but not which one.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.ralteno.krome.android.R;

public class PaymentMethodActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_payment_method);

		findViewById(R.id.btn_credit_card).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.btn_paypal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.btn_google_wallet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden whenever this window takes focus. It is set before the
		// base class's onPostCreate runs.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onPostCreate(savedInstanceState);
	}

}
