/*
 * Drives the home screen and the network replies that feed it. onCreateView may send the user
 * straight to the orders screen based on extras on the activity intent, onViewCreated requests the
 * home menu and runs the one-time prompts, and onResume fills the welcome card, promotion text and
 * image cards from Session before calling HomeInfoService. Replies reach onServiceExecuted and
 * onServiceFailed keyed by service name; they store results in Session and re-run the display
 * methods, which read Session and do nothing once the view is gone. Pending reference photos held
 * on User are re-uploaded one at a time through TagsManager, each success or 409 reply advancing
 * the index and calling uploadNextReferencePhoto again, with the orderId field shared across that
 * chain.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.EditRequestOption;
import com.ralteno.krome.android.entities.LoyaltyPromotion;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.FreePreviewActivity;
import com.ralteno.krome.android.ui.HelpActivity;
import com.ralteno.krome.android.ui.HowWorksWelcomeActivity;
import com.ralteno.krome.android.ui.InfoDialogActivity;
import com.ralteno.krome.android.ui.LookbooksActivity;
import com.ralteno.krome.android.ui.MainActivity;
import com.ralteno.krome.android.ui.YourInformationActivityDialog;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.utils.HomeMenu;
import com.ralteno.krome.android.utils.HomeMenuFactory;
import com.ralteno.krome.android.utils.HomeMenuItem;
import com.ralteno.krome.android.utils.LicensingHelper;
import com.ralteno.krome.android.utils.RoundCornerTransform;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.EditorMessageService;
import com.ralteno.krome.android.webservices.GetLookbooksService;
import com.ralteno.krome.android.webservices.GetOrderStatusService;
import com.ralteno.krome.android.webservices.GetUserPromotionService;
import com.ralteno.krome.android.webservices.HomeInfoService;
import com.ralteno.krome.android.webservices.PendingMessagesService;
import com.ralteno.krome.android.webservices.PurchaseProfileService;
import com.ralteno.krome.android.webservices.ReferenceUploadService;
import com.ralteno.krome.android.webservices.VolleyServiceListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the navigation entry for the home screen and as the Volley listener passed by this to
 * HomeInfoService, GetLookbooksService and ReferenceUploadService, so one pair of callbacks
 * handles several services told apart by their service name.
 */
public class HomeFragment extends BaseFragment implements NavigationFragment, VolleyServiceListener {

    /**
     * Preference flag written as true before the license check starts, so the check runs only
     * while the stored flag is still false; both license methods read it with a default of false.
     */
    private static final String PREF_LICENSESTATUS_TRACKING_DONE =
            "PREF_LICENSESTATUS_TRACKING_DONE";
    /**
     * Dialog id handed to showPrompt and matched in onPositiveClick and onNegativeClick, so the
     * new-version prompt is told apart from dialog ids the base class handles.
     */
    private static final int DIALOG_NEW_VERSION = 107;
    /**
     * Preference key read with a default of true, so the tutorial shows while the key is absent
     * and is switched off by displayTutorial right before it is shown.
     */
    private static final String PREF_FIRSTTIME_TUTORIALDIALOG_SHOWN = "PREF_FIRSTTIME_TUTORIALDIALOG_SHOWN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the help action
        // would not appear.
        setHasOptionsMenu(true);

