package com.telbevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.AuthCallback;
import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.Auth;
import com.telbevio.sdk.BannerImageRequest;
import com.telbevio.sdk.BannerLoadListener;
import com.telbevio.sdk.CardListener;
import com.telbevio.sdk.DelayedLoadRunnable;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.FlipAnimation;
import com.telbevio.sdk.FlipAnimationListener;
import com.telbevio.sdk.FlyerHandler;
import com.telbevio.sdk.FlyerHideListener;
import com.telbevio.sdk.GetCouponResponse;
import com.telbevio.sdk.GetFlyerResponse;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LocalizedContextWrapper;
import com.telbevio.sdk.RegisteredClickListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TermsClickListener;
import com.telbevio.sdk.UnregisteredClickListener;
import com.telbevio.sdk.ViewItInClickListener;

/**
 * This card represents a flyer feature. 
 */
public class Flyer extends Card {
    
    /** Show animation of this layout. */
    private Animation showAnimation;
    /** Hide animation of this layout. */
    private Animation hideAnimation;
    
    /** Container layout that is rotated by the flip animation. */
    private ViewGroup container;
    /** Top image layout. */
    private ViewGroup topImage;
    /** Layout that contains flyer title and description. */
    private ViewGroup backText;
    /** Coupon text layout. */
    private ViewGroup textContainer;
    /** Generic image view to display image associated with this card. */
    private PendingImageView image;    
    /** User register mail text view. */
    private TextView mailText;
    /** Button for coupon redeem. */
    private View redeemView;
    
    /** Title of this coupon. */
    private TextView titleView;
    /** Description of this coupon. */
    private TextView descriptionView;
    
    /** Internal handler. */
    private FlyerHandler handler;
    
    /** Card load listener. */
    private IPublicCard.OnCardLoadListener loadListener;
    /** Card event listener. */
    private CardListener cardListener;
    /** Id of flyer which waits for registration. */
    private int pendingCardId = -1;
    /** Delayed load runnable instance. */
    private DelayedLoadRunnable delayedLoad = null;

    /**
     * Returns the register mail text view.
     * 
     * @param flyer      the card.
     * @return the mail text view.
     */
    public static TextView getMailText(final Flyer flyer) {
        return flyer.mailText;
    }

    /**
     * Returns the top image layout.
     * 
     * @param flyer      the card.
     * @return the top image layout.
     */
    public static ViewGroup getTopImage(final Flyer flyer) {
        return flyer.topImage;
    }

    /**
     * Returns the flip container layout.
     * 
     * @param flyer      the card.
     * @return the container layout.
     */
    public static ViewGroup getContainer(final Flyer flyer) {
        return flyer.container;
    }

    /**
     * Returns the layout with title and description.
     * 
     * @param flyer      the card.
     * @return the back text layout.
     */
    public static ViewGroup getBackText(final Flyer flyer) {
        return flyer.backText;
    }

    /**
     * Returns the coupon text layout.
     * 
     * @param flyer      the card.
     * @return the coupon text layout.
     */
    public static ViewGroup getTextContainer(final Flyer flyer) {
        return flyer.textContainer;
    }
    
    /**
     * Creates flyer by the current context.
     * 
     * @param context      the current context.
     */
    public Flyer(final Context context) {
        // Every constructor wraps the context, so getContext returns a LocalizedContextWrapper,
        // and the resource lookups here use it.
        super(new LocalizedContextWrapper(context));
    }

    /**
     * Creates flyer by the current context and attributes.
     * 
     * @param context      the current context.
     * @param attrs        flyer attributes.
     */
    public Flyer(final Context context, final AttributeSet attrs) {
        super(new LocalizedContextWrapper(context), attrs);
    }

    /**
     * {@inheritDoc}.
     */
    public Flyer(final Context context, final ViewGroup parent) {
        super(new LocalizedContextWrapper(context), parent);
    }

    /**
     * Clears the pending card id.
     * 
     * @param flyer      the card.
     * @param id         not used, the id is always reset to -1.
     */
    public static void resetPendingCardId(final Flyer flyer, final int id) {
        // The id argument is ignored. The field is always reset to -1, the value
        // submitRegistration treats as no pending card.
        flyer.pendingCardId = -1;
    }

    /**
     * Returns the internal handler.
     * 
     * @param flyer      the card.
     * @return the internal handler.
     */
    public static FlyerHandler getFlyerHandler(final Flyer flyer) {
        return flyer.handler;
    }

    /**
     * Returns the card load listener.
     * 
     * @param flyer      the card.
     * @return the card load listener.
     */
    public static IPublicCard.OnCardLoadListener getLoadListener(final Flyer flyer) {
        return flyer.loadListener;
    }

