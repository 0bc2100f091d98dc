/*
 * Loads a list of image URLs one at a time into rounded image views, then flips between them once
 * all have been tried. startFlipping resets the index, puts up a loading view and hands the URLs
 * to the handler. Message 2 adds a finished image and moves the index on. Message 1 either starts
 * loading the URL at the index or, once past the end, starts flipping or falls back to the default
 * image. A delayed message 3 from init shows the default image if the flipper is still empty after
 * a second.
 */
package com.telbevio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ImageLoadListener;
import com.telbevio.sdk.CacheStrategy;
import com.telbevio.sdk.DisplayOptions;
import com.telbevio.sdk.DisplayOptionsBuilder;
import com.telbevio.sdk.ImageLoader;

public class ImageFlipper extends ViewFlipper implements Handler.Callback {
  /**
   * Attribute names are turned into styleable ids at runtime; each one's position gives the index
   * 0 or 1 that applyAttributes switches on.
   */
  private static final String[] attrNames = new String[]{"defaultImg", "radius"};

  private String[] imageUrls;

  private View loadingView;

  private RoundImageView imageView;

  private Handler handler;

  /**
   * Index of the URL being loaded; it is -1 until the first message 2 moves it to 0.
   */
  private int currentIndex;

  private Activity activity;

  private DisplayOptions displayOptions;

  private int radius;

  public ImageFlipper(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    applyAttributes(context, attrs);
  }

  public ImageFlipper(Context context) {
    super(context);
    init(context);
  }

  public void setImageUrls(String[] imageUrls) {
    this.imageUrls = imageUrls;
  }

  @Override
  public void startFlipping() {
    // Reset to -1 because the first message 2 comes from case 0 with no image and only raises the
    // index to 0.
    currentIndex = -1;
    removeAllViews();
    addView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    Message startMessage = handler.obtainMessage(0, imageUrls);
    handler.sendMessage(startMessage);
  }

  @Override
  public void stopFlipping() {
    super.stopFlipping();
  }

  private void init(Context context) {
    activity = ResourceHelper.findActivity(context);
    handler = new Handler(this);
    loadingView = LayoutInflater.from(getContext())
        .inflate(ResourceHelper.getResourceId(getContext(), "layout", "pending_image_progress"), this, false);
    imageView = new RoundImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // One second after construction, message 3 adds the default image if no child has been added
    // by then.
    handler.sendEmptyMessageDelayed(3, 1000l);
    currentIndex = -1;

    DisplayOptionsBuilder b = new DisplayOptionsBuilder();
    b.cacheInMemory = true;
    b.cacheOnDisk = true;
    b.cacheStrategy = CacheStrategy.MEMORY_SAVING;
    displayOptions = b.build();
    
    setInAnimation(AnimationUtils.loadAnimation(getContext(), ResourceHelper.findResourceId(getContext(), "anim", "fade_in")));
    setOutAnimation(AnimationUtils.loadAnimation(getContext(), ResourceHelper.findResourceId(getContext(), "anim", "fade_out")));
  }

  private void applyAttributes(Context context, AttributeSet attributeSet) {
    TypedArray a =
        context.obtainStyledAttributes(attributeSet, ResourceHelper.getStyleableIds(context, attrNames));
    int n = a.getIndexCount();
    for (int i = 0; i < n; i++) {
      int attr = a.getIndex(i);
      switch (attr) {
        case 0: // defaultImg
          Drawable defaultDrawable = a.getDrawable(attr);
          imageView.setImageDrawable(defaultDrawable);
          break;

        case 1: // radius
          float density = context.getResources().getDisplayMetrics().densityDpi;
          // Default radius is 5 dp in pixels: a densityDpi of 480 gives 480 / 160 * 5 = 15 px.
          float defaultValue = density / 160.0f * 5.0f;
          radius = a.getDimensionPixelSize(attr, Math.round(defaultValue));
          imageView.setRadius(radius);
          break;
      }
    }
    a.recycle();
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 0: // receive the urls
        imageUrls = (String[]) msg.obj;
        // Null or empty URLs stop here and leave the loading view in place.
        if (imageUrls != null && imageUrls.length != 0) {
          Message message = handler.obtainMessage(2);
          handler.sendMessage(message);
        }
        break;

      case 1: // load the next image or start flipping when all are loaded
        // Once the index reaches the array length every URL has been tried; with two URLs,
        // alternating messages 2 and 1 load indices 0 and 1, and index 2 ends loading.
        if (imageUrls.length <= currentIndex) {
          // More than one child means several images are in, so auto flipping starts; a lone
          // loading view is swapped for the default image instead.
          if (getChildCount() > 1) {
            super.startFlipping();
          } else if (getCurrentView() == loadingView) {
            removeView(loadingView);
            addView(imageView);
          }
        } else {
          String uri = imageUrls[currentIndex];
          RoundImageView mImageView = new RoundImageView(activity);
          mImageView.setRadius(radius);
          mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
          mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          // Each image gets its own view and a listener holding this flipper and that view;
          // loading goes through ImageLoader with the shared memory- and disk-cached options.
          ImageLoadListener listener = new ImageLoadListener(this, mImageView);
          ImageLoader.getInstance().displayImage(uri, mImageView, displayOptions, listener);
        }
        break;

      case 2: { // show a loaded image and go to the next one
        ImageView imageView = (ImageView) msg.obj;
        // A null view, as sent by case 0, only moves the index on; a real view replaces the
        // loading view and becomes the displayed child.
        if (imageView != null) {
          removeView(loadingView);
          addView(imageView);
          setDisplayedChild(getChildCount()-1);
        }
        currentIndex++;
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
        break;
      }

      case 3: // show the default image if nothing was added yet
        // Acts only on an empty flipper, so it does nothing once startFlipping has added the
        // loading view.
        if (getChildCount() == 0) {
          addView(imageView);
        }
        break;
    }
    return true;
  }

  /**
   * Exposes the private handler so code outside the class can post messages to a given flipper.
   */
  public static Handler getHandler(ImageFlipper flipper) {
    return flipper.handler;
  }
}
