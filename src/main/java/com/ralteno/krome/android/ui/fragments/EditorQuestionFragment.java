/*
 * Screen for answering an editor's question about an order. When the host intent carries a
 * positive ORDER_ID, it creates a placeholder order with that id, selects it in OrdersManager and
 * requests its details. Otherwise it uses the order already selected, or closes the screen if
 * there is none. The send button is enabled only while the answer box holds text, and sending
 * posts the answer through MessageAnswerService. onServiceExecuted tells the two services apart by
 * name. A successful answer returns RESULT_OK and closes the screen; order details are parsed,
 * reselected, and shown with the image and message.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Order;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.webservices.GetOrderDetailService;
import com.ralteno.krome.android.webservices.MessageAnswerService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorQuestionFragment extends BaseFragment implements View.OnClickListener{
	private EditText responseBodyEdit = null;
	private ImageView imgBefore;
	private Order order;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		return inflater.inflate(R.layout.fragment_order_question, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imgBefore = (ImageView) view.findViewById(R.id.image_before);

		// A missing extra yields 0, which takes the selected-order branch. An ORDER_ID of 42 takes
		// the fetch branch instead.
		int orderId = getActivity().getIntent().getIntExtra("ORDER_ID", 0);

		if (orderId > 0){
			Order newOrder = new Order();
			newOrder.setId(orderId);
			OrdersManager.getInstance().setSelectedOrder(newOrder);
			// The placeholder holds only the id. The body text below is set again in
			// onServiceExecuted once the details have been parsed.
			order = newOrder;
            GetOrderDetailService.executeRequest(this, orderId);
		} else {
			order = OrdersManager.getInstance().getSelectedOrder();
			if (order != null)
				displayUI();
			else {
				// With no order to answer for, e.g. after the app was restarted, the screen closes.
				getActivity().finish();
				return;
			}
		}

		TextView body = (TextView) getView().findViewById(R.id.text_body);
		if (order != null)
			body.setText(order.getMessage());

		final Button buttonSend = (Button) getView().findViewById(R.id.btn_right);
		Button buttonLater = (Button) getView().findViewById(R.id.btn_left);

		buttonSend.setOnClickListener(buttonListener);
		buttonLater.setOnClickListener(buttonListener);

		// The button starts disabled. The watcher below enables it as soon as the answer has one
		// or more characters.
		buttonSend.setEnabled(false);

		responseBodyEdit = (EditText)getView().findViewById(R.id.text_answer);
		responseBodyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().length() > 0){
					buttonSend.setEnabled(true);
				} else
					buttonSend.setEnabled(false);
			}
		});

		MixpanelHelper.trackEditorQuestion("Viewed");
	}

	private void sendResponse(String response){
		// Uses the id of the order chosen in onViewCreated, or of the order reloaded from the
		// details response.
		MessageAnswerService.executeRequest(this, order.getId(), response);
		MixpanelHelper.trackEditorQuestion("Answered");
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The left button closes the screen without setting a result. Any other button using
			// this listener sends the answer, or moves focus to the answer box when it is empty.
			if (view.getId() == R.id.btn_left) {
				getActivity().finish();
			}
			else {
				String response = responseBodyEdit.getText().toString();
				if (response.length() == 0) {
					responseBodyEdit.requestFocus();
				}
				else
					sendResponse(response);
			}
		}
	};

	private void displayUI() {
		Picasso.with(getActivity())
				.load(order.getOriginalUrl())
				.placeholder(R.drawable.placeholder)
				.into(imgBefore, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						// On a failed load the same image is requested once more, with no
						// callback, so a second failure leaves the placeholder in place.
						Picasso.with(getActivity())
								.load(order.getOriginalUrl())
								.placeholder(R.drawable.placeholder)
								.into(imgBefore);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onServiceExecuted(String service, String response) {
		// Matches the finished request by its service name. The call to super then also forwards
		// the event to the host activity.
		if (service.equals(MessageAnswerService.getServiceName())) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else if (service.equals(GetOrderDetailService.getServiceName())) {
			try {
				// A response that is not valid JSON shows a toast and leaves the current order and
				// views unchanged.
				OrdersManager.getInstance().parseOrderDetailJson(new JSONObject(response));
				order = OrdersManager.getInstance().getSelectedOrder();
				displayUI();
				((TextView) getView().findViewById(R.id.text_body)).setText(order.getMessage());
			} catch (JSONException e) {
				Toast.makeText(getActivity(), R.string.error_order_detail, Toast.LENGTH_SHORT).show();
			}
		}

		super.onServiceExecuted(service, response);
	}

	@Override
	public void onServiceFailed(String service, VolleyError error) {
		super.onServiceFailed(service, error);
	}

	@Override
	public void onClick(View v) {

	}
}
