package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.CouponImageListener;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.OnImageLoadingListener;
import com.telbevio.sdk.OnQrCodeClickListener;
import com.telbevio.sdk.QrClickListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * A coupon card whose body comes from a single ViewStub that is filled once, by either inflateFull
 * or inflateCustom. Most view fields stay null until the matching inflate method has run, so the
 * setters that use them need that call first.
 */
public class CuponF extends UpdatedLayout {

    /** Title text view. */
    private TextView title;
    /** Description text view. */
    private TextView description;
    /** Image flipper view. */
    private ImageFlipper images;
    /** Discount view. */
    private OfferDiscount discount;
    /** Points text view. */
    private TextView points;
    /** Valid text view. */
    private TextView valid;
    /** QR image view. */
    private PendingImageView qrImage;
    /** Coupon image view. */
    private PendingImageView couponImage;
    
    /** QR code click listener. */
    private OnQrCodeClickListener qrClickListener;
    /** Coupon image loading listener. */
    private OnImageLoadingListener imageLoadingListener;
    
    /** Layout inflater instance. */
    private LayoutInflater inflater;
    /** Content view stub. */
    private ViewStub contentStub;

    /**
     * Returns the QR image view of the coupon.
     * 
     * @param cupon      the coupon layout.
     * @return the QR image view.
     */
    public static PendingImageView getQrImage(final CuponF cupon) {
        // These static accessors expose private fields to code that holds a CuponF reference.
        return cupon.qrImage;
    }

    /**
     * Returns the custom image view of the coupon.
     * 
     * @param cupon      the coupon layout.
     * @return the custom image view.
     */
    public static PendingImageView getCouponImage(final CuponF cupon) {
        return cupon.couponImage;
    }

    /**
     * Returns the QR code click listener of the coupon.
     * 
     * @param cupon      the coupon layout.
     * @return the QR code click listener.
     */
    public static OnQrCodeClickListener getQrClickListener(final CuponF cupon) {
        return cupon.qrClickListener;
    }

    /**
     * Returns the coupon image loading listener.
     * 
     * @param cupon      the coupon layout.
     * @return the image loading listener.
     */
    public static OnImageLoadingListener getImageLoadingListener(final CuponF cupon) {
        return cupon.imageLoadingListener;
    }
    
    /**
     * {@inheritDoc}.
     */
    public CuponF(final Context context) {
        super(context);
        initViews();
    }
    
