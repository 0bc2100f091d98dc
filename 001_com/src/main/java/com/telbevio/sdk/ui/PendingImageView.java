/*
 * Shows an image fetched from a URL inside an inflated layout that holds an ImageView and a
 * preloader view inflated from a ViewStub. The XML constructor reads the theme scale type and the
 * element's attributes first, because initViews uses scaleType and preloaderLayoutId when it
 * builds the children. setImgUrl clears the current image and, when shouldLoad allows it, hands
 * the URL, the ImageView, display options and the listener to the shared ImageLoader. The
 * preloader's visibility is the state isLoaded reports, and both setImageDrawable and
 * setImageBitmap hide it.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbevio.sdk.CacheStrategy;
import com.telbevio.sdk.DisplayOptionsBuilder;
import com.telbevio.sdk.ImageLoader;
import com.telbevio.sdk.ImageLoadingListener;
import com.telbevio.sdk.PendingImageViewListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

public class PendingImageView extends LinearLayout {
    /**
     * readAttributes reads the default image at position 0, the preloader flag at 1 and the
     * preloader layout at 2, following the order of these names, so reordering them changes which
     * switch case handles which attribute.
     */
    private static final String[] attributeNames = {
            "defaultImg",
            "showPreloader",
            "preloaderLayout"
    };
    /**
     * Lookup table for the integer scaleType theme value, which readThemeAttributes uses directly
     * as an index, so the order must stay as listed; for example a value of 6 yields CENTER_CROP.
     */
    private static final ImageView.ScaleType[] scaleTypes = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };
    private ImageView imageView = null;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private View preloaderView = null;
    private String imgUrl = null;
    /**
     * Set only from the showPreloader XML attribute; the XML constructor turns it into the
     * preloader's initial visibility.
     */
    private boolean showPreloader = false;
    /**
     * Zero means no custom preloader layout, in which case initViews keeps the layout the ViewStub
     * already names.
     */
    private int preloaderLayoutId = 0;
    private Drawable defaultDrawable;
    /**
     * initViews sets this to a PendingImageViewListener bound to this view;
     * setImageLoadingListener can replace it afterwards, and shouldLoad refuses to load while it
     * is null or cancelled.
     */
    private ImageLoadingListener imageLoadingListener;

    public PendingImageView(Context context) {
        // The cast to String picks the URL constructor rather than the AttributeSet one for the
        // null argument.
        this(context, (String) null);
    }

    public PendingImageView(Context context, String imgUrl) {
        super(context);
        // initViews must come before setImgUrl, which touches preloaderView and imageView and
        // needs the listener that initViews installs for shouldLoad to pass.
        initViews(context);
        setImgUrl(imgUrl);
    }

    /**
     * Static accessor for the preloader view of the given instance.
     */
    public static View getPreloader(PendingImageView view) {
        return view.preloaderView;
    }

    public PendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both attribute readers run before initViews so the chosen scale type and preloader
        // layout are in place when the children are built.
        readThemeAttributes(context);
        readAttributes(context, attrs);
        initViews(context);
        // INVISIBLE rather than GONE keeps the preloader's space in the layout while it is hidden.
        preloaderView.setVisibility(showPreloader ? View.VISIBLE : View.INVISIBLE);
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    public void setScaleType(ImageView.ScaleType st) {
        imageView.setScaleType(st);
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // Clearing first also hides the preloader, because setImageDrawable sets it INVISIBLE;
        // this happens even when no load follows, such as for a null or empty URL.
        setImageDrawable(null);
        if (shouldLoad()) {
            DisplayOptionsBuilder displayOptionsBuilder = new DisplayOptionsBuilder();
            displayOptionsBuilder.cacheInMemory = true;
            displayOptionsBuilder.cacheOnDisk = true;
            displayOptionsBuilder.cacheStrategy = CacheStrategy.MEMORY_SAVING;

            // Layout params are absent until the view has been given them by a parent or caller;
            // when present, width and height are passed as they stand, so MATCH_PARENT or
            // WRAP_CONTENT arrive as their negative constants rather than pixel sizes.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                int width = layoutParams.width;
                int height = layoutParams.height;
                displayOptionsBuilder.targetWidth = width;
                displayOptionsBuilder.targetHeight = height;
            }

            ImageLoader.getInstance().displayImage(this.imgUrl, imageView, displayOptionsBuilder.build(), imageLoadingListener);
        }
    }

    public final void showDefaultDrawable() {
        // Without a defaultImg attribute in XML this does nothing.
        if (defaultDrawable != null) {
            imageView.setImageDrawable(defaultDrawable);
            invalidate();
        }
    }

    public final Drawable getDrawable() {
        return imageView != null ? imageView.getDrawable() : null;
    }

    public void setImageDrawable(Drawable mDrawable) {
        preloaderView.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(mDrawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        preloaderView.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public final View getPreloaderView() {
        return preloaderView;
    }

    public final boolean isLoaded() {
        // Loaded means a load is allowed and the preloader is not visible; with no URL, an empty
        // URL, or a missing or cancelled listener the result is false whatever the preloader
        // shows.
        return shouldLoad() ? preloaderView.getVisibility() != View.VISIBLE : false;
    }

    private boolean shouldLoad() {
        boolean flag = false;
        if (imageLoadingListener != null && !imageLoadingListener.cancelled)
            flag = true;
        // True only when the listener exists and is not cancelled and the URL is non-null with at
        // least one character.
        return flag && imgUrl != null && imgUrl.length() != 0;
    }

    /**
     * Subclasses can override this to inflate another layout, which must still contain the
     * zeeImagePreloader stub and the zeeImage view that initViews looks up.
     */
    protected String getLayoutName() {
        return "pending_image_view";
    }

    private void initViews(Context context) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        // attachToRoot true adds the inflated children directly to this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate(
                ResourceHelper.getResourceId(context, "layout", getLayoutName()),
                this,
                true
        );
        ViewStub viewStub = (ViewStub) findViewById(
                ResourceHelper.getResourceId(
                        context,
                        "id",
                        "zeeImagePreloader"
                )
        );

        // preloaderLayoutId is still zero unless readAttributes found a preloaderLayout attribute.
        if (preloaderLayoutId == 0) {
            preloaderLayoutId = viewStub.getLayoutResource();
        }
        viewStub.setLayoutResource(preloaderLayoutId);
        // Inflating replaces the stub in the hierarchy, so a second run of initViews on the same
        // view would not find it.
        preloaderView = viewStub.inflate();
        imageView = (ImageView) findViewById(
                ResourceHelper.getResourceId(
                        context,
                        "id",
                        "zeeImage"
                )
        );

        // scaleType stays FIT_XY unless the theme supplied a scale type.
        imageView.setScaleType(scaleType);

        imageLoadingListener = new PendingImageViewListener(this);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Copies this view's requested width and height onto the inner ImageView each time it is
        // attached, so the image is sized like the container.
        ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
        layoutParams2.width = layoutParams1.width;
        layoutParams2.height = layoutParams1.height;
        imageView.setLayoutParams(layoutParams2);
    }

    private void readThemeAttributes(Context context) {
        // Reads from the theme alone with no AttributeSet, so values written on the element itself
        // are not seen here.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[] {
                        android.R.attr.layout_width,
                        android.R.attr.layout_height,
                        android.R.attr.scaleType
                }
        );

        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int index = typedArray.getIndex(i);
            switch (index) {
                // Case 2 is the position of android.R.attr.scaleType in the array passed above.
                case 2:
                    int scaleTypeIndex = typedArray.getInt(index, -1);
                    // A missing or negative value falls back to FIT_XY.
                    scaleType = scaleTypeIndex >= 0 ?
                            scaleTypes[scaleTypeIndex] :
                            ImageView.ScaleType.FIT_XY;
                    break;

                default:
                    break;
            }
        }
        // Returns the array to the framework; it must not be read after this.
        typedArray.recycle();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet,
                ResourceHelper.getStyleableIds(context, attributeNames)
        );
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    // Only set here; showDefaultDrawable is the one reader.
                    defaultDrawable = typedArray.getDrawable(index);
                    break;

                case 1:
                    showPreloader = typedArray.getBoolean(index, false);

                case 2:
                    preloaderLayoutId = typedArray.getResourceId(index, 0);
                    break;

                default:
                    break;
            }
        }

        typedArray.recycle();
    }
}
