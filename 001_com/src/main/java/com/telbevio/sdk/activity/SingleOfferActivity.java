/*
 * Shows one offer and lets the user buy it. The offer id and a buy flag come from the intent
 * extras OFFER_ID and BUY, and both are saved and restored along with any loaded offer.
 * loadContent redraws a held offer or sends an OfferRequest behind a loading dialog. showOffer
 * fills the page and starts the validity text through the activity's Handler, whose messages go to
 * handleMessage. When the buy flag is set, onLoadData asks for confirmation, and requestPurchase
 * sends a PurchaseRequest for the same offer id with its own cancelable loader.
 */
package com.telbevio.sdk.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BuyClickListener;
import com.telbevio.sdk.Config2;
import com.telbevio.sdk.ConfirmBuyListener;
import com.telbevio.sdk.ConfirmOutListener;
import com.telbevio.sdk.DataWriter;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.GetOfferResponse;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LinkClickListener;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.OfferRequest;
import com.telbevio.sdk.PurchaseListener;
import com.telbevio.sdk.PurchaseRequest;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.ExpandedLayout;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.OfferBought;
import com.telbevio.sdk.ui.OfferDiscount;

/**
 * Страница одного оффера
 */
public class SingleOfferActivity extends AbstractActivity implements Handler.Callback {

    // MEMBERS ====================================================== //

    private int offerId = -1;
    
    /**
     * Set from the intent and kept across restores; while it is true, each onLoadData shows the
     * buy confirmation.
     */
    private boolean buyRequested;
    
    /**
     * Null until a response is shown; a non-null value makes loadContent skip the request.
     */
    private GetOfferResponse offer;

    // VIEWS ======================================================== //
    
    private Handler handler;
    private ImageFlipper imageFlipper;
    private TextView titleView;
    private TextView descriptionView;
    private OfferDiscount discountView;
    private TextView pointsView;
    private TextView validityView;
    private TextView alreadyBoughtView;
    private TextView stockView;
    private TextView urlView;
    private Button buyButton;
    private OfferBought boughtView;
    /**
     * Read by the validity update in handleMessage; while it is null the validity text is empty.
     */
    private Config2 offerInfo;

    /**
     * Static accessors let the listener classes created here reach private state.
     */
    public static OfferBought getBoughtView(SingleOfferActivity activity) {
        return activity.boughtView;
    }

    public static void resetBuyRequested(SingleOfferActivity activity, boolean value) {
        activity.buyRequested = false;
    }

    public static Handler getHandler(SingleOfferActivity activity) {
        return activity.handler;
    }

    // LIFECYCLE MANAGEMENT ========================================= //
    
    @Override
    protected void onStop() {
        // Drops every pending message and callback of this handler, including a queued validity
        // update, so none runs while the activity is stopped; it needs initViews to have created
        // the handler.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "single_offer");
    }

    @Override
    protected final void readIntent() {
        offerId = getIntent().getIntExtra("OFFER_ID", -1);
        // The defaults are -1, meaning no offer to load, and false, meaning no buy confirmation.
        buyRequested = getIntent().getBooleanExtra("BUY", false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("OFFER", offer);
        // The id goes in as a boxed Integer through putSerializable, and getInt in restoreState
        // reads it back.
        bundle.putSerializable("OFFER_ID", offerId);
        bundle.putSerializable("BUY", buyRequested);
    }

    @Override
    protected final void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        offer = (GetOfferResponse) bundle.getSerializable("OFFER");
        offerId = bundle.getInt("OFFER_ID");
        buyRequested = bundle.getBoolean("BUY");
    }
    
    @Override
    protected final void initViews() {
        super.initViews();

        // The font is loaded from a file path once per view setup and is applied only to the buy
        // button.
        final Typeface leagueFont = Typeface.createFromFile(ResourceHelper.getFontPath(this, "plumbc_b"));

        imageFlipper = (ImageFlipper) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferImage"));
        discountView = (OfferDiscount) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferDiscount"));
        buyButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferBuy"));
        buyButton.setTypeface(leagueFont);
        boughtView = (OfferBought) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferBought"));
        titleView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferTitle"));
        descriptionView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferDescription"));
        // A placeholder until showOffer replaces it with the offer's description.
        descriptionView.setText(ResourceHelper.getText(this, "single_offer_desc_loading"));
        pointsView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferPoints"));
        validityView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferValid"));
        alreadyBoughtView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferAlreadyBought"));
        stockView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferStock"));
        urlView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferUrl"));
        
        // handler
        handler = new Handler(this);
        
        menuBar.setMenuType(LoginState.NON_LOGINED, MenuMode.LOGINED);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        buyButton.setOnClickListener(new BuyClickListener(this));
    }
    
    // UI LOGIC ===================================================== //

    @Override
    protected final void loadContent() {
        if (offer != null) {
            showOffer(offer);
        } else if (offerId != -1) { 
            
            final LoadingDialog loader = LoadingDialog.show(this);
            // loading can be cancelled by user
            loader.setCancelable(true);

            // запрос
            OfferRequest request = new OfferRequest(offerId);
            final ViewGroup.LayoutParams params = imageFlipper.getLayoutParams();
            // The image size is sent only when the flipper has fixed positive dimensions;
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the check, and then no size is set on
            // the request.
            if (params != null && params.width > 0 && params.height > 0) {
                request.setImageSize(new ImageSize(params.width, params.height));
            }
            
            // передали слушатель ответа
            request.setListener(new DataWriter(this, loader));
            
            // отправили запрос
            EventBus.getInstance().send(request);
        }
    }

