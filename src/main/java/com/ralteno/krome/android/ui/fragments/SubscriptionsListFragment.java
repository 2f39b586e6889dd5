/*
 * Shows one of two things, picked from the User singleton's subscribed flag each time the view is
 * built: the plans a user can buy, or the user's current subscription. For an unsubscribed user it
 * requests the plan list. When the response reaches onServiceExecuted, it adds one button per
 * enabled plan, and each button opens SubscriptionSummaryActivity with that plan's key and price.
 * For a subscribed user it fills the status layout and offers an unsubscribe prompt. Confirming
 * the prompt clears the subscription and tells the host MainActivity to show its home fragment.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Plan;
import com.ralteno.krome.android.entities.Subscription;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.MainActivity;
import com.ralteno.krome.android.ui.SubscriptionSummaryActivity;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GetListPlansService;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsListFragment extends BaseFragment implements NavigationFragment, AlertFragmentHelper.AlertFragmentListener {

    /**
     * Request id passed to AlertFragmentHelper.showPrompt and handed back to onPositiveClick.
     */
    public final static int DIALOG_UNSUBSCRIBE = 143;
    /**
     * Captured in onCreateView so that onViewCreated fills the same layout that was inflated, even
     * if the user's state changes in between.
     */
    private boolean isSubscribed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isSubscribed = User.getInstance().isSubscribed();


        return !isSubscribed ?
                inflater.inflate(R.layout.fragment_subscriptions, container, false) :
                inflater.inflate(R.layout.fragment_your_subscription, container, false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle( getTitle( getActivity() ) );
        if (!isSubscribed) {
            displaySubscriptionList(view);
        } else {
            displaySubscriptionStatus(view);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void displaySubscriptionStatus(final View view) {
        // isGold picks the wording: gold users see a monthly count of used out of maximum, other
        // users see their pending orders.
        final boolean isGold = User.getInstance().getSubscription().isGold();
        final Subscription sub = User.getInstance().getSubscription();
        String statusMessage;
        // color resource as RRGGBB, alpha dropped
        String colorPlatinum = String.format("%X", this.getResources().getColor( R.color.krometheme_platinum_plan) ).substring( 2 );
        // Example: a resource color of 0xFFC0C0C0 formats as "FFC0C0C0" and substring(2) leaves
        // "C0C0C0", so the used count is wrapped in a font tag with that color.
        statusMessage = "You have <font color=\"#" + colorPlatinum + "\">" + sub.getUsedPhotos() ;
        // Below the maximum the user may still order. The word is singular only when exactly one
        // is used: 1 of 3 gives "You have 1 order pending", 2 of 3 gives "2 orders pending".
        if ( sub.getUsedPhotos() < sub.getMaxPhotos() )
        {
            if ( sub.getUsedPhotos() == 1)
            {
               statusMessage += " order </font>";
            }
            else
            {
                statusMessage += " orders </font>";
            }
            statusMessage += " pending. You can start your next order under the subscription plan.";
        }
        else
        {
            // At or above the maximum the text asks the user to wait instead of inviting a new
            // order.
            statusMessage += " orders </font>. Please wait to get at least one of them finished before ordering your next photo.";
        }

        TextView planStatusView = (TextView) view.findViewById( R.id.text_plan_status );
        if( isGold )
        {
            String colorGold = String.format("%X", this.getResources().getColor( R.color.krometheme_gold_plan) ).substring( 2 );
            // For gold the message built above is replaced entirely; 2 used of 5 reads "You have
            // used 2 of 5 photos order from subscription plan this month."
            statusMessage="You have used <font color=\"#" + colorGold + "\">" + sub.getUsedPhotos() + " of "+ sub.getMaxPhotos() +"</font> photos order from subscription plan this month.";

        }
        // Html.fromHtml turns the font tag into a colored span.
        planStatusView.setText( Html.fromHtml(statusMessage), TextView.BufferType.SPANNABLE  );

        // plan name
        ((TextView) view.findViewById(R.id.text_subscription_plan)).setText(sub.getName());

        // plan description
        ((TextView) view.findViewById(R.id.text_subscription_detail)).setText(sub.getDescription());

        ((TextView) view.findViewById(R.id.text_plan_price)).setText(Utils.formatPrice(sub.getPrice()));
        ((TextView) view.findViewById(R.id.text_plan_renew)).setText(sub.getRenewDate());


        ImageView paymentMethod = (ImageView) view.findViewById(R.id.image_payment_method);
        // Picasso loads the payment-method image from the subscription's URL asynchronously into
        // the image view.
        Picasso.with( getActivity() ).load(sub.getPaymentTypeUrl()).into(paymentMethod);

        // Unsubscribe
        view.findViewById(R.id.btn_unsubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three wordings: with every photo used, a bare question; for gold with photos
                // left, a reminder of the remainder and renewal date; otherwise the renewal date
                // and a nudge to order more.
                String dialogMessage = "Do you really want to unsubscribe from your ";
                // TODO : take from string.xml
                if ( User.getInstance().getSubscription().getUsedPhotos() == User.getInstance().getSubscription().getMaxPhotos() )
                {
                    dialogMessage += sub.getName() + "?";
                }
                else
                if( isGold )
                {
                    dialogMessage += sub.getName() + "?\n\n";
                    // Example: max 4 and used 1 gives "You still have 3 photo for this month's
                    // subscription".
                    dialogMessage += "You still have " + (sub.getMaxPhotos() - sub.getUsedPhotos()) + " photo for this month's subscription that renews on " ;
                    dialogMessage += sub.getRenewDate() + "\n\n";
                    dialogMessage += "Why don't you use the remaining photos and then unsubscribe?";
                }
                else
                {
                    dialogMessage += sub.getName() + "?\n\n";
                    dialogMessage += "Your renewal day is " ;
                    dialogMessage += sub.getRenewDate() + "\n\n";
                    dialogMessage += "Order more Krome photos now and you can unsubscribe at your renewal date." ;
                }

                // The fragment itself is the listener, so the "Yes, Unsubscribe" answer comes back
                // to onPositiveClick with DIALOG_UNSUBSCRIBE.
                AlertFragmentHelper.showPrompt(getActivity(),
                        dialogMessage,
                        SubscriptionsListFragment.this, DIALOG_UNSUBSCRIBE, "Are you sure?", "Yes, Unsubscribe", "Nevermind");
            }
        });
    }


    private void displaySubscriptionList(final View view) {
        // Only starts the request; the plan buttons are built later, in onServiceExecuted.
        GetListPlansService.executeRequest(this);
    }

    @Override
    public void onServiceExecuted(String service, String response) {
        super.onServiceExecuted(service, response);
        // Responses from other services are ignored, and so is a plan list that arrives after the
        // view is gone, since the buttons need a root to attach to.
        if (service.equals(GetListPlansService.getServiceName()) && getView() != null) {
            try {
                // Expects a JSON object holding a "plans" array; each element is loaded into a
                // fresh Plan, and disabled plans get no button.
                JSONArray plans = new JSONObject(response).getJSONArray("plans");
                for (int i = 0; i < plans.length(); i++) {
                    final Plan plan = new Plan();
                    plan.loadFromJSON(plans.getJSONObject(i));
                    if (!plan.isEnabled()) {
                        continue;
                    }
                    // Each enabled plan is a button that opens its summary.
                    Button button = new Button(getActivity());
                    // Button text is the name and formatted price, then the description on a
                    // second line.
                    button.setText(plan.getName() + " - " + Utils.formatPrice(plan.getPrice()) + "\n" + plan.getDescription());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SubscriptionSummaryActivity.class);
                            // plan is a new final local on each pass, so each listener sends its
                            // own plan's key and price.
                            intent.putExtra(SubscriptionSummaryActivity.PLAN_KEY, plan.getPlanKey());
                            intent.putExtra(SubscriptionSummaryActivity.PRICE, plan.getPrice());
                            startActivity(intent);
                        }
                    });
                    ((ViewGroup) getView()).addView(button);
                }
            } catch (JSONException e) {
                // On malformed JSON the error is only printed, and buttons added before the
                // failing element stay on screen.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPositiveClick(int idDialog) {
        // Acts on any positive answer, since DIALOG_UNSUBSCRIBE is the only prompt this fragment
        // opens; the host must be a MainActivity for the cast.
        User.getInstance().clearSubscription();
        ((MainActivity)getActivity()).showHomeFragment();
        super.onPositiveClick(idDialog);
    }

    @Override
    public String getTitle(Context context) {
        return getName(context);
    }

    @Override
    public String getName(Context context) {
        // Unlike the layout choice, the name and icon read the subscription state on every call,
        // so they follow it at once.
        return context.getString(!User.getInstance().isSubscribed() ?
                R.string.title_subscriptions :
                R.string.title_your_subscription);
    }

    @Override
    public int getIconResId() {
        return !User.getInstance().isSubscribed() ?
                R.drawable.ic_add_subscription :
                R.drawable.ic_your_subscription;
    }

    @Override
    public boolean isTitle() {
        return false;
    }
}
