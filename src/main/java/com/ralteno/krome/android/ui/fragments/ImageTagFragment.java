/*
 * Runs the screen where the user pins numbered edit requests onto a photo and then submits them
 * for an invoice and order summary. onViewCreated reads the launching intent, loads the photo from
 * a local URI, a shared stream or a URL, and starts a promotion request. The promotion reply then
 * triggers an edit-options request. Taps on the PinableImageView come back through the listener
 * callbacks, which record the tag in selectedTag and open AddTagActivity; onActivityResult then
 * applies each result to that tag according to its request code. Submitting creates an Invoice,
 * goes through login if the user has no name, calls GenerateInvoice, and moves to
 * OrderSummaryActivity when that service replies. Express orders create the first tag without a
 * tap and chain the add-on picker and submission from the activity results instead of the submit
 * button.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.AddTagActivity;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.ExpressAddonActivity;
import com.ralteno.krome.android.ui.HowWorksWelcomeActivity;
import com.ralteno.krome.android.ui.InfoDialogActivity;
import com.ralteno.krome.android.ui.LoginActivity;
import com.ralteno.krome.android.ui.OrderSummaryActivity;
import com.ralteno.krome.android.ui.SplashActivity;
import com.ralteno.krome.android.ui.widgets.PinableImageView;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GenerateInvoice;
import com.ralteno.krome.android.webservices.GetEditOptionService;
import com.ralteno.krome.android.webservices.GetUserPromotionService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the submit button's click listener and as the image view's listener for tag taps, tag
 * creation, creation failure and missing edit options.
 */
public class ImageTagFragment extends BaseFragment implements View.OnClickListener, PinableImageView.PinableImageViewListener {
    
    /**
     * onActivityResult dispatches on these request codes, so they must stay distinct from each
     * other and from BaseActivity.REEDIT_INTENT and INFO_DIALOG_RESULT, also handled below.
     */
    public static final int ADD_TAG_REQUEST_CODE = 102;
    public static final int EXPRESS_ADDON_REQUEST_CODE = 103;
    public static final int EXPRESS_ADDON_TAG_REQUEST_CODE = 104;
    /**
     * Used when LoginActivity is opened because the user has no name; its result resumes invoice
     * generation in onActivityResult.
     */
    private static final int YOUR_INFORMATION_REQUEST_CODE = 209;
    public static final int PAY_REQUEST_CODE = 109;
    
    /**
     * Keys for the saved-instance bundle. SHOULDTRACKEDIT is public because the same key is read
     * from the AddTagActivity result data.
     */
    private static final String TAGBOX = "TAGBOX";
    private static final String ISREEDIT = "ISREEDIT";
    private static final String FOLDERID = "FOLDERID";
    private static final String ORDERID = "ORDERID";
    private static final String PICTUREID = "PICTUREID";
    private static final String PROMOVALUE = "PROMOVALUE";
    private static final String PROMOTYPE = "PROMOTYPE";
    private static final String REMAININGFREEREEDIT = "REMAININGFREEREEDIT";
    private static final String REEDITPRICE = "REEDITPRICE";
    public static final String SHOULDTRACKEDIT = "SHOULDTRACKEDIT";
    private static final String IMAGEPATH = "IMAGEPATH";
    private static final String URL = "URL";
    private static final String INVOICE = "INVOICE";
    
    private PinableImageView imageView;
    private Button btnSubmit;
    private Uri imagePath;
    private String url;
    /**
     * The tag whose AddTagActivity is open. Every result handler writes to or deletes this tag, so
     * it must be set before each start of AddTagActivity.
     */
    private TagBox selectedTag;
    private boolean isReedit;
    private int folderId;
    private int orderId;
    private int pictureId;
    private double promoValue;
    private int promoType;
    private int remainingFreeReedit;
    private double reeditPrice;
    private Invoice invoice;
    
    /**
     * Passed to AddTagActivity as SHOULD_TRACK_EDIT and replaced by the value each saved tag
     * result sends back.
     */
    private boolean shouldTrackEdit = true;
    /**
     * Recomputed in onCreate from the launching intent and never saved in the bundle.
     */
    private boolean shouldExpressOrder = false;
    private boolean shouldHidePrices = false;

    /**
     * Holds a touch that arrived before edit options were available. It is replayed on the image
     * view once the options load.
     */
    private MotionEvent pendingEvent;

