/*
 * Lists the user's orders from the shared list in OrdersManager. The list is refreshed by
 * GetOrdersService when the view is created, on a swipe, and after a question answer is sent.
 * Replies come back through onServiceExecuted and onServiceFailed, which branch on the service
 * name. A tap on a ready order stores its position in selectedPosition and requests its detail.
 * The detail reply uses that position to pick the order, then opens either the question editor or
 * the before/after screen.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.OrdersAdapter;
import com.ralteno.krome.android.entities.Order;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.BeforeAfterActivity;
import com.ralteno.krome.android.ui.EditorQuestionActivity;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.webservices.GetOrderDetailService;
import com.ralteno.krome.android.webservices.GetOrdersService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersFragment extends BaseFragment implements NavigationFragment {
	
	private SwipeRefreshLayout refreshLayout;
	private ListView list;
	private ProgressBar progress;
	private OrdersAdapter adapter;
	private ArrayList<Order> orderList;
	private int selectedPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_orders, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		refreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.swipe_container));
		// A pull-to-refresh sends a new list request, and its reply turns the spinner off.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetOrdersService.executeRequest(MyOrdersFragment.this);
			}
		});
		
		refreshLayout.setColorSchemeResources(R.color.krometheme_mandatory_blue,
				R.color.krometheme_mandatory_blue,
				R.color.krometheme_medium_grey);
		
		list = ((ListView)view.findViewById(R.id.order_list));
		progress = (ProgressBar)view.findViewById(R.id.progress_bar);
		
		// The adapter is built once on this list. Later refreshes only call notifyDataSetChanged,
		// so new orders show only if they arrive through this same list object.
		orderList = OrdersManager.getInstance().getOrderList();
		adapter = new OrdersAdapter(getActivity(), orderList);
		
		// The progress bar shows only when nothing is cached yet; an empty list is also hidden
		// further down until a reply arrives.
		if(orderList.size() > 0){
			progress.setVisibility(View.GONE);
		}else{
			progress.setVisibility(View.VISIBLE);
		}
		
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= 0){
					
					((BaseActivity)getActivity()).showProgressDialog();
					
					selectedPosition = position;
					Order order = adapter.getItem(selectedPosition);
					// Only Completed, Payment_Pending and Question_Pending orders fetch details.
					// Any other status closes the progress dialog and shows a not-ready alert
					// instead.
					if(order.getStatus() == Order.Status.Completed || order.getStatus() == Order.Status.Payment_Pending ||
							order.getStatus() == Order.Status.Question_Pending){
						
						GetOrderDetailService.executeRequest(MyOrdersFragment.this, order.getId());
						((BaseActivity)getActivity()).onServiceStarted();
					}
					else{
						((BaseActivity)getActivity()).dismissProgressDialog();
						AlertFragmentHelper.showAlertDialog(getActivity(), R.string.order_not_ready, R.string.orders_in_progress);
					}
				}
			}
		});

		if(orderList.size() == 0)
			list.setVisibility(View.GONE);

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));

		// The list is requested every time the view is created, even when cached orders are
		// already shown.
		GetOrdersService.executeRequest(this);
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		//In case the state changes when the screen has been left
		//This will modify the view if it's already visible
		if(adapter != null){
			// Re-binds the list on return so any order changes made on another screen appear.
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//answer has been sent
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			AlertFragmentHelper.showAlertDialog(getActivity(), R.string.answer_sent_message, R.string.answer_sent_title);
			GetOrdersService.executeRequest(this);
		}	
	}
	
	@Override
	public String getTitle(Context context) {
		return getName(context);
	}
	
	@Override
	public String getName(Context context) {
		return context.getString(R.string.title_my_orders);
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_orders;
	}

	@Override
	public boolean isTitle() {
		// This entry is listed as a normal drawer item, not as a title row.
		return false;
	}

	@Override
	public void onServiceStarted() {
		
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		
		// Any service name other than the order list is treated as an order detail reply.
		if(service.equals(GetOrdersService.getServiceName())){
		
			progress.setVisibility(View.GONE);
			refreshLayout.setRefreshing(false);
			
			try {
				JSONObject json = new JSONObject(response);

				OrdersManager.getInstance().parseOrdersJson(json);
				adapter.notifyDataSetChanged();
				// A successful reply clears the no-internet message; an empty result shows the
				// no-orders text, and a non-empty one reveals the list.
				getView().findViewById(R.id.text_no_internet).setVisibility(View.GONE);
				if(adapter.isEmpty()){
					getView().findViewById(R.id.text_no_orders).setVisibility(View.VISIBLE);
				}else{
					getView().findViewById(R.id.text_no_orders).setVisibility(View.GONE);
					getView().findViewById(R.id.text_no_sign_in).setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				
			} catch (JSONException e) {
				Toast.makeText(getActivity(), R.string.error_order_list, Toast.LENGTH_SHORT).show();
			} catch (NullPointerException ex){
				
				// A NullPointerException anywhere in this branch is only printed. getView() is
				// null once the fragment's view is destroyed.
				ex.printStackTrace();
			}
		}else{
			try {
				JSONObject json = new JSONObject(response);
				// The selected order is read from the list at selectedPosition, not taken from the
				// parsed return value.
				Order order = OrdersManager.getInstance().parseOrderDetailJson(json, selectedPosition);
				OrdersManager.getInstance().setSelectedOrder(OrdersManager.getInstance().getOrderList().get(selectedPosition));
				
				// A question message opens the question flow. Any other type, or a null order, opens
				// the before/after screen.
				if(order != null && order.getMessageType() == Order.MESSAGETYPE_QUESTION){
					// A question already marked read shows an "already sent" alert instead of
					// opening the editor again.
					if(order.getMessageStatus() == Order.MESSAGESTATUS_READ){
						//answer already sent
						AlertFragmentHelper.showAlertDialog(getActivity(), R.string.answer_already_sent_message, R.string.answer_already_sent_title);
					}else{
						Intent intent = new Intent(getActivity(), EditorQuestionActivity.class);
						startActivityForResult(intent, 1);
					}
				}else{
					Intent i = new Intent(getActivity(), BeforeAfterActivity.class);
					startActivity(i);							
				}				
			} catch (JSONException e) {
				Toast.makeText(getActivity(), R.string.error_order_detail, Toast.LENGTH_SHORT).show();
			}						
		}
		
		super.onServiceExecuted(service, response);
	}

	@Override
	public void onServiceFailed(String service, VolleyError error) {
		try{
			if(service.equals(GetOrdersService.getServiceName())){
				progress.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				// A user id below 1 shows the sign-in message. Otherwise, the no-internet text
				// appears only if nothing is cached, so earlier orders stay visible after a failed
				// refresh.
				if(User.getInstance().getId() < 1){
					getView().findViewById(R.id.text_no_sign_in).setVisibility(View.VISIBLE);
				}else if(adapter.isEmpty()){
					getView().findViewById(R.id.text_no_internet).setVisibility(View.VISIBLE);
				}
			
			}else{
				super.onServiceFailed(service, error);
			}			
		}catch(NullPointerException ex){
			// If the view parts are gone, the failure falls back to the base handling.
			super.onServiceFailed(service, error);
		}
	}
}
