package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A pager that turns its pages slowly (one second a page) until the user touches it; then it
 * scrolls as a ViewPager does.
 */
public class SmoothViewPager extends ViewPager {
    private final SlowScroller scroller;

    public SmoothViewPager(final Context context) {
        this(context, null);
    }

    public SmoothViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        scroller = new SlowScroller(context);
        try {
            // ViewPager keeps its scroller private
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pages turn at ViewPager's own speed from now on. */
    public void setDefaultScroller() {
        scroller.slow = false;
    }

    private static final class SlowScroller extends Scroller {
        boolean slow = true;

        SlowScroller(final Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
            super.startScroll(startX, startY, dx, dy, slow ? 1000 : duration);
        }
    }
}
