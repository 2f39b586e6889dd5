/*
 * Binds Order items to order list rows: an order number title, the date, status text in its status
 * color, an attention icon for some states, and a thumbnail loaded by Picasso. Rows are recycled
 * through a ViewHolder kept as the view tag.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Order;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrdersAdapter extends BaseAdapter<Order> {

	/**
	 * Shadows BaseAdapter.mData: getView reads this field while getCount reads the base one, so
	 * both must point at the same list; the one-argument constructor leaves this one null until
	 * updateData runs.
	 */
	List<Order> mData = null;

	public OrdersAdapter(Context context) {
		super(context, R.layout.row_order, null);
	}

	public OrdersAdapter(Context context, List<Order> data) {
		super(context, R.layout.row_order, data);

		mData = data;
	}

	@Override
	public void updateData(List<Order> orders) {
		// Keep the base list in sync so getCount matches the shown data
		super.updateData(orders);
		mData = orders;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView badge;
		public TextView date;
		public TextView status;
		public ImageView thumb;
		public ImageView icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A row is inflated and its views looked up only when no recycled row is offered.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_order, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.text_order_id);
			viewHolder.badge = (TextView) convertView.findViewById(R.id.text_badge);
			viewHolder.date = (TextView) convertView.findViewById(R.id.text_order_date);
			viewHolder.status = (TextView) convertView.findViewById(R.id.text_status);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.message_type_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Order order = mData.get(position);

		// For example, an order with id 42 shows "Order 42"; the badge is hidden on every row.
		viewHolder.title.setText("Order " + order.getId());
		viewHolder.badge.setVisibility(View.GONE);
		viewHolder.date.setText(order.getDate());

		// Status supplies both a string resource and a color, so the text and its color change
		// together.
		viewHolder.status.setText(order.getStatus().res);
		viewHolder.status.setTextColor(order.getStatus().color);

		// The icon and the status text exclude each other: a pending question, or a completed
		// order with a warning message, shows an icon instead of the status. Every branch sets both
		// visibilities because recycled rows keep the previous row's state.
		if (order.getStatus() == Order.Status.Question_Pending) {
			viewHolder.icon.setImageResource(R.drawable.ic_orange_important);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.status.setVisibility(View.GONE);
		} else if (order.getStatus() == Order.Status.Completed && order.getMessageType() == Order.MESSAGETYPE_WARNING) {
			viewHolder.icon.setImageResource(R.drawable.ic_red_very_important);
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.status.setVisibility(View.GONE);
		} else {
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.VISIBLE);
		}
		// Picasso shows the placeholder until the thumbnail loads, and a new into call on a
		// recycled view replaces that view's earlier request.
		Picasso.with(getContext())
				.load(order.getThumbnailUrl())
				.placeholder(R.drawable.placeholder)
				.into(viewHolder.thumb);

		return convertView;
	}
}