    /** Отображает страницу оффера */
    public final void showOffer(GetOfferResponse offer) {
        this.offer = offer;
        
        titleView.setText(offer.getTitle());
        descriptionView.setText(offer.getDescription());
        imageFlipper.setImageUrls(offer.getTags());
        imageFlipper.startFlipping();
        
        // categories
        final ExpandedLayout cl = (ExpandedLayout) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferConditions"));
        
        for (String category : offer.getCategories()) {
            // Inflated with no parent, so the explicit params passed to addView decide its size.
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(ResourceHelper.getResourceId(this, "layout", "condition_item"), null);
            TextView cc = (TextView) item.findViewById(ResourceHelper.getResourceId(this, "id", "conditionItemText"));
            cc.setText(category);
            // Each item is inserted at index 0, so the list ends up reversed: categories A, B, C
            // show as C, B, A, above any children the layout already has.
            cl.addView(item, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // features
        final ExpandedLayout fl = (ExpandedLayout) findViewById(ResourceHelper.getResourceId(this, "id", "singleOfferFeatures"));
        
        for (String feature : offer.getFeatures()) {
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(ResourceHelper.getResourceId(this, "layout", "condition_item"), null);
            TextView ff = (TextView) item.findViewById(ResourceHelper.getResourceId(this, "id", "conditionItemText"));
            ff.setText(feature);
            // Same reversed insertion as the categories.
            fl.addView(item, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        // discounts
        discountView.setPrice(offer.getDiscountPercent(), offer.getSalePrice(), offer.getDiscountPrice(), offer.getCreditCost(), "$");
        pointsView.setText(String.valueOf(offer.getCreditPoints()));
        alreadyBoughtView.setText(String.valueOf(offer.getBadgeCount()));
        final int cc = offer.getSortOrder();
        // A negative value shows the in-stock text resource instead of a count; 0 or more is shown
        // as the number.
        stockView.setText(cc < 0 ? ResourceHelper.getText(this, "single_offer_in_stock_count") : String.valueOf(cc));

        // buy link
        urlView.setText(
                offer.getOfferUrl() != null ? ResourceHelper.makeLink(offer.getOfferUrlName(), offer.getOfferUrl())
                        : offer.getBuyUrl() != null ? ResourceHelper.makeLink(offer.getBrandName(), offer.getBuyUrl()) : null
        );
        // The text set above prefers offerUrl named by offerUrlName, then buyUrl named by the
        // brand name, and is null when both URLs are missing; the listener and LinkMovementMethod
        // make its link spans respond to taps.
        LinkUtils.setLinkListener(urlView, new LinkClickListener(this));
        urlView.setMovementMethod(LinkMovementMethod.getInstance());
        
        // start updating the validity text
        offerInfo = offer.getExtraData();
        // Message code 10 triggers the first validity update right away through handleMessage.
        handler.sendEmptyMessage(10);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Code 10 formats the validity text, and code 9 asks to confirm leaving, handing the
        // original message to ConfirmOutListener. Any other code is ignored but is still reported
        // as handled by returning true.
        switch (msg.what) {

            case 10: {
                // A fresh message with the same code is obtained and passed to formatValidity with
                // the offer's extra data; the result replaces the validity text, which is empty
                // while no extra data is held.
                final Message newMsg = Message.obtain(handler, 10);
                final String svalid = offerInfo != null ? DateFormatter.formatValidity(this, offerInfo, newMsg) : "";
                validityView.setText(svalid);
                break;
            }
            
            case 9: {
                ResourceHelper.showConfirmDialog(
                        this, 
                        ResourceHelper.getString(this, "confirmation_title"), 
                        ResourceHelper.getString(this, "confirmation_out"),
                        new ConfirmOutListener(this, msg)
                );
                break;
            }
        }
        
        return true;
    }

	@Override
	protected final void onLoadData() {
		super.onLoadData();

        // Runs on every data load, so a buy flag that is still set shows the confirmation again;
        // resetBuyRequested is the outside hook that clears it.
        if (buyRequested) {
            // confirm
        	ResourceHelper.showConfirmDialog(
            		this, 
            		ResourceHelper.getString(this, "confirmation_title"), 
            		ResourceHelper.getString(this, "confirmation_buy_offer"),
            		new ConfirmBuyListener(this)
            );
        }
	}
    
	/**
	 * Uses the same offerId as the page; the loader is passed to PurchaseListener together with
	 * the activity.
	 */
	public static void requestPurchase(SingleOfferActivity activity) {
        // формируем запрос
        final PurchaseRequest request = new PurchaseRequest(activity.offerId);
        // loading can be cancelled by user
        final LoadingDialog loader = LoadingDialog.show(activity);
        loader.setCancelable(true);
        request.setListener(new PurchaseListener(activity, loader));
        // отправляем запрос
        EventBus.getInstance().send(request);
    }
}