    /**
     * Returns the card event listener.
     * 
     * @param flyer      the card.
     * @return the card event listener.
     */
    public static CardListener getCardListener(final Flyer flyer) {
        return flyer.cardListener;
    }

    /**
     * {@inheritDoc}.
     */
    protected final void initInflater(final Context context) {
        super.initInflater(context);
        // Existing views are removed so a repeat call does not stack a second layout.
        removeAllViews();
        handler = new FlyerHandler(this, (byte) 0);
        // Registration status picks the layout and the redeem listener. Only the unregistered
        // layout binds termsOfUse and cuponMail, so mailText stays null for registered users.
        if (Auth.isRegistered()) {
            int viewId1 = ResourceHelper.getIdentifier(getContext(), "layout", "flyer2_registered");
            inflater.inflate(viewId1, this);
            
            bindViews(getContext());
            redeemView.setOnClickListener(new RegisteredClickListener(this));
        } else {
            int viewId2 = ResourceHelper.getIdentifier(getContext(), "layout", "flyer2_unregistered");
            inflater.inflate(viewId2, this, true);
            
            bindViews(getContext());
            TextView termsOfUse = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "id",
                    "termsOfUse"));
            LinkUtils.setLinkListener(termsOfUse, new TermsClickListener(this));
            termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
            
