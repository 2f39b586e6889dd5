/*
 * One page of the welcome pager, chosen by a WelcomePageType passed in the arguments. Pages first
 * through sixth share one layout. The seventh has start buttons that open MainActivity and finish
 * the host, plus a ratings panel that can be opened. When the session holds an unused promotion,
 * the seventh also shows a banner whose text depends on the promotion type and which slides in
 * after two seconds. Pages whose layout has a gif view play a gif that follows the visibility
 * hint, and each completed loop asks a WelcomeActivity host for the next page. Visibility changes
 * on the first and last pages go to Mixpanel.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.MainActivity;
import com.ralteno.krome.android.ui.WelcomeActivity;
import com.ralteno.krome.android.ui.widgets.AnimatedLayout;
import com.ralteno.krome.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WelcomeFragment extends BaseFragment {

    /**
     * Argument key under which the page type is stored.
     */
    public static final String ENUM_KEY = "EUM_KEY";

    public static enum WelcomePageType {
        first(0),
        second(1),
        third(2),
        fourth(3),
        fifth(4),
        sixth(5),
        seventh(6);

        /**
         * Equals the constant's position, from 0 for first to 6 for seventh.
         */
        public int value;
        private WelcomePageType(int value) {
            this.value = value;
        }
    }
    /**
     * Overwritten in onCreate with the type from the arguments.
     */
    private WelcomePageType type = WelcomePageType.first;

    public interface WelcomeListener{
        void onPageSelected(WelcomePageType type);
    }
    /**
     * Set in onAttach only when the host implements WelcomeListener.
     */
    private WelcomeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments hold a WelcomePageType under ENUM_KEY.
        type = (WelcomePageType) getArguments().getSerializable(ENUM_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        switch (type){
            case first:
            case second:
            case third:
            case fourth:
            case fifth:
            case sixth:
            default:
                // default shares this layout, so every type other than seventh gets the common
                // page.
                view = inflater.inflate(R.layout.fragment_welcome_first, container, false);
                break;
            case seventh:
                // The seventh page uses the layout named "sixth" and wires both of its buttons to
                // buttonClick.
                view = inflater.inflate(R.layout.fragment_welcome_sixth, container, false);
                view.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClick();
                    }
                });

                view.findViewById(R.id.btn_get_it_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClick();
                    }
                });

                // bottom slide ratings
                final Animation animationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
                final Animation animationSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
                final AnimatedLayout layoutRatings = (AnimatedLayout)view.findViewById(R.id.layout_ratings);

                // AnimatedLayout plays the slide-up animation when the panel is shown and the
                // slide-down one when it is hidden.
                layoutRatings.setInAnimation(animationSlideUp);
                layoutRatings.setOutAnimation(animationSlideDown);

                ImageView stars = (ImageView)view.findViewById(R.id.image_stars);
                // Picasso shows the bundled drawable while the remote image loads.
                Picasso.with(getActivity()).load("http://ratings.example/images/rate/rating-short.png").placeholder(R.drawable.stars).into(stars);
                ImageView starsFull = (ImageView)view.findViewById(R.id.image_stars_full);
                Picasso.with(getActivity()).load("http://ratings.example/images/rate/rating-full.png").placeholder(R.drawable.ratings_detail).into(starsFull);

                // The short stars and the dropdown icon both open the panel, and the close text
                // hides it.
                stars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutRatings.setVisibility(View.VISIBLE);
                    }
                });
                view.findViewById(R.id.image_dropdown).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutRatings.setVisibility(View.VISIBLE);
                    }
                });
                view.findViewById(R.id.text_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutRatings.setVisibility(View.GONE);
                    }
                });

                final AnimatedLayout layoutInitialPromo = (AnimatedLayout) view.findViewById(R.id.layout_first_photo);
                final Animation animationSlideUpDialog = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_dialog);
                final Animation animationSlideDownDialog = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_dialog);
                // The banner appears only for a non-empty promotion while the session's orders
                // flag is unset; the start-button label below uses the same test.
                if (Session.getInstance().getPromotion() != null && !Session.getInstance().getPromotion().isEmpty() && !Session.getInstance().isOrdersFlag()) {
                    Promotion promo = Session.getInstance().getPromotion();
                    View addendum = view.findViewById(R.id.text_current_price_addendum);
                    // The addendum starts hidden; only the FreePaid branch shows it.
                    addendum.setVisibility(View.GONE);
                    if (promo.isFreeTrial()) {
                        ((TextView) view.findViewById(R.id.text_first_photo)).setText("YOUR FIRST PHOTO");
                        ((TextView) view.findViewById(R.id.text_current_price)).setText("IS A FREE PREVIEW");
                        view.findViewById(R.id.text_save_price).setVisibility(View.GONE);
                    } else if (promo.getType() == Promotion.PromoType.FixedPrice) {
                        ((TextView) view.findViewById(R.id.text_first_photo)).setText("YOUR FIRST PHOTO");
                        ((TextView) view.findViewById(R.id.text_current_price)).setText("IS JUST " + Utils.formatPrice(promo.getValue()));
                        ((TextView) view.findViewById(R.id.text_save_price)).setText(R.string.welcome_promo_banner_savings_message);
                        view.findViewById(R.id.text_save_price).setVisibility(View.VISIBLE);
                    } else if (promo.getType() == Promotion.PromoType.FreePaid) {
                        ((TextView) view.findViewById(R.id.text_first_photo)).setText("YOUR FIRST PHOTO");
                        ((TextView) view.findViewById(R.id.text_current_price)).setText(R.string.promo_is_included);
                        addendum.setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.text_save_price)).setText(R.string.welcome_promo_banner_savings_message);
                        view.findViewById(R.id.text_save_price).setVisibility(View.VISIBLE);
                    } else {
                        // products
                        double productCost = Session.getInstance().getProductList().get(0).getPrice();

                        double freeCredits = 0;
                        double credits = 0;
                        double percentage = 0;

                        String discountText;
                        // Exactly one of the three amounts is set: free credits, then a credit
                        // coupon, otherwise a percentage.
                        if (promo.getType() == Promotion.PromoType.FreeCredits) {
                            freeCredits = promo.getValue();
                            discountText = Utils.formatPrice(freeCredits);
                        } else if (promo.getCouponType() == Promotion.CouponType.Credits) {
                            credits = promo.getValue();
                            discountText = Utils.formatPrice(credits);
                        } else {
                            percentage = promo.getValue();
                            discountText = Utils.formatPercentage(percentage) + "%";
                        }

                        // TODO : check condition "quantity"

                        double totalDiscount = freeCredits + credits + productCost * percentage / 100;
                        // Example: a price of 20 with 25 percent gives a discount of 5 and a total
                        // of 15; 25 in credits gives 20 - 25, which is clamped to 0.
                        double totalCost = Math.max(0, productCost - totalDiscount);

                        // The format strings take the final price, then the discount text and the
                        // original price.
                        String currentPrice = String.format(getString(R.string.subtitle_initial_promotion_banner), Utils.formatPrice(totalCost));
                        ((TextView) view.findViewById(R.id.text_current_price)).setText(currentPrice);

                        String savePrice = String.format(getString(R.string.body_initial_promotion_banner), discountText, Utils.formatPrice(productCost));
                        ((TextView) view.findViewById(R.id.text_save_price)).setText(Html.fromHtml(savePrice));
                    }

                    // The banner enters with the slide-down-dialog animation and leaves with the
                    // slide-up-dialog one.
                    layoutInitialPromo.setInAnimation(animationSlideDownDialog);
                    layoutInitialPromo.setOutAnimation(animationSlideUpDialog);

                    view.findViewById(R.id.btn_x_initial_promotion).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layoutInitialPromo.setVisibility(View.GONE);
                        }
                    });

                    // Shows the banner 2000 ms after the view is built, using its in animation.
                    layoutInitialPromo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutInitialPromo.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
        }

        // start button
        final Button buttonStart = (Button)view.findViewById(R.id.button_start);
        // Null on layouts without this button, so only pages that have it get a label.
        if (buttonStart != null) {
            final Promotion promo = Session.getInstance().getPromotion();
            if (promo == null || promo.isEmpty() || Session.getInstance().isOrdersFlag()) {
                buttonStart.setText(R.string.home_try_now);
            } else {
                if (promo.isFreeTrial()) {
                    buttonStart.setText(R.string.home_try_now_free);
                } else if (promo.isFixedPrice()) {
                    // For a fixed-price promotion the label is the welcome_get_photo text followed
                    // by the formatted price.
                    buttonStart.setText(getString(R.string.welcome_get_photo) + " " + Utils.formatPrice(promo.getValue()));
                } else {
                    buttonStart.setText(R.string.home_try_now);
                }
            }
        }

        return view;
    }
    private void buttonClick(){
        // Finishing the host after starting MainActivity takes the welcome screens off the back
        // stack, and the slide transition replaces the default one.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        if(activity instanceof WelcomeListener){
            listener = (WelcomeListener)activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A tap anywhere on the page reports the page's type to the host listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageSelected(WelcomeFragment.this.type);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shared by onResume, which creates it, and setUserVisibleHint, which starts and stops it.
     */
    private GifDrawable gif;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onResume creates the gif, so a null gif is skipped; hiding
        // the page rewinds to frame 0 so the gif replays from the start.
        if(gif != null){
            if(isVisibleToUser){
                gif.start();
            } else {
                gif.stop();
                gif.seekTo(0);
            }
        }

        // The event is sent on every hint call, visible or not, and only for the first and last
        // pages.
        if(type == WelcomePageType.first){
            JSONObject params = Utils.jsonBuilder("Welcome page", "first");
            MixpanelHelper.trackEvent("Welcome page", params);
        } else if(type == WelcomePageType.seventh){
            JSONObject params = Utils.jsonBuilder("Welcome page", "last");
            MixpanelHelper.trackEvent("Welcome page", params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        // Only layouts that contain a gif_view go on to play a gif.
        GifImageView gifView = (GifImageView)view.findViewById(R.id.gif_view);

        if(gifView != null) {
            final ImageView image = (ImageView) view.findViewById(R.id.image_view);

            // The last resume's gif is replaced below, so its native frames are freed first.
            if (gif != null) {
                gif.recycle();
            }

            switch (type) {
                case first:
                    try {
                        // The first page rewinds to frame 0 before starting while the second
                        // starts directly; both load the same resource.
                        gif = new GifDrawable(getResources(), R.drawable.welcome_ins_11);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    gifView.setImageDrawable(gif);
                    // The still image is hidden so the gif takes its place.
                    image.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                    gif.seekTo(0);
                    gif.start();
                    break;
                case second:
                    try {
                        gif = new GifDrawable(getResources(), R.drawable.welcome_ins_11);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    gifView.setImageDrawable(gif);
                    image.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                    gif.start();
                    break;
                default:
                    break;
            }

            // Each completed loop advances the welcome pager, but only when the host is
            // WelcomeActivity. A page resumed offscreen keeps its gif stopped until
            // setUserVisibleHint shows it.
            if (gif != null) {
                if (!getUserVisibleHint()) {
                    gif.stop();
                }
                // A listener is added on every resume that reaches this point.
                gif.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        // show the next page
                        if (getActivity() instanceof WelcomeActivity) {
                            ((WelcomeActivity) getActivity()).showNext();
                        }
                    }
                });
            }
        }
    }
}