    /**
     * Counts consecutive failures of the edit-options request. A success resets it to zero.
     */
    private int editOptionsRetries = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Needed so that onCreateOptionsMenu is called and the help menu appears.
        setHasOptionsMenu(true);
        // Most of these values are overwritten from the intent extras in onViewCreated. Only
        // selectedTag, promoType, promoValue, shouldTrackEdit and invoice keep their restored
        // values.
        if(savedInstanceState!=null){
            if(savedInstanceState.getString(TAGBOX) != null){
                try {
                    selectedTag = TagBox.fromJsonObject(new JSONObject(savedInstanceState.getString(TAGBOX)));
                    // Results must change the kept tag of that number, not the saved copy.
                    for (TagBox tag : TagsManager.getInstance().getTagBoxes()) {
                        if (tag.getNumber() == selectedTag.getNumber()) {
                            selectedTag = tag;
                        }
                    }
                } catch (JSONException e) {
                    // A saved tag string that does not parse leaves no tag selected.
                    selectedTag = null;
                }
            }
            isReedit = savedInstanceState.getBoolean(ISREEDIT, false);
            folderId = savedInstanceState.getInt(FOLDERID, 0);
            orderId = savedInstanceState.getInt(ORDERID, 0);
            pictureId = savedInstanceState.getInt(PICTUREID, 0);
            promoType = savedInstanceState.getInt(PROMOTYPE, 0);
            remainingFreeReedit = savedInstanceState.getInt(REMAININGFREEREEDIT, 0);
            imagePath = savedInstanceState.getParcelable(IMAGEPATH);
            url = savedInstanceState.getString(URL);
            promoValue = savedInstanceState.getDouble(PROMOVALUE, 0);
            reeditPrice = savedInstanceState.getDouble(REEDITPRICE, 0);
            shouldTrackEdit = savedInstanceState.getBoolean(SHOULDTRACKEDIT, true);
            invoice = savedInstanceState.getParcelable(INVOICE);
        }
        // Both the express and the lookbook order types switch on express mode, which hides the
        // manual tap flow.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null){
            String orderType = extras.getString("EXTRA_ORDER_TYPE");
            if (orderType != null && ( orderType.equals("ORDER_TYPE_EXPRESS") || orderType.equals("ORDER_TYPE_LOOKBOOK") )){
                shouldExpressOrder = true;
            }
        }
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_image_tag, container, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outstate){
        // The tag is stored as a JSON string, and onCreate rebuilds it with TagBox.fromJsonObject.
        // The URI and URL are written only when present, so a restored value stays null otherwise.
        if(selectedTag!=null){
            outstate.putString(TAGBOX, selectedTag.toJsonObject().toString());
        }
        outstate.putBoolean(ISREEDIT, isReedit);
        outstate.putInt(FOLDERID, folderId);
        outstate.putInt(ORDERID, orderId);
        outstate.putInt(PICTUREID, pictureId);
        if(imagePath!=null){
            outstate.putParcelable(IMAGEPATH, imagePath);
        }
        if(url != null ){
            outstate.putString(URL, url);
        }
        outstate.putDouble(PROMOVALUE, promoValue);
        outstate.putInt(PROMOTYPE, promoType);
        outstate.putInt(REMAININGFREEREEDIT, remainingFreeReedit);
        outstate.putDouble(REEDITPRICE, reeditPrice);
        outstate.putBoolean(SHOULDTRACKEDIT, shouldTrackEdit);
        outstate.putParcelable(INVOICE, invoice);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        // The extra defaults to true, so a fresh launch clears the tags left over from earlier
        // use. Writing false back onto the same intent lets a recreated view in this activity keep
        // its tags.
        if (getActivity().getIntent().getBooleanExtra("FirstRun", true)) {
            TagsManager.clearInstance();
            getActivity().getIntent().putExtra("FirstRun",false);
        }

        // These intent values replace whatever onCreate restored for the same fields each time the
        // view is created.
        imagePath = getActivity().getIntent().getParcelableExtra("imagePath");
        url = getActivity().getIntent().getStringExtra("imageUrl");
        isReedit = getActivity().getIntent().getBooleanExtra("isReEdit",false);
        folderId = getActivity().getIntent().getIntExtra("folderId",0);
        orderId = getActivity().getIntent().getIntExtra("orderId",0);
        pictureId = getActivity().getIntent().getIntExtra("pictureId",0);
        remainingFreeReedit = getActivity().getIntent().getIntExtra("remainingFreeReedits",0);
        reeditPrice = getActivity().getIntent().getDoubleExtra("reeditPrice", 0);
        
        if(isReedit){
            ((BaseActivity)getActivity()).getSupportActionBar().setTitle("RE-EDIT PHOTO");
            // GA
            AnalyticsHelper.trackScreenview("Tell your Editor - Reedit");
            // MixPanel
            JSONObject params = Utils.jsonBuilder("flow", "reedit");
            MixpanelHelper.trackEvent("Tell your Editor Screen", params);
        }else{
            ((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_edit_requests);
            // GA
            AnalyticsHelper.trackScreenview("Tell your Editor");
            // MixPanel
            JSONObject params = Utils.jsonBuilder("flow", "new order");
            MixpanelHelper.trackEvent("Tell your Editor Screen", params);
        }

        // The reply arrives in onServiceExecuted, which stores the promo type and value and then
        // requests the edit options.
        GetUserPromotionService.executeRequest(this);
        
        imageView = (PinableImageView) view.findViewById(R.id.image_selected);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        
        final Promotion promo = Session.getInstance().getPromotion();
        // Only users with no orders get a promotion label: send_free_trial for a free trial,
        // send_request for a fixed price, and the layout's own text otherwise.
        if(!User.getInstance().hasOrders()){
            if(promo.isFreeTrial()){
                btnSubmit.setText(R.string.send_free_trial);
            } else if(promo.isFixedPrice()){
                btnSubmit.setText(R.string.send_request);
            }
        }
        
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        
        if (Intent.ACTION_SEND.equals(action) && type != null) {
        	if(Session.getInstance().getProductList() == null || Session.getInstance().getProductList().isEmpty()){
        		Intent myIntent = new Intent(getActivity(), SplashActivity.class);
        		startActivity(myIntent);
        		getActivity().finish();
        	} else if (type.startsWith("image/")) {
        		handleSendImage(intent);
        	}
        } else if(imagePath!=null){
        	// A local URI is scaled to fit inside the view. No layout change follows, unlike the
        	// URL case below.
        	Picasso.with(getActivity()).load(imagePath).fit().centerInside().into(imageView);
        } else if(url!=null && url.length()>0){
        	// A remote image shows a placeholder while it loads. On success, the view's layout is
        	// adjusted to the image's orientation.
        	Picasso.with(getActivity()).load(url).placeholder(R.drawable.placeholder).into(imageView, new Callback() {
				
				@Override
				public void onSuccess() {

					Bitmap mBitmap;
					
					// The bitmap is needed only to compare height with width. A drawable that is
					// not a BitmapDrawable is drawn into a new ARGB_8888 bitmap of its intrinsic
					// size.
					if (imageView.getDrawable() instanceof BitmapDrawable) {
					    mBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
					} else {
					    Drawable d = imageView.getDrawable();
					    mBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					    Canvas canvas = new Canvas(mBitmap);
					    d.draw(canvas);
					}
					
					imageView.requestLayout();
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					// A portrait image such as 600x800 makes the view match its parent in both
					// directions. A landscape image such as 800x600 changes only the width and
					// keeps the layout's height.
					if(mBitmap.getHeight()> mBitmap.getWidth()){
						layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
					}else{
					    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
					}
					imageView.setLayoutParams(layoutParams);
					imageView.requestLayout();
					imageView.invalidate();

				}
				
				@Override
				public void onError() {}
			});
       }
        
        // From here on, taps on the image reach onTagClicked, onTagCreated, onTagCreationFailed
        // and onEditListUnavailble.
        imageView.setPinableImageViewListener(this);
        btnSubmit.setOnClickListener(this);
        TextView labelOr =  (TextView) getView().findViewById(R.id.label_or);
        TextView labelTap = (TextView) getView().findViewById(R.id.label_tap);
        // In express mode the tag is created at once, and the tap hints and submit button are
        // hidden. Submission then happens from the AddTag and add-on results. A recreated view
        // keeps the tag it already made.
        if( shouldExpressOrder ){
            // Creates the express tag only when the manager holds none, so a recreated view does
            // not open a second editor.
            if( TagsManager.getInstance().getTagBoxes().isEmpty() ){
                createExpressTag(false);
            }
            labelTap.setVisibility(View.GONE);
            labelOr.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        } else {
            labelTap.setVisibility(View.VISIBLE);
            labelOr.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);

            // The edit tips appear whenever the session's orders flag is false. The re-edit tips
            // appear once per user id: the preference is set to false before they are shown.
            if( !Session.getInstance().isOrdersFlag() ){
                showTipsOverlay();
            }
            if( isReedit && SystemPreferencesHelper.getPreferenceBool( getActivity(), "FirstReedit" + User.getInstance().getId(), true ) ){
                SystemPreferencesHelper.savePreference(getActivity(), "FirstReedit" + User.getInstance().getId(), false);
                showReeditTipsOverlay();
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the editor for a new 50x50 tag at x 200, y 200, or at x 400 for an add-on, numbered by
     * the manager. expressTagCreated sets selectedTag and starts AddTagActivity before the tag is
     * saved to TagsManager, and the result is handled only after this method returns.
     */
    private void createExpressTag(Boolean isAddon){
        int x = 200;
        if(isAddon){
            x = 400;
        }
        TagBox newTagBox = new TagBox(x,200,50,50,TagsManager.getInstance().getBoxNumber());
        expressTagCreated(newTagBox, isAddon);
        TagsManager.getInstance().saveTag(newTagBox);
    }

    /**
     * Shows a transparent, undimmed, centred dialog with the edit tips. The first touch-down on
     * its image dismisses it and then either passes the touch to the photo or opens help.
     */
    private void showTipsOverlay(){
        final Dialog overlayInfo;
        overlayInfo = new Dialog( getActivity() );
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlmp = overlayInfo.getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER;
        wlmp.x = 0;   //x position
        wlmp.y = 0;   //y position
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.layout_tips_edit_request);

        overlayInfo.findViewById(R.id.image).setOnTouchListener( new View.OnTouchListener() {

            private float x;
            private float y;

            @Override
            public boolean onTouch (View v, MotionEvent event){
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        overlayInfo.dismiss();
                        x = event.getX();
                        y = event.getY();
                        // Clamps the touch into the photo's bounds. An x past the width moves to
                        // 10 px inside the right edge, and a y past the height moves up by the
                        // submit button's height.
                        if( x > imageView.getWidth() ){
                            x = imageView.getWidth() - 10 ;
                        }
                        if( y > imageView.getHeight() ){
                            y = imageView.getHeight() - getView().findViewById( R.id.btn_submit ).getHeight() ;
                        }
                        // Rewrites the event so the forwarded touch lands on the clamped point.
                        // The coordinates are relative to the tip image and are passed unchanged
                        // to the photo view.
                        event.setLocation(x, y);
                        float dpY = convertPixelsToDp(y);
                        // Touches more than 50 dp from the top become a tag tap on the photo.
                        // Higher touches open help instead. At 320 dpi, y = 100 px gives 50 dp and
                        // opens help, while y = 120 px gives 60 dp and is forwarded.
                        if( dpY>50 ){
                            imageView.onTouchEvent(event);
                        }else{
                            onMoreInfoClick();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed.
                return false;
            }});

        overlayInfo.show();
    }

    /**
     * Works like showTipsOverlay, including the same touch forwarding and 50 dp split, but uses
     * the re-edit tips layout anchored at the top-left corner.
     */
    private void showReeditTipsOverlay(){
        final Dialog overlayInfo;
        overlayInfo = new Dialog( getActivity() );
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlmp = overlayInfo.getWindow().getAttributes();
        wlmp.gravity = Gravity.LEFT|Gravity.TOP;
        wlmp.x = 0;   //x position
        wlmp.y = 0;   //y position
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.layout_tips_re_edit);

        overlayInfo.findViewById(R.id.image).setOnTouchListener( new View.OnTouchListener() {

            private float x;
            private float y;

            @Override
            public boolean onTouch (View v, MotionEvent event){
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        overlayInfo.dismiss();
                        x = event.getX();
                        y = event.getY();
                        if( x > imageView.getWidth() ){
                            x = imageView.getWidth() - 10 ;
                        }
                        if( y > imageView.getHeight() ){
                            y = imageView.getHeight() - getView().findViewById( R.id.btn_submit ).getHeight() ;
                        }
                        event.setLocation(x, y);
                        float dpY = convertPixelsToDp(y);
                        if( dpY>50 ){
                            imageView.onTouchEvent(event);
                        }else{
                            onMoreInfoClick();
                        }
                        break;
                }
                return false;
            }});

        overlayInfo.show();
    }

    /**
     * Converts pixels to dp using the system display metrics and rounds to a whole dp. For
     * example, 90 px at 240 dpi is 90 / 1.5 = 60 dp.
     */
    public static float convertPixelsToDp(float px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    private void handleSendImage(Intent intent) {
        // imagePath is replaced only when the share carries a stream URI. moveToOrderSummary
        // passes that URI on and decodes it when the view has no drawable.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.placeholder).into(imageView);
            imagePath = imageUri;
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        inflater.inflate(R.menu.help_menu, menu);
        
        super.onCreateOptionsMenu(menu,inflater);
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        // In a re-edit, help opens an in-app dialog. Its right button is handled in
        // onActivityResult under INFO_DIALOG_RESULT and opens the same welcome screen used here
        // for new orders.
        case R.id.action_help:
            
            // GA
            AnalyticsHelper.trackScreenview("Tell your Editor/Help");
            // MixPanel
            JSONObject params = Utils.jsonBuilder("source", "Tell your Editor");
            MixpanelHelper.trackEvent("Help", params);
            
            if(isReedit){
                
                ((BaseActivity)getActivity()).showDialog(this, R.string.help, R.string.help_reedit_title, R.string.help_reedit_body, R.string.close, R.string.more, null);
                
            }else{
                
                // GA
                AnalyticsHelper.trackScreenview("Tell your Editor/Help/More");
                
                Intent myIntent = new Intent(getActivity(), HowWorksWelcomeActivity.class);
                startActivity(myIntent);
                
            }
            break;
        
        default:
            break;
        }
        
        // Every item, including help, is also passed to the superclass, and its return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs the same tracking and the same choice between dialog and welcome screen as the help
     * menu item. The tip overlays call it for taps within the top 50 dp.
     */
    private void onMoreInfoClick(){
        // GA
        AnalyticsHelper.trackScreenview("Tell your Editor/Help");
        // MixPanel
        JSONObject params = Utils.jsonBuilder("source", "Tell your Editor");
        MixpanelHelper.trackEvent("Help", params);

        if(isReedit){

            ((BaseActivity)getActivity()).showDialog(this, R.string.help, R.string.help_reedit_title, R.string.help_reedit_body, R.string.close, R.string.more, null);

        }else{

            // GA
            AnalyticsHelper.trackScreenview("Tell your Editor/Help/More");

            Intent myIntent = new Intent(getActivity(), HowWorksWelcomeActivity.class);
            startActivity(myIntent);

        }
    }
    private void moveToOrderSummary(){
    	// Leaves the image view and an 80x80 thumbnail in Session for the next screen.
    	Session.getInstance().setImageView(imageView);
        
        Drawable d = imageView.getDrawable();

        Bitmap mBitmap;
        // Picks the thumbnail source in this order: the bitmap of a BitmapDrawable, any other
        // drawable drawn at its intrinsic size, then the stream at imagePath. If opening or
        // decoding that stream throws, the placeholder resource is used.
        if (d instanceof BitmapDrawable) {
            mBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }else if(d !=null){
            mBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            d.draw(canvas);
        }else{
            try (InputStream in = getActivity().getContentResolver().openInputStream(imagePath)) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
            }
        }

        // Scales to exactly 80x80 without keeping the aspect ratio, so an 800x600 photo is
        // squeezed to a square.
        Session.getInstance().setThumbnail( Bitmap.createScaledBitmap(mBitmap, 80, 80, false) );
        Intent myIntent = new Intent(getActivity(), OrderSummaryActivity.class);
        myIntent.putExtra("isReedit", isReedit);
        myIntent.putExtra("folderId", folderId);
        myIntent.putExtra("orderId", orderId);
        myIntent.putExtra("pictureId", pictureId);
        myIntent.putExtra("picturePath", imagePath);

        // The request text sent to the summary comes from all tags in TagsManager, not only the
        // selected one.
        myIntent.putExtra("orderReq", TagsManager.getInstance().getEditsMessage());
        myIntent.putExtra("remainingFreeReedits", remainingFreeReedit);
        myIntent.putExtra("reeditPrice", reeditPrice);
        myIntent.putExtra("INVOICE", invoice);
        // The request code decides the return path: REEDIT_INTENT results are passed up to the
        // caller, and PAY_REQUEST_CODE results finish or keep this screen.
        if(isReedit){
            // MixPanel
            JSONObject params = Utils.jsonBuilder("flow", "reedit");
            MixpanelHelper.trackEvent("Tell your Editor Submit", params);
            startActivityForResult(myIntent, BaseActivity.REEDIT_INTENT);
        }else{
            // MixPanel
            JSONObject params = Utils.jsonBuilder("flow", "new order");
            MixpanelHelper.trackEvent("Tell your Editor Submit", params);
            startActivityForResult(myIntent, PAY_REQUEST_CODE);
        }
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Editor results all apply to selectedTag. A save copies the text, image and option
        // indexes, using -1 when the indexes are missing. A removal deletes the tag from the
        // photo. Express results save the tag and then submit or show add-ons, and express back
        // closes the activity.
        if(requestCode == ADD_TAG_REQUEST_CODE){
            if(resultCode == AddTagActivity.RESULT_SAVED){
                String text = data.getStringExtra("dialogText");
                Uri imagePath = data.getParcelableExtra("imagePath");
                int group = data.getIntExtra("groupId", -1);
                int child = data.getIntExtra("childId", -1);
                selectedTag.setMessage(text);
                selectedTag.setImagePath(imagePath);
                selectedTag.setGroupIndex(group);
                selectedTag.setChildIndex(child);
                shouldTrackEdit = data.getBooleanExtra(SHOULDTRACKEDIT, true);
            } else if(resultCode == AddTagActivity.RESULT_REMOVED){
            	imageView.deleteTag(selectedTag);
            } else if(resultCode == AddTagActivity.RESULT_EXPRESS_NEXT){
                saveExpressTag(data, false);

                // An active promotion, or an empty list of add-on categories, skips the add-on
                // picker and submits at once. Passing btnSubmit reuses the submit path even though
                // the button is hidden in express mode.
                if(Session.getInstance().getPromotion() != null &&
                        Session.getInstance().getPromotion().getType() != Promotion.PromoType.None ) {
                    onClick(btnSubmit);
                } else if ( EditOptionsManager.getInstance().getAddonEditCategories() == null ||
                        EditOptionsManager.getInstance().getAddonEditCategories().size() <= 0 ){
                    onClick(btnSubmit);
                } else  {
                    displayAddons();
                }
            } else if(resultCode == AddTagActivity.RESULT_EXPRESS_FINISH) {
                saveExpressTag(data, false);

                onClick(btnSubmit);
            } else if(resultCode == AddTagActivity.RESULT_EXPRESS_BACK) {

                getActivity().finish();
            }
            
            // After any editor result, the button label is reset to send_request for a re-edit
            // with no free re-edits left, and for new orders from users who have orders or have no
            // free-trial or fixed-price promotion.
            if(isReedit && remainingFreeReedit == 0){
                btnSubmit.setText(R.string.send_request);
            } else if(!isReedit && 
                    (User.getInstance().hasOrders() || 
                            (!Session.getInstance().getPromotion().isFreeTrial() && !Session.getInstance().getPromotion().isFixedPrice()))
                    ){
                if(TagsManager.getInstance().getSubtotal()<=0) {
                    btnSubmit.setText(R.string.send_request);
                } else if(promoType>0){
                    btnSubmit.setText(R.string.send_request);
                } else {
                    btnSubmit.setText(R.string.send_request);
                }
            }
            
        } else if(requestCode == EXPRESS_ADDON_REQUEST_CODE){
            // Adding from the picker opens the editor for a second, add-on tag. Skipping submits
            // the single express tag.
            if(resultCode == ExpressAddonActivity.RESULT_ADD) {
                createExpressTag(true);
            } else if(resultCode == ExpressAddonActivity.RESULT_SKIP) {
                onClick(btnSubmit);
            }

        } else if(requestCode == EXPRESS_ADDON_TAG_REQUEST_CODE){
            // Going back from the add-on editor removes that tag from the photo and reopens the
            // picker. Any other result, including a plain cancel, saves it as an add-on and
            // submits.
            if(resultCode == AddTagActivity.RESULT_EXPRESS_BACK) {
                imageView.deleteTag(selectedTag);
                displayAddons();
            } else {
                saveExpressTag(data, true);
                onClick(btnSubmit);
            }
        } else if(requestCode == PAY_REQUEST_CODE){
            // A paid order closes this screen. A cancel closes it only in express mode, so a
            // normal order returns to tagging.
            if(resultCode == Activity.RESULT_OK){
                getActivity().finish();
            }else if( resultCode == Activity.RESULT_CANCELED && shouldExpressOrder ){
                getActivity().finish();
            }
        } else if(requestCode == BaseActivity.INFO_DIALOG_RESULT && resultCode == InfoDialogActivity.RESULT_RIGHT_BTN) {
            // GA
            AnalyticsHelper.trackScreenview("Tell your Editor/Help/More");
            
            Intent myIntent = new Intent(getActivity(), HowWorksWelcomeActivity.class);
            startActivity(myIntent);
        }else if(requestCode == BaseActivity.REEDIT_INTENT && resultCode == BaseActivity.RESULT_REEDIT){
            // Passes the re-edit result on to this activity's caller before finishing.
            getActivity().setResult(BaseActivity.RESULT_REEDIT);
            getActivity().finish();
        } else if(requestCode == YOUR_INFORMATION_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                // After login, a free re-edit goes straight to the summary with a Reedit invoice
                // and no invoice service call. Any other case generates the invoice using the type
                // onClick already set.
                if(isReedit && remainingFreeReedit>0){
                    if(invoice==null){
                        invoice = new Invoice();
                    }
                    invoice.setType(InvoiceType.Reedit);                    
                    moveToOrderSummary();
                } else {
                    GenerateInvoice.executeRequest(this, invoice.getType());
                }
            } else if(shouldExpressOrder && resultCode == Activity.RESULT_CANCELED ){
                getActivity().finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies an express editor result to selectedTag. Unlike a normal save, the group and child
     * indexes are fixed: -2 for an add-on and -1 otherwise, whatever the result data holds.
     */
    public void saveExpressTag(Intent data, boolean addon ){
        String text = data.getStringExtra("dialogText");
        Uri imagePath = data.getParcelableExtra("imagePath");
        int group = addon ? -2 : -1;
        int child = addon ? -2 : -1;
        selectedTag.setMessage(text);
        selectedTag.setImagePath(imagePath);
        selectedTag.setGroupIndex(group);
        selectedTag.setChildIndex(child);
        shouldTrackEdit = data.getBooleanExtra(SHOULDTRACKEDIT, true);
    }
    
    @Override
    public void onTagClicked(TagBox tag) {
        selectedTag = tag;
        Intent i = new Intent(getActivity(), AddTagActivity.class);
        i.putExtra("dialogNumber", tag.getNumber());
        i.putExtra("dialogText", tag.getMessage());
        i.putExtra("imagePath", tag.getImagePath());
        i.putExtra("groupId", tag.getGroupIndex());
        i.putExtra("childId", tag.getChildIndex());
        i.putExtra("IS_FREE_REEDIT", isReedit & remainingFreeReedit>0);
        i.putExtra("IS_PAID_REEDIT", isReedit & remainingFreeReedit<=0);
        i.putExtra("IS_FIRST_TAP", TagsManager.getInstance().getFirst()!=null && TagsManager.getInstance().getFirst()==tag);
        startActivityForResult(i, ADD_TAG_REQUEST_CODE);
    }

    @Override
    public void onTagCreated(TagBox tag) {
        selectedTag = tag;
        Intent i = new Intent(getActivity(), AddTagActivity.class);
        i.putExtra("dialogNumber", tag.getNumber());
        i.putExtra("IS_FREE_REEDIT",isReedit & remainingFreeReedit>0);
        i.putExtra("IS_PAID_REEDIT",isReedit & remainingFreeReedit<=0);
        i.putExtra("SHOULD_TRACK_EDIT", shouldTrackEdit);
        // For a new tag, first-tap is also true when the manager has no first tag yet, unlike
        // onTagClicked.
        i.putExtra("IS_FIRST_TAP", TagsManager.getInstance().getFirst()==null || TagsManager.getInstance().getFirst()==tag);
        startActivityForResult(i, ADD_TAG_REQUEST_CODE);
    }

    /**
     * Add-on tags use their own request code, so their result goes to the add-on branch of
     * onActivityResult and never to the normal save path. An add-on is never marked as the first
     * tap.
     */
    public void expressTagCreated(TagBox tag, boolean isExpressAddon) {
        selectedTag = tag;
        Intent i = new Intent(getActivity(), AddTagActivity.class);
        i.putExtra("dialogNumber", tag.getNumber());
        i.putExtra("IS_FREE_REEDIT",isReedit & remainingFreeReedit>0);
        i.putExtra("IS_PAID_REEDIT",isReedit & remainingFreeReedit<=0);
        i.putExtra("SHOULD_TRACK_EDIT", shouldTrackEdit);
        i.putExtra("IS_EXPRESS", shouldExpressOrder );
        if( isExpressAddon ){
            i.putExtra("IS_EXPRESS_ADDON", true );
            i.putExtra("IS_FIRST_TAP", false);
            startActivityForResult(i, EXPRESS_ADDON_TAG_REQUEST_CODE);
        } else {
            i.putExtra("IS_FIRST_TAP", true);
            startActivityForResult(i, ADD_TAG_REQUEST_CODE);
        }

    }

    /**
     * Its add or skip result returns under EXPRESS_ADDON_REQUEST_CODE.
     */
    public void displayAddons(){
        Intent i = new Intent(getActivity(), ExpressAddonActivity.class);
        startActivityForResult(i, EXPRESS_ADDON_REQUEST_CODE);
    }   

    @Override
    public void onTagCreationFailed() {
        AlertFragmentHelper.showAlertDialog(getActivity(), "Sorry! The maximum number of requests is 10. If you have more you'd like to say, please add them to your existing requests by clicking on the little blue numbers.", "Changes limit");
    }
    @Override
	public void onEditListUnavailble(MotionEvent event) {
    	// Only the latest touch is kept. A second call before the options arrive replaces the
    	// earlier event.
    	pendingEvent = event;
    	callGetEditOptions();
	}
    @Override
    public void onClick(View v) {
        ArrayList<TagBox> tagBoxes = TagsManager.getInstance().getTagBoxes();
        if( tagBoxes.size() <= 0 ){
            AlertFragmentHelper.showAlertDialog(
            		getActivity(), 
            		getActivity().getString(R.string.error_no_requests_selected), 
            		getActivity().getString(R.string.whoa_there));
        } else if(tagBoxes.size()>0){
            
            invoice = new Invoice();
            invoice.setType(isReedit ? InvoiceType.Reedit : InvoiceType.Order);
            if(User.getInstance().getName().length()==0){
            	Intent myIntent = new Intent(getActivity(), LoginActivity.class);
            	startActivityForResult(myIntent,YOUR_INFORMATION_REQUEST_CODE);
            } else {
            	GenerateInvoice.executeRequest(this, invoice.getType());
            }
        }
    }
    /**
     * Re-edits request their own option set. Either reply is handled in onServiceExecuted under
     * GetEditOptionService.
     */
    private void callGetEditOptions(){
    	if(isReedit){
    		EditOptionsManager.getInstance().requestReeditEditOptions(this);
    	} else {
    		EditOptionsManager.getInstance().requestEditOptions(this);
    	}
    }
    @Override
    public void onServiceExecuted(String service, String response) {
    	super.onServiceExecuted(service, response);

        if( service.contains(GetUserPromotionService.getServiceName()) ) {
            try {
                JSONObject cmd = new JSONObject(response);
                // optInt gives 0 for a missing type, and optDouble gives NaN for a missing value.
                // Edit options are requested even when the reply fails to parse.
                promoType =  cmd.optInt("type");
                promoValue =  cmd.optDouble("value");
            }catch (JSONException e) {
                e.printStackTrace();
            }
            
            callGetEditOptions();
        } else if( service.contains(GenerateInvoice.getServiceName()) ) {
            // A null invoice is rebuilt here with its type taken from isReedit.
            if(invoice == null){
                invoice = new Invoice();
                invoice.setType(this.isReedit ? InvoiceType.Reedit : InvoiceType.Order);
            }

            // Fills the invoice from the service reply before the summary reads it from the intent
            // extras.
            invoice.loadFromJSON(response);
            
            moveToOrderSummary();
        }else if( service.equals(GetEditOptionService.getServiceName()) ){
        	// A success resets the retry count, loads the options, and replays the held touch once
        	// so the user's tap still opens the editor.
        	editOptionsRetries = 0;
        	EditOptionsManager.getInstance().loadFromJson(response);
        	
        	if(pendingEvent!=null){
        		imageView.onTouchEvent(pendingEvent);
        		pendingEvent = null;
        	}
        }
    }
    @Override
    public void onServiceFailed(String service, VolleyError error) {
    	// Only edit-options failures are retried. With a limit of MAX, failures 1 through MAX each
    	// send a new request, and failure MAX+1 goes to the base handler. The count is not reset
    	// then, so a later failure goes straight to the base handler until a success resets it.
    	if(!service.equals(GetEditOptionService.getServiceName())){
			super.onServiceFailed(service, error);
		}else{
    		editOptionsRetries++;
    		if(editOptionsRetries <= EditOptionsManager.MAX_GET_EDIT_OPTIONS_RETRIES){
    			callGetEditOptions();
    		}else{
    			super.onServiceFailed(service, error);
    		}
    	}
    }
}