            int viewId3 = ResourceHelper.getIdentifier(getContext(), "id", "cuponMail");
            mailText = (TextView) findViewById(viewId3);
            redeemView.setOnClickListener(new UnregisteredClickListener(this));
        }
        // The card starts GONE until it is shown.
        setVisibility(GONE);
        
        AnimationSet set1 = new AnimationSet(true);
        // Show slides in from one full height above (-1.0 of its own height) to its place, and
        // fill after keeps the final position.
        Animation translateAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.ABSOLUTE, 0.0f);
        translateAnimation1.setDuration(500);
        // ZORDER_BOTTOM forces the animated card under other content while it moves.
        translateAnimation1.setZAdjustment(Animation.ZORDER_BOTTOM);
        set1.addAnimation(translateAnimation1);
        set1.setFillAfter(true);
        showAnimation = set1;
        
        AnimationSet set2 = new AnimationSet(true);
        // Hide slides from its place to one full height above. Unlike the show animation, it has
        // no fill after.
        Animation translateAnimation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation2.setDuration(500);
        translateAnimation2.setZAdjustment(Animation.ZORDER_BOTTOM);
        set2.addAnimation(translateAnimation2);
        hideAnimation = set2;
        
        cardListener = new CardListener(this, (byte) 0);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void load() {
        load(null);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void load(final IPublicCard.OnCardLoadListener l) {
        loadListener = l;
        
        // Schedules a delayed message and posts the load at once.
        handler.sendEmptyMessageDelayed(19, 3000l);
        // Each call replaces delayedLoad, so getDelayedLoad returns only the latest runnable. Each
        // repeated call also queues one more message 19.
        delayedLoad = new DelayedLoadRunnable(this, (byte) 0);
        handler.post(delayedLoad);
    }

    /**
     * {@inheritDoc}.
     */
    public void update() {
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void show() {
        show(true);
    }

    /**
     * Shows this layout with or without animation.
     * 
     * @param animate              show animation start flag.
     */
    public void show(final boolean animate) {
        // The animation starts only after the base show; with animate false the card appears at
        // once.
        super.show();
        if (animate) {
            startAnimation(showAnimation);
        }
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void hide() {
        hide(true);
    }

    /**
     * Hides this layout with or without animation.
     * 
     * @param animate              hide animation start flag.
     */
    @Override
    public void hide(final boolean animate) {
        if (animate) {
            // A new listener is attached on every animated hide, before the animation starts.
            hideAnimation.setAnimationListener(new FlyerHideListener(this));
            startAnimation(hideAnimation);
        } else {
            // Calls the private instance method, which goes straight to the base hide.
            hideInternal();
        }
    }

    /**
     * Returns the current show animation of this layout.
     * 
     * @return the current show animation of this layout.
     */
    public Animation getShowAnimation() {
        return showAnimation;
    }

    /**
     * Returns the current hide animation of this layout.
     * 
     * @return the current hide animation of this layout.
     */
    public Animation getHideAnimation() {
        return hideAnimation;
    }

    /**
     * Shows the redeemed layout after a coupon response.
     * 
     * @param flyer      the card which calls this method.
     * @param response   the coupon response.
     */
    public static void onRedeemed(final Flyer flyer, final GetCouponResponse response) {
        // The response is not used.
        flyer.showRedeemedLayout();
    }

    /**
     * Rotates the card container from the start angle to 90 degrees.
     * 
     * @param flyer              the card to animate.
     * @param start              start angle.
     * @param end                end angle, not used.
     * @param reverse            reverse card appearing, not used.
     */
    public static void animateFlip(final Flyer flyer, final float start, final float end, final boolean reverse) {
        // Find center
        final float centerX = flyer.container.getWidth() / 2.0f;
        // The pivot is the container centre; for example, 600 by 400 pixels gives 300 and 200.
        // Before layout, both are 0.
        final float centerY = flyer.container.getHeight() / 2.0f;

        final float depth = 310.0f;
        // The end angle is fixed at 90 and the last argument at true, so end and reverse are
        // ignored.
        FlipAnimation rotationAnimation = new FlipAnimation(start, 90, centerX, centerY, depth, true);

        // Set flipping time
        rotationAnimation.setDuration(500);
        // Fill after keeps the container at the final angle once the rotation ends.
        rotationAnimation.setFillAfter(true);
        rotationAnimation.setInterpolator(new AccelerateInterpolator());

        rotationAnimation.setAnimationListener(new FlipAnimationListener(flyer, (byte) 0));
        flyer.container.startAnimation(rotationAnimation);
    }
    
    /**
     * Returns delayed load runnable instance.
     * 
     * @param flyer      the card.
     * @return delayed load runnable instance.
     */
    public static DelayedLoadRunnable getDelayedLoad(final Flyer flyer) {
        return flyer.delayedLoad;
    }

    /**
     * Requests the flyer banner while a progress dialog is shown.
     * @param flyer      the card which calls this method.
     * @param listener   the callback listener.
     */
    public static void loadCard(final Flyer flyer, final IPublicCard.OnCardLoadListener listener) {
        // The dialog is shown before the request is sent, then handed to BannerLoadListener along
        // with the caller's listener.
        Dialog progressDialog = LoadingDialog.create(flyer.getContext());
        progressDialog.show();
        
        Context context = flyer.getContext();
        // Pixel sizes come from resources, so the requested banner size depends on screen density.
        int width = ResourceHelper.getDimensionPixelSize(context, "flyer_img_width");
        int height = ResourceHelper.getDimensionPixelSize(context, "flyer_img_height");

        BannerImageRequest bannerRequest = new BannerImageRequest();
        bannerRequest.setImageSize(width, height);
        bannerRequest.setListener(new BannerLoadListener(flyer, progressDialog, listener));
        EventBus.getInstance().send(bannerRequest);
    }
    
    /**
     * Applies data from the response to this card.
     * 
     * @param flyer      the card which calls this method.
     * @param response   the flyer response.
     * @param listener   the callback listener.
     */
    public static void applyCard(final Flyer flyer, final GetFlyerResponse response,
            final IPublicCard.OnCardLoadListener listener) {
        flyer.bindCard(response, listener);
    }

    /**
     * Sends the registration for the pending card.
     * 
     * @param flyer      the card which calls this method.
     * @param email      user email.
     * @param password   user password, not used.
     */
    public static void submitRegistration(final Flyer flyer, final String email, final String password) {
        // -1 means no flyer has been bound yet. The password is dropped and null goes to the
        // handler instead. Registration data is stored before message 12 is sent.
        if (flyer.pendingCardId != -1) {
            flyer.handler.setRegistrationData(flyer.pendingCardId, email, null);
            flyer.handler.sendEmptyMessage(12);
        } else {
            Toast.makeText(flyer.getContext(), ResourceHelper.getString(flyer.getContext(),
                    "register_invalid"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hide the current card
     * @param flyer      the card which calls this method.
     */
    public static void hideInternal(final Flyer flyer) {
        flyer.hideInternal();
    }

    /**
     * Show redeemed layout to the user.
     * @param flyer      the card which calls this method.
     */
    public static void showRedeemed(final Flyer flyer) {
        flyer.showRedeemedLayout();
    }

    /**
     * Hides this layout without any animation.
     */
    private void hideInternal() {
        super.hide();
    }
    
    /**
     * Binds all necessary layout views to internal fields.
     * 
     * @param context      the current context.
     */
    private void bindViews(final Context context) {
        // Lookups are by id in the current layout, so this must run again after every inflate that
        // replaces the views.
        initCloseButton(context);
        
        int viewId11 = ResourceHelper.getIdentifier(context, "id", "cuponRedeem");
        redeemView = findViewById(viewId11);
        int viewId2 = ResourceHelper.getIdentifier(context, "id", "top_image");
        topImage = (ViewGroup) findViewById(viewId2);
        int viewId3 = ResourceHelper.getIdentifier(context, "id", "cuponImage");
        image = (PendingImageView) findViewById(viewId3);
        int viewId4 = ResourceHelper.getIdentifier(context, "id", "cuponText");
        textContainer = (ViewGroup) findViewById(viewId4);
        int viewId5 = ResourceHelper.getIdentifier(context, "id", "back_text");
        backText = (ViewGroup) findViewById(viewId5);
        
        int viewId7 = ResourceHelper.getIdentifier(context, "id", "cupon_description");
        // Title and description are searched only inside backText.
        descriptionView = (TextView) backText.findViewById(viewId7);
        int viewId8 = ResourceHelper.getIdentifier(context, "id", "cupon_title");
        titleView = (TextView) backText.findViewById(viewId8);
        
        int viewId10 = ResourceHelper.getIdentifier(context, "id", "container");
        container = (ViewGroup) findViewById(viewId10);
        // Keeps all drawing caches of the container in memory once they are built.
        container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
    }
    
    /**
     * Shows redeemed layout.
     */
    private void showRedeemedLayout() {
        Context context = getContext();
        // The drawable is taken before removeAllViews, so the redeemed layout shows the same image
        // without loading it again.
        Drawable drawable = image.getDrawable();
        removeAllViews();

        inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "flyer2_redeemed_a"), this);

        // Rebinding points every view field at the redeemed layout; views from the old layout are
        // gone.
        bindViews(context);
        
        View topRabbitStub = findViewById(ResourceHelper.getIdentifier(getContext(), "id", "top_rabbit"));
        // Inflated with whatever layout the stub declares, unlike bindCard, which chooses by
        // isPaid.
        if (topRabbitStub != null) {
            ((ViewStub) topRabbitStub).inflate();
        }
        
        image.setImageDrawable(drawable);
        int viewId12 = ResourceHelper.getIdentifier(context, "id", "viewItIn");
        findViewById(viewId12).setOnClickListener(new ViewItInClickListener(this, context));
    }
    
    /**
     * Supply layout with all necessary info about the card.
     * 
     * @param response      the response.
     * @param listener      the callback listener.
     */
    private void bindCard(final GetFlyerResponse response, final IPublicCard.OnCardLoadListener listener) {
        // The stub is found only until it has been inflated, so the header is built at most once
        // per layout; a null result skips it.
        View view = findViewById(ResourceHelper.getIdentifier(getContext(), "id", "top_rabbit"));
        ViewStub rabbitLayoutStub = (ViewStub) view;
        if (rabbitLayoutStub != null) {
            if (response.isPaid()) {
                Context context = getContext();

                if (rabbitLayoutStub != null) {
                    rabbitLayoutStub.setLayoutResource(ResourceHelper.getIdentifier(context, "layout",
                            "flyer2_push_reward_header"));
                    View layout = rabbitLayoutStub.inflate();
                    
                    int viewId1 = ResourceHelper.getIdentifier(context, "id", "flyer_user_name");
                    final TextView userName = (TextView) layout.findViewById(viewId1);
                    final TextView userPoints = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context,
                            "id", "flyer_user_points"));
                    final TextView redeem = (TextView) findViewById(ResourceHelper.getIdentifier(context, "id",
                            "cuponRedeem"));
                    
                    // AuthCallback receives the header views, the redeem button and the response.
                    AuthService.getInstance().loadUser(new AuthCallback(this, userName, context, userPoints,
                            response, redeem));
                }
            } else {
                rabbitLayoutStub.inflate();
            }
            
        }
        
        // The preloader title is set only when image has a preloader view.
        View preloader = image.getPreloaderView();
        if (preloader != null) {
            int viewId4 = ResourceHelper.getIdentifier(preloader.getContext(), "id", "flyer_title");
            TextView headTitle = (TextView) preloader.findViewById(viewId4);
            headTitle.setText(response.getTitle());
        }
        image.setImgUrl(response.getThumbnail());
        
        titleView.setText(response.getTitle());
        descriptionView.setText(response.getDescription());
        // Storing the id enables submitRegistration.
        pendingCardId = response.getId();
        
        // A null listener is allowed, and then nothing is notified.
        if (listener != null) {
            listener.onCardLoaded(this);
        }
    }
    
    /**
     * Creates new flyer instance by specified context.
     * 
     * @param context      the current context.
     * @param parent       the parent layout.
     * @return new flyer instance.
     */
    public static Flyer createFlyer(final Context context, final ViewGroup parent) {
        Flyer card = new Flyer(context, parent);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // The top margin is applied as padding inside the card.
        int topMargin = ResourceHelper.getDimensionPixelSize(context, "flyer_top_margin");
        card.setPadding(0, topMargin, 0, 0);
        // Added at full parent width with wrap-content height.
        parent.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return card;
    }

    /**
     * Creates flyer from specified response with user internal client.
     * 
     * @param context              the current context.
     * @param parent               the parent layout.
     * @param response             the response.
     * @return new instance of the flyer card.
     */
    static Flyer create(final Context context, final ViewGroup parent, final GetFlyerResponse response) {
        Flyer card = createFlyer(context, parent);
        // The card's own CardListener is notified when binding finishes.
        card.bindCard(response, card.cardListener);
        return card;
    }
}
