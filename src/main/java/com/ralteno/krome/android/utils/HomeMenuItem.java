/*
 * Adapts an edit request option into a home menu entry. The constructor copies the option's
 * fields, then uses its name to decide whether the entry allows more requests and which drawable
 * is its icon. getOrderType combines that flag with the option's type into one of the order-type
 * strings. The gallery flow reads that string from a bundle under EXTRA_ORDER_TYPE to pick its
 * request code.
 */
package com.ralteno.krome.android.utils;

import android.widget.ImageView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditRequestOption;

public class HomeMenuItem extends EditRequestOption {

    public static final String ORDER_TYPE_EXPRESS = "ORDER_TYPE_EXPRESS";
    public static final String ORDER_TYPE_REGULAR = "ORDER_TYPE_REGULAR";
    public static final String ORDER_TYPE_LOOKBOOK = "ORDER_TYPE_LOOKBOOK";
    public static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";

    /**
     * Name matching only ever sets this to true and never back to false, so calling
     * fromEditRequestOption again does not clear it.
     */
    private Boolean allowsForMoreRequests = false;
    private int iconResId;
    private Object extra;

    public HomeMenuItem(EditRequestOption editRequestOption){
        fromEditRequestOption(editRequestOption);
    }

    public Boolean allowsForMoreRequests() {
        return allowsForMoreRequests;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra){
        this.extra = extra;
    }

    public void setAllowsForMoreRequests(Boolean allowsForMoreRequests) {
        this.allowsForMoreRequests = allowsForMoreRequests;
    }

    public void fromEditRequestOption(EditRequestOption option){
        setName(option.getName());
        setId(option.getId());
        setPrice(option.getPrice());
        setHint(option.getHint());
        setRequiresComment(option.requiresComment());
        setType(option.getType());
        setAllowsForeMoreRequests();
        setIcon();
    }

    private void setAllowsForeMoreRequests(){
        if (getName() != null &&
                (getName().equals("More") || getName().equals("Lookbook Designs"))) {
            setAllowsForMoreRequests(true);
        }
    }

    /**
     * Names are matched exactly, including the line break in "Surprise\nMe". An unmatched name
     * falls back to the change-background icon, while a null name leaves iconResId at 0.
     */
    private void setIcon() {
        if (getName() != null) {
            if (getName().equals("Change Background")) {
                iconResId = R.drawable.ic_change_background;
            } else if (getName().equals("Surprise\nMe")) {
                iconResId = R.drawable.ic_surprise_me;
            } else if (getName().equals("Make Me Look Great")) {
                iconResId = R.drawable.ic_make_me_look_good;
            } else if (getName().equals("Lookbook Designs")) {
                iconResId = R.drawable.ic_lookbook_design;
            } else if (getName().equals("More")) {
                iconResId = R.drawable.ic_more;
            } else {
                iconResId = R.drawable.ic_change_background;
            }
        }
    }

    /**
     * The lookbook type is checked first, and otherwise the flag decides. An item named "More" of
     * another type is regular, and any name without the flag is express.
     */
    public String getOrderType(){
        return  (getType() == EditRequestOption.ORDER_TYPE_LOOKBOOK)?ORDER_TYPE_LOOKBOOK:(allowsForMoreRequests)?ORDER_TYPE_REGULAR:ORDER_TYPE_EXPRESS;
    }

    public boolean isExpressOrder(){
        return  (getOrderType() == ORDER_TYPE_EXPRESS || getOrderType() == ORDER_TYPE_LOOKBOOK);
    }

    public void putIconInto(ImageView icon) {
        if (icon != null) {
            icon.setImageResource(iconResId);
        }
    }

}
