/*
 * Binds a list of edit categories to an ExpandableListView, inflating one row layout for category
 * rows and another for option rows. Option rows show the option's name and a price line, and that
 * line depends on two switches: the re-edit flag hides it, and the price override replaces each
 * option's own price. Both setters store the new value and then call notifyDataSetChanged, so rows
 * already on screen are bound again with it. Session is read on each bind, so its price hiding
 * also applies without a setter call.
 */
package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditCategory;
import com.ralteno.krome.android.entities.EditRequestOption;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request picker: categories are the groups and their request options the children, in the same
 * order as the list given, so a (group, child) position maps straight back to
 * EditOptionsManager.getEditOption(group, child).
 */
public class EditOptionsAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<EditCategory> mCategories;
    /**
     * While true, every option row hides its price, whatever the override or the session says.
     */
    private boolean mReedit = false;
    /**
     * Price shown for every option instead of its own when set (not NaN).
     */
    private double mPriceOverride = Double.NaN;

    /**
     * The list is stored as given, not copied, so changes made to it later appear once
     * notifyDataSetChanged runs.
     */
    public EditOptionsAdapter(Context context, ArrayList<EditCategory> categories) {
        mContext = context;
        mCategories = categories;
    }

    public void setReedit(boolean reedit) {
        mReedit = reedit;
        // Rows already shown are bound again, so their price lines appear or vanish right away.
        notifyDataSetChanged();
    }

    public void setPriceOverride(double priceOverride) {
        // Passing Double.NaN switches the rows back to each option's own price.
        mPriceOverride = priceOverride;
        notifyDataSetChanged();
    }

    /**
     * A category with a null option list counts as having no children, so getChildrenCount returns
     * 0 instead of throwing.
     */
    private List<EditRequestOption> getOptions(int groupPosition) {
        List<EditRequestOption> options = mCategories.get(groupPosition).getRequestOptions();
        return options == null ? new ArrayList<EditRequestOption>() : options;
    }

    @Override
    public int getGroupCount() {
        // A null category list shows an empty list rather than failing.
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getOptions(groupPosition).size();
    }

    @Override
    public EditCategory getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public EditRequestOption getChild(int groupPosition, int childPosition) {
        return getOptions(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; because hasStableIds returns false, the list does not treat them
        // as lasting identities when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; inflating with attachToRoot false applies the
            // parent's layout params without adding the row to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_edit_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_edit_option, parent, false);
        }
        EditRequestOption option = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.name)).setText(option.getName());

        // A re-edit is not priced per request, and prices are hidden while the session says so
        // (first-time users, fixed-price promotion).
        TextView price = (TextView) convertView.findViewById(R.id.price);
        // Hiding wins over the override, so a re-edit with an override set still shows no price.
        if (mReedit || Session.getInstance().shouldHidePrices()) {
            price.setVisibility(View.GONE);
        } else {
            // With mPriceOverride NaN, an option priced 12.5 shows "$" followed by
            // Utils.formatPrice(12.5); with an override of 5, every option shows
            // Utils.formatPrice(5).
            price.setText("$" + Utils.formatPrice(Double.isNaN(mPriceOverride) ? option.getPrice() : mPriceOverride));
            // Set explicitly because a recycled row may still be GONE from an earlier bind.
            price.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every option row can be clicked.
        return true;
    }
}