    /**
     * {@inheritDoc}.
     */
    public CuponF(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Initial views preparation.
     */
    private void initViews() {
        Context context = getContext();
        inflater = InflaterFactory.createInflater(context);
        // With a non-null root, inflate attaches the layout to this view and returns the root. So
        // master is this view itself, and the cast holds only while UpdatedLayout is a
        // LinearLayout.
        LinearLayout master = (LinearLayout) inflater.inflate(ResourceHelper.getIdentifier(context, "layout",
                "cupon_f"), this);
        contentStub = (ViewStub) master.findViewById(ResourceHelper.getIdentifier(context, "id", "cupon_content"));
    }
    
    /**
     * Inflates full coupon layout.
     * 
     * @param context       the current context.
     */
    public final void inflateFull(final Context context) {
        // A ViewStub can be inflated only once, so it is dropped after use. Only the first of
        // inflateFull or inflateCustom picks the content. A later call just repeats the id
        // lookups, which find nothing from the other variant.
        if (contentStub != null) {
            contentStub.setLayoutResource(ResourceHelper.getIdentifier(context, "layout", "cupon_full_inc"));
            contentStub.inflate();
            contentStub = null;
        }
        images = (ImageFlipper) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponImage"));
        discount = (OfferDiscount) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponDiscount"));
        title = (TextView) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponTitle"));
        description = (TextView) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponInformation"));
        points = (TextView) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponPoints"));
        valid = (TextView) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponValid"));
        qrImage = (PendingImageView) findViewById(ResourceHelper.getIdentifier(context, "id", "cuponQRImage"));
        qrImage.setOnClickListener(new QrClickListener(this, (byte) 0));
    }
    
    /**
     * Inflates custom coupon layout.
     * 
     * @param context       the current context.
     */
    public final void inflateCustom(final Context context) {
        if (contentStub != null) {
            contentStub.setLayoutResource(ResourceHelper.getIdentifier(context, "layout", "cupon_custom_inc"));
            contentStub.inflate();
            contentStub = null;
        }
        couponImage = (PendingImageView) findViewById(ResourceHelper.getIdentifier(context, "id", "customImage"));
    }
    
    /**
     * Sets description text.
     * 
     * @param text      description text.
     */
    public void setDescription(final String text) {
        // Valid only after inflateFull, since description, title, points and valid are bound
        // there.
        description.setText(text);
    }
    
    /**
     * Sets title text.
     * 
     * @param text      title text.
     */
    public void setTitle(final String text) {
        title.setText(text);
    }
    
    /**
     * Sets points text.
     * 
     * @param text      points text.
     */
    public void setPoints(final String text) {
        points.setText(text);
    }
    
    /**
     * Sets valid text.
     * 
     * @param text      valid text.
     */
    public void setValid(final String text) {
        valid.setText(text);
    }
    
    /**
     * Sets coupon code and pin.
     * 
     * @param code      coupon code.
     * @param pin       coupon pin.
     */
    public void setCodeAndPin(final String code, final String pin) {
        Context context = getContext();
        // The code stub leaves the hierarchy once inflated, so only the first call shows a code
        // and pin. Later calls find no stub and change nothing.
        ViewStub stub = (ViewStub) findViewById(ResourceHelper.getIdentifier(context, "id", "cupon_code_stub"));
        if (stub != null) {
            // A null or empty pin selects the layout without a pin.
            if (pin == null || pin.length() == 0) {
                stub.setLayoutResource(ResourceHelper.getIdentifier(context, "layout", "cupon_code_nopin_inc"));
            } else {
                stub.setLayoutResource(ResourceHelper.getIdentifier(context, "layout", "cupon_code_inc"));
            }
            View layout = stub.inflate();
            
            TextView codeValue = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
                    "cuponCode"));
            TextView pinValue = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "id",
                    "cuponPin"));
            // Either view may be missing from the chosen layout, so each one is set only when
            // found.
            if (codeValue != null) {
                codeValue.setText(code);
            }
            if (pinValue != null) {
                pinValue.setText(pin);
            }
        }
    }
    
    /**
     * Sets cupon images.
     * 
     * @param images      image urls.
     */
    public void setImages(final String[] images) {
        this.images.setImageUrls(images);
        // The URLs are set first, so flipping starts with the new images.
        this.images.startFlipping();
    }
    
    /**
     * Returns the current discount layout.
     * 
     * @return the current discount layout.
     */
    public final OfferDiscount getDiscount() {
        return discount;
    }
    
    /**
     * Sets QR image url.
     * 
     * @param url      image url.
     */
    public void setQRImageUrl(final String url) {
        qrImage.setImgUrl(url);
    }
    
    /**
     * Sets coupon image url.
     * 
     * @param url      image url.
     */
    public void setCouponImageUrl(final String url) {
        // A URL that fails isNotEmpty leaves the current image and listener unchanged.
        if (ResourceHelper.isNotEmpty(url)) {
            // The listener is attached before the URL, so it is in place when loading starts.
            couponImage.setImageLoadingListener(new CouponImageListener(this, (byte) 0));
            couponImage.setImgUrl(url);
        }
    }
    
    /**
     * Sets listener for click events on QR image.
     * 
     * @param l      clicks listener.
     */
    public void setOnQrCodeClickListener(final OnQrCodeClickListener l) {
        qrClickListener = l;
    }
    
    /**
     * Sets coupon image url and a listener for the image loading.
     * 
     * @param url      image url.
     * @param l        image loading listener.
     */
    public void setCouponImageUrl(final String url, final OnImageLoadingListener l) {
        if (ResourceHelper.isNotEmpty(url)) {
            // Stored before loading begins, and only for accepted URLs. The one-argument overload
            // never clears it, so an earlier listener stays set there.
            imageLoadingListener = l;
            couponImage.setImageLoadingListener(new CouponImageListener(this, (byte) 0));
            couponImage.setImgUrl(url);
        }
    }
    
    /**
     * Returns the coupon image size.
     * 
     * @return the coupon image size.
     */
    public final ImageSize getImageSize() {
        Context context = getContext();
        // Both sizes are resource dimensions in pixels, so the ImageSize depends on screen
        // density.
        int width = ResourceHelper.getDimensionPixelSize(context, "cupon_img_width");
        int height = ResourceHelper.getDimensionPixelSize(context, "cupon_img_height");
        
        return new ImageSize(width, height);
    }
}