        // The extras are removed before navigating so a later view creation from the same activity
        // intent does not redirect again. Example: ORDER_ID 5 with SRC 2 removes both extras and
        // opens My Orders; the SRC check below then reads the default 0 and does not open the
        // screen a second time.
        if (getActivity().getIntent().getIntExtra("ORDER_ID", 0) > 0) {
            getActivity().getIntent().removeExtra("SRC");
            getActivity().getIntent().removeExtra("ORDER_ID");
            ((MainActivity) getActivity()).showMyOrdersFragment();
        }
        // Handles the SRC value 2 arriving without a positive ORDER_ID, again clearing the extra
        // first so the redirect happens once.
        if (getActivity().getIntent().getIntExtra("SRC", 0) == 2) {
            getActivity().getIntent().removeExtra("SRC");
            ((MainActivity) getActivity()).showMyOrdersFragment();
        }
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the version prompt, so the returning-customer dialog is started first when
        // both apply.
        showLoginConfirm();
        // Passing this as the listener routes the answer back to onPositiveClick or
        // onNegativeClick with DIALOG_NEW_VERSION, and both clear the session flag so the prompt
        // is not raised again in the session.
        if (Session.getInstance().isLastVersion()) {
            AlertFragmentHelper.showPrompt(getActivity(), Session.getInstance().getNewVersionMessage(), this, DIALOG_NEW_VERSION,
                    getString(R.string.app_news), getString(R.string.download_now),
                    getString(R.string.later));

        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));


        // MENU_CODE_FIRST is for first-time users and MENU_CODE_SECOND for returning users. The menu arrives
        // through homeMenuListener, which adds views only if the fragment view still exists.
        if (Session.getInstance().isFirstTimeUser())
        {
            EditOptionsManager.getInstance().getHomeMenu(getActivity(), EditOptionsManager.MENU_CODE_FIRST, homeMenuListener);
        }
        else
        {
            EditOptionsManager.getInstance().getHomeMenu(getActivity(), EditOptionsManager.MENU_CODE_SECOND, homeMenuListener);
        }

        // The license check and the tutorial run on every view creation, but each is guarded by
        // its own preference flag.
        trackLicenseStatus();

        displayTutorial();
    }

    @Override
    public void onResume() {
        // The whole screen is rebuilt on each resume, so text, images and listeners follow
        // whatever Session holds at that moment.
        super.onResume();

        // Returning users and first-time users get different screen-view names and a different
        // Mixpanel type value; only returning users have their pending reference photos checked.
        if (!Session.getInstance().isFirstTimeUser())
        {
            AnalyticsHelper.trackScreenview("Home - RC");
            JSONObject params = Utils.jsonBuilder("type", "returning user");
            MixpanelHelper.trackEvent("Home Screen", params);

            // When no pending record is found the stored record is still deleted, so a partial or
            // unreadable record cannot linger.
            if (User.getInstance().getPendingReferencePhotos(getActivity()) != null)
            {
                verifyPendingPhotoOrderStatus();
            }
            else
            {
                User.getInstance().deletePendingReferencePhotos(getActivity());
            }
        }
        else
        {
            AnalyticsHelper.trackScreenview("Home - FT");
            JSONObject params = Utils.jsonBuilder("type", "trial user");
            MixpanelHelper.trackEvent("Home Screen", params);
        }

        // getView is not null-checked here because onResume follows onViewCreated for this
        // fragment, so the view already exists.
        View view = getView();

        final View homeWelcomeNewLayout = view.findViewById(R.id.layout_welcome_new);
        final View homeWelcomeReturningLayout = view.findViewById(R.id.layout_welcome_returning);

        final ImageView imageNewsFeedCard = (ImageView) view.findViewById(R.id.image_home_card);
        final ImageView imageGetInspired = (ImageView) view.findViewById(R.id.image_getinspired_card);
        final TextView getInspiredLabel = (TextView) view.findViewById(R.id.get_inspired_label);

        String customerGalleryImage = Session.getInstance().getEditExampleUrl();
        String getInspiredImage = Session.getInstance().getLookbookImageUrl();
        String getInspiredUrl = Session.getInstance().getLookbookUrl();

        // Returning users see the returning layout, which opens My Orders on tap; the new-user
        // layout is hidden so only one welcome card shows.
        if (!Session.getInstance().isFirstTimeUser())
        {
            homeWelcomeNewLayout.setVisibility(View.GONE);
            homeWelcomeReturningLayout.setVisibility(View.VISIBLE);
            homeWelcomeReturningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myOrdersClick();
                }
            });
            TextView welcomeLabel = (TextView) getView().findViewById(R.id.welcome_label);
            TextView welcomeUserLabel = (TextView) getView().findViewById(R.id.welcome_user_label);
            welcomeLabel.setText(R.string.welcome);
            // The user's name is written only when Session has an existing customer name;
            // otherwise the label keeps the text from the layout.
            if (Session.getInstance().getExistingCustomerName()!=null) {
                welcomeUserLabel.setText(User.getInstance().getName());
            }

            getInspiredLabel.setText(getString(R.string.get_inspired_title));

        }
        else
        {
            // First-time users get the new-user welcome card plus promotion text on both the card
            // and the menu first line, all chosen from Session.getPromotion.
            homeWelcomeNewLayout.setVisibility(View.VISIBLE);
            homeWelcomeReturningLayout.setVisibility(View.GONE);
            TextView welcomeLabel = (TextView) getView().findViewById(R.id.welcome_new_label);
            TextView welcomeUserLabel = (TextView) getView().findViewById(R.id.welcome_new_user_label);

            // With a known customer name the card greets by name; without one it falls back to the
            // generic welcome title and the home title.
            if (Session.getInstance().getExistingCustomerName()!=null) {
                welcomeLabel.setText(R.string.welcome);
                welcomeUserLabel.setText(User.getInstance().getName());
            }
            else
            {
                welcomeLabel.setText(R.string.welcome_to_title);
                welcomeUserLabel.setText(R.string.title_home);
            }

            getInspiredLabel.setText(getString(R.string.get_inspired_title_starter));

            TextView cardPromoLabel = (TextView) view.findViewById(R.id.homewelcome_promo_text);
            TextView cardPromoValueLabel = (TextView) view.findViewById(R.id.homewelcome_promo_value);

            TextView menuPromoFirstLine = (TextView) view.findViewById(R.id.promo_first_line);

            // The promotion kind picks the texts: free trial, fixed price, free paid, or none.
            // Example for a fixed price: the value is formatted once by Utils.formatPrice, shown
            // as the card value, and appended after a space to the fixed-price prefix on the menu
            // line.
            Promotion promo = Session.getInstance().getPromotion();
            if (promo != null && !promo.isEmpty())
            {
                View addendum = getView().findViewById(R.id.homewelcome_promo_addendum);

                // The addendum is hidden up front so only the free-paid branch, which shows it
                // again, leaves it visible.
                addendum.setVisibility(View.GONE);

                if (promo.isFreeTrial())
                {
                    cardPromoLabel.setText(R.string.home_try_now_free);
                    cardPromoValueLabel.setText("");

                    menuPromoFirstLine.setText(R.string.home_try_now_free);
                }
                else if (promo.isFixedPrice())
                {
                    cardPromoLabel.setText(R.string.welcome_promo_text);
                    String formattedPrice = Utils.formatPrice(promo.getValue());
                    cardPromoValueLabel.setText(formattedPrice);

                    menuPromoFirstLine.setText(getString(R.string.promo_firstline_fixedprice) + " " + formattedPrice);
                }
                else if (promo.isFreePaid())
                {
                    cardPromoLabel.setText(R.string.home_first_free);
                    cardPromoValueLabel.setText(R.string.included);
                    addendum.setVisibility(View.VISIBLE);

                    menuPromoFirstLine.setText(R.string.promo_firstline_free);
                }
                else
                {
                    // A non-empty promotion that matches none of the three kinds is shown the same
                    // as having no promotion.
                    cardPromoLabel.setText("");
                    cardPromoValueLabel.setText("");
                    menuPromoFirstLine.setText(R.string.promo_firstline_none);
                }
            }
            else
            {
                cardPromoLabel.setText("");
                cardPromoValueLabel.setText("");

                menuPromoFirstLine.setText(R.string.promo_firstline_none);

            }
        }

        // NO_CACHE makes Picasso skip reading its cache for this URL so a changed example image is
        // fetched again; on failure the bundled offline card is loaded into the same view.
        Picasso.with(getActivity())
                .load(customerGalleryImage)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .transform(new RoundCornerTransform())
                .into(imageNewsFeedCard, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getActivity()).load(R.drawable.home_card_offline)
                                .transform(new RoundCornerTransform()).into(imageNewsFeedCard);
                    }
                });

        // The lookbook card follows the same pattern, falling back to the bundled get-inspired
        // placeholder when the download fails.
        Picasso.with(getActivity())
                .load(getInspiredImage)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .transform(new RoundCornerTransform())
                .into(imageGetInspired, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getActivity()).load(R.drawable.placeholder_get_inspired)
                                .transform(new RoundCornerTransform()).into(imageGetInspired);
                    }
                });

        // The lookbook card prefers the lookbook item from the server menu; when
        // EditOptionsManager has none, a local lookbook option with a required comment and a hint
        // is built so the order flow still starts.
        imageGetInspired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = Utils.jsonBuilder("source", "Home Card");
                MixpanelHelper.trackEvent("Lookbook", params);

                // Both lookbook paths go through startOrder, which fetches lookbooks and opens
                // LookbooksActivity from onServiceExecuted.
                HomeMenuItem item = EditOptionsManager.getInstance().getLookbooksHomeMenuItem();
                if (item != null) {
                    startOrder(item);
                } else {
                    EditRequestOption opt = new EditRequestOption();
                    opt.setType(EditRequestOption.ORDER_TYPE_LOOKBOOK);
                    opt.setName("Lookbook Designs");
                    opt.setRequiresComment(true);
                    opt.setHint("Request one of the designs in any of our Krome Lookbooks.  Use the name or describe the design.");

                    startOrder(new HomeMenuItem(opt));
                }
            }
        });

        TextView getInspiredMore = (TextView) view.findViewById(R.id.getinspired_more);
        // The "more" link repeats the lookbook card's behaviour, including the locally built
        // fallback option.
        getInspiredMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = Utils.jsonBuilder("source", "Home Card");
                MixpanelHelper.trackEvent("Lookbook", params);

                HomeMenuItem item = EditOptionsManager.getInstance().getLookbooksHomeMenuItem();
                if (item != null) {
                    startOrder(item);
                } else {
                    EditRequestOption opt = new EditRequestOption();
                    opt.setType(EditRequestOption.ORDER_TYPE_LOOKBOOK);
                    opt.setName("Lookbook Designs");
                    opt.setRequiresComment(true);
                    opt.setHint("Request one of the designs in any of our Krome Lookbooks.  Use the name or describe the design.");

                    startOrder(new HomeMenuItem(opt));
                }

            }
        });

        // Tapping the news feed card logs a screen view and an event, then asks MainActivity to
        // switch to the news feed.
        imageNewsFeedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackScreenview("Home/Home Card - RC");
                JSONObject params = Utils.jsonBuilder("source", "Home Card");
                MixpanelHelper.trackEvent("Newsfeed", params);

                ((MainActivity) getActivity()).showNewsfeedFragment();
            }
        });

        TextView newsfeedMore = (TextView) view.findViewById(R.id.newsfeed_more);
        newsfeedMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showNewsfeedFragment();

                JSONObject params = Utils.jsonBuilder("source", "Home Card");
                MixpanelHelper.trackEvent("Newsfeed", params);
            }
        });

        // Cached Session values are drawn first; HomeInfoService then refreshes them and its reply
        // calls these same display methods again.
        displayLoyalty();
        displayLastKromedPhoto();
        HomeInfoService.executeRequest(this);
    }

    /**
     * Reads the order id from the stored pending record into the shared orderId field, then asks
     * the server for that order's status; on a JSONException the field keeps its earlier value, 0
     * if never set.
     */
    private void verifyPendingPhotoOrderStatus() {
        JSONObject pendingReferencePhotos = User.getInstance().getPendingReferencePhotos(getActivity());
        try {
            orderId = pendingReferencePhotos.getInt("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetOrderStatusService.executeRequest(new VolleyServiceListener() {
            @Override
            public void onServiceStarted() {

            }

            @Override
            public void onServiceExecuted(String service, String response) {
                // optString returns an empty string for a missing key, so a reply without
                // currentStatus falls to the delete branch rather than a null check.
                String status = null;
                try {
                    status = new JSONObject(response).optString("currentStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a status beginning with the characters 13 offers the re-upload dialog; any
                // other status, including an empty one, discards the pending photos.
                if (status != null && status.startsWith("13")) {
                    showPendingReferenePhotosDialog();
                } else {
                    User.getInstance().deletePendingReferencePhotos(getActivity());
                }
            }

            @Override
            public void onServiceFailed(String service, VolleyError error) {
                if (ReferenceUploadService.getServiceName().equals(service)) {
                    NetworkResponse response = error.networkResponse;
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    if (response != null && response.data != null) {
                        // A 409 reply moves TagsManager past the current photo and continues the
                        // chain; other codes show the server's error text when trimMessage finds
                        // one.
                        switch (response.statusCode) {
                            case 409:
                                TagsManager.getInstance().moveToNextReferencePhoto();
                                uploadNextReferencePhoto();
                                break;
                            default:
                                String json = new String(response.data);
                                json = ((BaseActivity) getActivity()).trimMessage(json, "error");
                                if (json != null) {
                                    AlertFragmentHelper.showAlertDialog(getActivity(), json);
                                }
                                break;
                        }
                    }
                }
            }
        }, orderId);
    }

    /**
     * Asks whether to resend the pending reference photos; Yes starts the upload chain, No deletes
     * the stored record, and the neutral button does nothing.
     */
    private void showPendingReferenePhotosDialog() {
        AlertFragmentHelper.AlertFragmentListener listener = new AlertFragmentHelper.AlertFragmentListener() {
            @Override
            public void onPositiveClick(int idDialog) {
                uploadReferencePhotos();
            }

            @Override
            public void onNegativeClick(int idDialog) {
                User.getInstance().deletePendingReferencePhotos(getActivity());
            }

            @Override
            public void onNeutralClick(int idDialog) {
            }
        };

        // The id -1 is not matched anywhere because this prompt uses its own listener instead of
        // the fragment's.
        AlertFragmentHelper.showPrompt(getActivity(), "You have some reference photos pending to upload, " +
                "would you like to send them to the server?", listener, -1, "Krome Studio", "Yes", "No Thanks", null, false);
    }

    /**
     * Rebuilds TagsManager from the stored record: the instance is cleared, orderId is read again,
     * and each entry of the tags array becomes a saved TagBox before the chain starts at the first
     * reference.
     */
    private void uploadReferencePhotos() {
        TagsManager.clearInstance();
        try {
            JSONObject pendingReferencePhotos = User.getInstance().getPendingReferencePhotos(getActivity());
            orderId = pendingReferencePhotos.getInt("orderId");

            JSONArray array = pendingReferencePhotos.getJSONArray("tags");

            // If one tag fails to parse, the catch below stops the loop, and the tags saved so far
            // are still uploaded.
            for (int i = 0; i < array.length(); i++) {
                JSONObject tag = array.getJSONObject(i);
                TagsManager.getInstance().saveTag(TagBox.fromJsonObject(tag));
            }
            TagsManager.getInstance().resetReferenceIndex();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        TagsManager.getInstance().resetReferenceIndex();
        uploadNextReferencePhoto();
    }

    /**
     * Shared by verifyPendingPhotoOrderStatus, uploadReferencePhotos and every step of the upload
     * chain; each upload request and each re-save of the pending record uses its current value.
     */
    private int orderId;

    /**
     * One step of the upload chain. The pending record is saved again for orderId, then the next
     * reference photo is sent; the reply returns to onServiceExecuted on success or
     * onServiceFailed on error, and both advance and call this method again until
     * getNextReferencePhoto returns null.
     */
    private void uploadNextReferencePhoto() {
        User.getInstance().savePendingReferencePhotos(getActivity(), orderId);
        TagBox tag = TagsManager.getInstance().getNextReferencePhoto();
        // A null tag means every reference photo was handled, so the manager is cleared and the
        // success alert shown.
        if (tag == null) {
            TagsManager.clearInstance();
            AlertFragmentHelper.showAlertDialog(getActivity(), "References uploaded successfully", "Krome Studio");
        } else {
            try {
                // The image is read through the ContentResolver, which accepts content URIs, and
                // the filename is taken from the same URI.
                ContentResolver cr = getActivity().getContentResolver();
                InputStream stream = cr.openInputStream(tag.getImagePath());
                String filename = Utils.getFilenameFromUri(tag.getImagePath(), cr);
                ReferenceUploadService.executeRequest(this, stream, filename, orderId, tag.getNumber());
            } catch (Exception e) {
                // Failure to open the file is reported with the STREAM_ERROR message.
                // onServiceFailed matches that exact text to show the upload error.
                onServiceFailed(ReferenceUploadService.getServiceName(), new VolleyError(STREAM_ERROR));
            }
        }
    }

    /**
     * A first-time user with a non-empty free-trial promotion goes to the free preview screen;
     * everyone else goes straight to the gallery and camera chooser.
     */
    private void selectPhotoClick() {
        Session session = Session.getInstance();
        if (session.getPromotion() != null && !session.getPromotion().isEmpty() && session.getPromotion().isFreeTrial() && session.isFirstTimeUser()) {
            Intent intent = new Intent(getActivity(), FreePreviewActivity.class);
            startActivity(intent);
        } else {
            GalleryHelper.openGalleryWithCamera((BaseActivity) getActivity(), R.string.title_chooser);
        }
    }

    /**
     * Logs the tap with the source Home Screen before asking MainActivity to show My Orders.
     */
    private void myOrdersClick() {
        AnalyticsHelper.trackScreenview("My Orders");
        JSONObject params = Utils.jsonBuilder("source", "Home Screen");
        MixpanelHelper.trackEvent("My Orders", params);
        ((MainActivity) getActivity()).showMyOrdersFragment();
    }

    /**
     * Logs the tap with the source Home Screen before asking MainActivity to show subscriptions.
     */
    private void subsClick() {
        AnalyticsHelper.trackScreenview("Subscribe");
        JSONObject params = Utils.jsonBuilder("source", "Home Screen");
        MixpanelHelper.trackEvent("Subscribe", params);
        ((MainActivity) getActivity()).showSubscriptionsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help action is handled here; every item, handled or not, still goes to the
        // superclass for the return value.
        switch (item.getItemId()) {
            case R.id.action_help:

                AnalyticsHelper.trackScreenview("Home/Help");
                JSONObject params = Utils.jsonBuilder("source", "Home Screen");
                MixpanelHelper.trackEvent("Help", params);

                Intent intent = new Intent(getActivity(), HowWorksWelcomeActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the info dialog, RESULT_OK opens How It Works when hosted by MainActivity, while the
        // dialog's right button, reported as its own result code, opens HelpActivity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BaseActivity.INFO_DIALOG_RESULT) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showHowItWorksFragment();
                }
            }
        } else {
            if (requestCode == BaseActivity.INFO_DIALOG_RESULT
                    && resultCode == InfoDialogActivity.RESULT_RIGHT_BTN) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the returning-customer information dialog when Session holds a non-blank email and the
     * user has no id above zero. The email is cleared afterwards so the dialog opens at most once
     * per stored email; email must not be null here because trim is called on it.
     */
    private void showLoginConfirm() {
        String email = Session.getInstance().getExistingCustomerEmail();
        if (email.trim().length() > 0 && User.getInstance().getId() <= 0) {
            Intent intent = new Intent(getActivity(), YourInformationActivityDialog.class);
            intent.putExtra("email", email);
            intent.putExtra("show_returning", true);
            startActivity(intent);
            Session.getInstance().setExistingCustomerEmail("");

        }
        // clean for further use
        Session.getInstance().setExistingCustomerEmail("");
    }

    @Override
    public String getTitle(Context context) {
        // The title and the navigation name are the same home title string.
        return getName(context);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_home);
    }

    @Override
    public int getIconResId() {
        // Drawable used for this screen's navigation entry.
        return R.drawable.ic_navigation_home;
    }

    @Override
    public boolean isTitle() {
        return false;
    }

    @Override
    public void onPositiveClick(int idDialog) {
        // Both answers to the new-version prompt clear the flag; only the positive one also opens
        // the store through Utils.goToMarket.
        switch (idDialog) {
            case DIALOG_NEW_VERSION:
                Session.getInstance().setLastVersion(false);
                Utils.goToMarket(getActivity());
                break;
        }
        // Dialog ids not matched here are still passed to the base class.
        super.onPositiveClick(idDialog);
    }

    @Override
    public void onNegativeClick(int idDialog) {
        switch (idDialog) {
            case DIALOG_NEW_VERSION:
                Session.getInstance().setLastVersion(false);
                break;
        }
        super.onNegativeClick(idDialog);
    }

    @Override
    public void onServiceStarted() {

    }

    @Override
    public void onServiceExecuted(String service, String response) {

        // The HomeInfoService reply may carry promoInfo, messageInfo and lastKromePhoto; each part
        // is stored in Session and then drawn, and a reply that fails to parse leaves Session
        // untouched.
        if (service.equals(HomeInfoService.getServiceName())) {
            JSONObject homeInfo = null;
            try {
                homeInfo = new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (homeInfo != null) {
                JSONObject promoInfo = homeInfo.optJSONObject("promoInfo");
                if (promoInfo != null) {

                    Session.getInstance().setLoyaltyPromotion(new LoyaltyPromotion(promoInfo));

                    displayLoyalty();
                }

                // messageType defaults to -1 when absent, which displayMessageInfo treats as no
                // message and hides the icon.
                JSONObject messageInfo = homeInfo.optJSONObject("messageInfo");
                if (messageInfo != null) {
                    String error = messageInfo.optString("error");
                    int messageType = messageInfo.optInt("messageType", -1);

                    // A non-empty error leaves the stored message type as it was, so the icon is
                    // not redrawn.
                    if (error != null && error.length() != 0) {

                    } else {
                        Session.getInstance().setPendingMessageType(messageType);
                        displayMessageInfo();
                    }
                }

                // optString yields an empty string when the key is missing; that value is stored
                // and displayLastKromedPhoto skips loading it.
                String lastKromedPhotoUrl = homeInfo.optString("lastKromePhoto");
                Session.getInstance().setLastKromedPHotoUrl(lastKromedPhotoUrl);
                displayLastKromedPhoto();

            }

        }

        // This dispatch runs after the HomeInfoService block; a HomeInfoService name matches none
        // of its branches, so that reply ends at the super call.
        if (service.equals(GetUserPromotionService.getServiceName())) {
            try {

                JSONObject json = new JSONObject(response);
                Session.getInstance().setLoyaltyPromotion(new LoyaltyPromotion(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            displayLoyalty();
        } else if (service.equals(ReferenceUploadService.getServiceName())) {
            TagsManager.getInstance().moveToNextReferencePhoto();
            uploadNextReferencePhoto();
        } else if (!service.equals(EditorMessageService.getServiceName())) {
            // The pending-messages reply is applied only while the view exists; a reply that fails
            // to parse stores -1, which hides the icon.
            if (service.equals(PendingMessagesService.getServiceName())) {
                int messageType = -1;

                View view = getView();
                if (view != null) {
                    try {
                        messageType = new JSONObject(response).optInt("messageType", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Session.getInstance().setPendingMessageType(messageType);
                    displayMessageInfo();
                }
            } else if (service.equals(GetLookbooksService.getServiceName())) {
                Intent intent = new Intent(getActivity(), LookbooksActivity.class);
                intent.putExtra("EXTRA_LOOKBOOK_DATA", response);
                getActivity().startActivity(intent);
            }
        }
        super.onServiceExecuted(service, response);
    }

    /**
     * The icon shows only when the orders label is visible. Example: type 2 gives the orange
     * important icon, 1 the red very-important icon, 0 the yellow message icon, and any other
     * value, such as the default -1, hides it.
     */
    private void displayMessageInfo() {
        if (getView() != null) {
            int messageType = Session.getInstance().getPendingMessageType();
            View layoutOrders = getView().findViewById(R.id.your_orders_label);
            ImageView messageIcon = (ImageView) getView().findViewById(R.id.message_icon);

            if (layoutOrders != null && layoutOrders.getVisibility() == View.VISIBLE) {
                if (messageType == 2) {
                    messageIcon.setVisibility(View.VISIBLE);
                    messageIcon.setImageResource(R.drawable.ic_orange_important);
                } else if (messageType == 1) {
                    messageIcon.setVisibility(View.VISIBLE);
                    messageIcon.setImageResource(R.drawable.ic_red_very_important);
                } else if (messageType == 0) {
                    messageIcon.setVisibility(View.VISIBLE);
                    messageIcon.setImageResource(R.drawable.ic_message_yellow);
                } else {
                    messageIcon.setVisibility(View.GONE);
                }
            } else {
                messageIcon.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Loyalty text replaces the menu first line only when there is no regular promotion, a loyalty
     * promotion exists and the view is alive; the price refresh at the end runs whenever those
     * three hold.
     */
    private void displayLoyalty() {

        View view = getView();
        LoyaltyPromotion loyalty = Session.getInstance().getLoyaltyPromotion();
        Promotion promo = Session.getInstance().getPromotion();

        if ((promo == null || promo.isEmpty()) && (loyalty != null) && (view != null)) {
            TextView menuPromoFirstLine = (TextView) view.findViewById(R.id.promo_first_line);

            // When no loyalty promo is available the first line keeps the text onResume set, but
            // price visibility is still refreshed.
            if (loyalty.getAvailablePromo()) {

                // Example: a dollar discount of 5 prints the discount prefix and "$5.0 OFF",
                // because Double.toString keeps one decimal; a percent value of 14.6 is rounded to
                // 15 and prints "15% OFF", with %% giving a literal percent sign.
                if (loyalty.getType() == LoyaltyPromotion.PromoType.DollarDiscount) {

                    String promoText = String.format("%s $%s OFF",
                            getString(R.string.promo_firstline_discount),
                            Double.toString(loyalty.getValue()));

                    menuPromoFirstLine.setText(promoText);
                } else if (loyalty.getType() == LoyaltyPromotion.PromoType.PercentDiscount) {
                    String promoText = String.format("%s %s%% OFF",
                            getString(R.string.promo_firstline_discount),
                            Integer.toString((int) Math.round(loyalty.getValue())));

                    menuPromoFirstLine.setText(promoText);
                } else if (loyalty.getType() == LoyaltyPromotion.PromoType.FixedPrice) {
                    String promoText = String.format("%s $%s",
                            getString(R.string.promo_firstline_fixedprice),
                            Double.toString(loyalty.getValue()));

                    menuPromoFirstLine.setText(promoText);
                } else {


                    menuPromoFirstLine.setText(R.string.promo_firstline_none);
                }
            }

            refreshHomeMenuPricesVisibility();
        }
    }

    /**
     * Loads the last processed photo into its thumbnail only when Session has a non-empty URL and
     * the view still exists; unlike the cards, Picasso's normal caching applies here.
     */
    private void displayLastKromedPhoto() {
        String lastKromedPhotoUrl = Session.getInstance().getLastKromedPHotoUrl();
        if (lastKromedPhotoUrl != null && lastKromedPhotoUrl.length() > 0 && getView() != null) {

            ImageView thumb = (ImageView) getView().findViewById(R.id.home_kromed_photo);

            Picasso.with(getActivity()).load(lastKromedPhotoUrl).into(thumb);
        }
    }

    // Prices are hidden in every case
    private boolean shouldHidePrices() {
        // Used both while the menu is built and by refreshHomeMenuPricesVisibility, so both paths
        // apply the same rule.
        if (Session.getInstance().isFirstTimeUser()) {
            Promotion promo = Session.getInstance().getPromotion();
            if ((promo != null) && (promo.isFreePaid() || promo.isFreeTrial() || promo.isFixedPrice()) ) {
                return true;
            } else {
                return true;
            }
        } else {
            LoyaltyPromotion promo = Session.getInstance().getLoyaltyPromotion();
            if ((promo != null) && promo.getAvailablePromo() && (promo.getType() == LoyaltyPromotion.PromoType.FixedPrice)) {
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Field listener handed to EditOptionsManager in onViewCreated. Each menu item is inflated
     * into its own cell and appended to the menu layout, but only while the fragment view exists,
     * since the menu can arrive after the view is destroyed.
     */
    HomeMenuFactory.HomeMenuFactoryListener homeMenuListener = new HomeMenuFactory.HomeMenuFactoryListener() {

        @Override
        public void onMenuUpdated(HomeMenu menu) {
            View fragmentView = getView();

            if (fragmentView != null)
            {
                LinearLayout buttonsLayout = (LinearLayout) getView().findViewById(R.id.home_menu_layout);
                for (HomeMenuItem item : menu)
                {
                    View itemView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.cell_home_menu_item, buttonsLayout, false);

                    // The params start as a copy of the container's own params, then zero width
                    // with weight 1 makes the cells share the row equally. Example: three items
                    // each take a third of the width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            buttonsLayout.getLayoutParams());
                    params.width = 0;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.weight = 1.0f;
                    itemView.setLayoutParams(params);

                    TextView name = (TextView) itemView.findViewById(R.id.name);
                    name.setText(item.getName());

                    TextView price = (TextView) itemView.findViewById(R.id.price);
                    // A price of 0.0 leaves the price text as inflated from the layout; other
                    // prices get a dollar sign in front.
                    if (item.getPrice() != 0.0)
                    {
                        price.setText("$" + item.getPrice());
                    }

                    if (shouldHidePrices())
                    {
                        price.setVisibility(View.GONE);
                    }
                    else
                    {
                        price.setVisibility(View.VISIBLE);
                    }

                    ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                    item.putIconInto(icon);

                    // The item is stored as the cell's tag so the single shared click listener can
                    // recover which item was tapped.
                    itemView.setTag(item);
                    itemView.setOnClickListener(homeMenuButtonListener);

                    buttonsLayout.addView(itemView);
                }
            }
        }

        @Override
        public void onMenuError(Error error) {

        }
    };

    /**
     * Shared by every menu cell; it reads the HomeMenuItem from the view tag, logs lookbook taps
     * with the source Home Menu, and starts the order.
     */
    View.OnClickListener homeMenuButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if ((view.getTag() != null) && (view.getTag() instanceof HomeMenuItem))
            {
                HomeMenuItem item = (HomeMenuItem) view.getTag();
                if (item.getType() == EditRequestOption.ORDER_TYPE_LOOKBOOK)
                {
                    JSONObject params = Utils.jsonBuilder("source","Home Menu");
                    MixpanelHelper.trackEvent("Lookbook", params);
                }

                startOrder(item);
            }
        }
    };

    /**
     * Re-applies the hide-prices rule to cells already in the menu row, for when the loyalty
     * promotion changes after the menu was built.
     */
    private void refreshHomeMenuPricesVisibility()
    {
        View view = getView();
        if (view != null)
        {
            LinearLayout buttonsLayout = (LinearLayout) getView().findViewById(R.id.home_menu_layout);
            if (buttonsLayout != null)
            {
                int visibility = shouldHidePrices() ? View.GONE : View.VISIBLE;
                // Children without a price view are skipped, so other views in the row are left
                // alone.
                for (int i = 0; i < buttonsLayout.getChildCount(); i++)
                {
                    View price = buttonsLayout.getChildAt(i).findViewById(R.id.price);
                    if (price != null)
                    {
                        price.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Shows the home tutorial popup the first time only: the flag is saved as false before the
     * popup is shown.
     */
    private void displayTutorial() {
        boolean showTutorial = SystemPreferencesHelper.getPreferenceBool(getActivity(),
                PREF_FIRSTTIME_TUTORIALDIALOG_SHOWN, true);

        if (showTutorial) {
            SystemPreferencesHelper.savePreference(getActivity(),
                    PREF_FIRSTTIME_TUTORIALDIALOG_SHOWN, false);
            getBaseActivity().showTutorialPopup(R.drawable.home_tutorial);
        }
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {

        // Failures are matched in order. A pending-messages failure hides the message icon, and a
        // failure whose message is STREAM_ERROR shows the upload error alert, whatever the
        // service.
        if (service.equals(PendingMessagesService.getServiceName())) {
            if (getView() != null) {
                ImageView messageIcon = (ImageView) getView().findViewById(R.id.message_icon);
                if (messageIcon != null) {
                    messageIcon.setVisibility(View.GONE);
                }
            }
        } else if (STREAM_ERROR.equals(error.getMessage())) {
            AlertFragmentHelper.showAlertDialog(getActivity(), "The images cannot be uploaded.", "Error");
        } else if (service.equals(ReferenceUploadService.getServiceName()) && error.networkResponse != null
                && error.networkResponse.statusCode == 409) {
            // The server already has this reference photo, so the chain moves on to the next one.
            ((BaseActivity) getActivity()).dismissProgressDialog();
            TagsManager.getInstance().moveToNextReferencePhoto();
            uploadNextReferencePhoto();
        } else if (!service.equals(PurchaseProfileService.getServiceName())) {
            super.onServiceFailed(service, error);
        } else if (service.equals(GetLookbooksService.getServiceName())) {
            super.onServiceFailed(service, error);

        } else {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }


    }

    /**
     * Lookbook items fetch the lookbooks, whose reply opens LookbooksActivity; every other item
     * logs the start of an order and opens the gallery chooser with the order type in the extras.
     * In both cases the item is stored as the selected home menu item on EditOptionsManager.
     */
    private void startOrder(HomeMenuItem item) {
        if (HomeMenuItem.ORDER_TYPE_LOOKBOOK.equals(item.getOrderType())) {
            GetLookbooksService.executeRequest(this);

            EditOptionsManager.getInstance().setSelectedHomeMenuItem(item);
        } else {
            // The Mixpanel source is express only for express items; every other non-lookbook
            // order type is logged as ordinary.
            String source = "ordinary";

            if (HomeMenuItem.ORDER_TYPE_EXPRESS.equals(item.getOrderType())) {
                source = "express";
            }
            JSONObject params = Utils.jsonBuilder("type", User.getInstance().getUserType(), "source", source);
            MixpanelHelper.trackEvent("Start New Order", params);

            Bundle extras = new Bundle();
            extras.putString(HomeMenuItem.EXTRA_ORDER_TYPE, item.getOrderType());
            EditOptionsManager.getInstance().setSelectedHomeMenuItem(item);

            GalleryHelper.openGalleryWithCamera((BaseActivity) getActivity(), R.string.title_chooser, extras, false);

        }
    }

    /**
     * Reports the Play license result to analytics while the preference flag is unset. A RETRY
     * reason from either callback hands over to retrytrackLicenseStatus; other reasons are logged
     * as Licensed or Not licensed, and application errors with their code.
     */
    private void trackLicenseStatus() {
        Boolean alredadyTracked = SystemPreferencesHelper.getPreferenceBool(getActivity(),
                PREF_LICENSESTATUS_TRACKING_DONE, false);

        if (!alredadyTracked) {
            // The flag is saved before the asynchronous check starts, so a second onViewCreated
            // during the check does not start another one.
            SystemPreferencesHelper.savePreference(getActivity(),
                    PREF_LICENSESTATUS_TRACKING_DONE, true);

            LicensingHelper.checkLicenseStatus(getActivity(), new LicenseCheckerCallback() {

                @Override
                public void allow(int reason) {
                    if (reason == Policy.RETRY) {
                        retrytrackLicenseStatus();
                    } else {
                        AnalyticsHelper.trackEvent("User", "User License", "Licensed");
                    }
                }

                @Override
                public void dontAllow(int reason) {
                    if (reason == Policy.RETRY) {
                        retrytrackLicenseStatus();
                    } else {
                        AnalyticsHelper.trackEvent("User", "User License", "Not licensed");
                    }
                }

                @Override
                public void applicationError(int errorCode) {
                    AnalyticsHelper.trackEvent("User", "User License", "Error "
                            + errorCode);
                }
            });
        }
    }


    /**
     * Repeats the check under the same preference flag, but a second RETRY is logged as too many
     * retries instead of retrying again, which bounds the sequence at two checks.
     */
    private void retrytrackLicenseStatus() {
        Boolean alredadyTracked = SystemPreferencesHelper.getPreferenceBool(getActivity(),
                PREF_LICENSESTATUS_TRACKING_DONE, false);

        if (!alredadyTracked) {
            SystemPreferencesHelper.savePreference(getActivity(),
                    PREF_LICENSESTATUS_TRACKING_DONE, true);

            LicensingHelper.checkLicenseStatus(getActivity(), new LicenseCheckerCallback() {

                @Override
                public void allow(int reason) {
                    if (reason == Policy.RETRY) {
                        AnalyticsHelper.trackEvent("User", "User License", "Too many retries");
                    } else {
                        AnalyticsHelper.trackEvent("User", "User License", "Licensed");
                    }
                }

                @Override
                public void dontAllow(int reason) {
                    if (reason == Policy.RETRY) {
                        AnalyticsHelper.trackEvent("User", "User License", "Too many retries");
                    } else {
                        AnalyticsHelper.trackEvent("User", "User License", "Not licensed");
                    }
                }

                @Override
                public void applicationError(int errorCode) {
                    AnalyticsHelper.trackEvent("User", "User License", "Error "
                            + errorCode);
                }
            });
        }
    }
}
