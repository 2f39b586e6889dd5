/*
 * Builds navigation drawer rows from NavigationFragment items. Title entries inflate an empty row,
 * other entries show their name and icon, and the subscriptions entry is also recolored from the
 * current user's subscription state. Rows are recycled through a tagged ViewHolder, and the view
 * type split keeps each recycled row matched to the kind of entry it was built for.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.fragments.NavigationFragment;
import com.ralteno.krome.android.ui.fragments.SubscriptionsListFragment;

import java.util.List;

public class NavigationFragmentsAdapter extends BaseAdapter<NavigationFragment> {

	public NavigationFragmentsAdapter(Context context) {
		super(context, R.layout.row_drawer, null);
	}

	public NavigationFragmentsAdapter(Context context, List<NavigationFragment> data) {
		super(context, R.layout.row_drawer, data);
	}

	/**
	 * Views looked up once per inflated row and stored as its tag; a title row's holder keeps
	 * every field null.
	 */
	private static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public View rowView;
		public View dividerView;
	}

	/**
	 * Titles, the recolored subscriptions entry and the other entries each get back only a row of
	 * their own type, so a recycled row never brings another type's holder or styling.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		NavigationFragment fragment = mData.get(position);
		// The title check runs first, so any title entry is type 0 even if it is the subscriptions
		// fragment; a non-title SubscriptionsListFragment gives 1 and any other entry gives 2.
		return fragment.isTitle() ? 0 : fragment instanceof SubscriptionsListFragment ? 1 : 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		NavigationFragment fragment = mData.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (fragment.isTitle()) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.null_row, parent, false);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_drawer, parent, false);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.rowView = convertView.findViewById(R.id.view_row);
				viewHolder.dividerView = convertView.findViewById(R.id.view_divider);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Title rows skip binding, which they must, since their holder has no views to set.
		if (!fragment.isTitle()) {
			viewHolder.name.setText(fragment.getName(convertView.getContext()));
			viewHolder.icon.setImageResource(fragment.getIconResId());

            // Subscribed users get a white background and primary_text_light, others the aqua
            // green background and primary_text_dark. The divider is made visible only for this
            // row; other rows keep their layout's setting.
            if (fragment instanceof SubscriptionsListFragment) {
                viewHolder.rowView.setBackgroundResource(User.getInstance().isSubscribed() ?
                        android.R.color.white :
                        R.color.krometheme_aqua_green);

                viewHolder.name.setTextColor(User.getInstance().isSubscribed() ?
                        getContext().getResources().getColor(android.R.color.primary_text_light) :
                        getContext().getResources().getColor(android.R.color.primary_text_dark) );

                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }

		return convertView;
	}

}
