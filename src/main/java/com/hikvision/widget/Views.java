package com.hikvision.widget;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeConsumer;
import com.hikvision.util.function.DefaultConsumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The present class helper you to find view and calculate some issues of view.
 * @see View
 */
public abstract class Views {

    /**
     * Throws even through reflection, so Views is only used through its static methods.
     */
    private Views() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * Created on the first call to generateId below API 17.
     */
    private static AtomicInteger sNextGeneratedId;
    private static final int DIRECTION_POSITIVE = 1;
    private static final int DIRECTION_NEGATIVE = -1;

    /**
     * generate a unique view-id for all process in sdk low than 17.
     * if we don't support lower api we can change this to call method:
     * {@link View#generateViewId()}.
     * @return generated unique id.
     */
    @SuppressWarnings("JavadocReference")
    public static int generateId() {

        // From API 17 the platform generator is used; older versions fall back to the counter
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            final AtomicInteger nextGeneratedId = sNextGeneratedId != null
                    ? sNextGeneratedId
                    : (sNextGeneratedId = new AtomicInteger(1));
            // 范围1-0xFFFFFF循环自增生成id
            for (;;) {
                final int result = nextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0xFFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Retries if another thread changed the counter first. The value that was read is
                // returned, so ids run from 1 up to 0xFFFFFF and then start again at 1.
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /** @param value the id value you want to display. */
    public static String hexStringOf(int value) {
        // No zero padding: 255 gives "0xff" and 16 gives "0x10".
        return "0x" + Integer.toHexString(value);
    }

    /** @return indicate she can scroll down. */
    public static boolean canScrollDown(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(v, DIRECTION_POSITIVE);
        } else if (v instanceof AbsListView) {
            // 低版本通过子项位置判断AbsListView能否继续滚动
            final AbsListView absListView = (AbsListView) v;
            final int childCount = absListView.getChildCount();
            // An empty list never scrolls. For example, with 5 adapter items and last visible
            // position 3 the result is true. Otherwise it depends on the last child's bottom
            // compared with the height minus the bottom padding.
            return childCount > 0
                    && (absListView.getLastVisiblePosition() < absListView.getCount() - 1 // last position
                    || (absListView.getChildAt(childCount - 1).getBottom() > absListView.getHeight() - absListView.getPaddingBottom()));

        } else {
            // For other views, a negative scrollY also counts as room to scroll down.
            return ViewCompat.canScrollVertically(v, DIRECTION_POSITIVE) || v.getScrollY() < 0;
        }
    }

    /** @return indicate she can scroll up. */
    public static boolean canScrollUp(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(v, DIRECTION_NEGATIVE);
        } else if (v instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) v;
            // An empty list cannot scroll up. Otherwise it can when past the first item or when
            // the first child's top is above the top padding.
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            // A positive scrollY means the content is offset and can still move back up.
            return ViewCompat.canScrollVertically(v, DIRECTION_NEGATIVE) || v.getScrollY() > 0;
        }
    }

    /** @return indicate she can scroll right. */
    public static boolean canScrollRight(View v) {
        // The horizontal checks have no version branch and rely on ViewCompat alone.
        return ViewCompat.canScrollHorizontally(v, DIRECTION_POSITIVE);
    }

    /** @return indicate she can scroll left. */
    public static boolean canScrollLeft(View v) {
        return ViewCompat.canScrollHorizontally(v, DIRECTION_NEGATIVE);
    }


    /** @return make the text view to consume. */
    public static CompositeConsumer<CharSequence> thenSetTextInto(final TextView textView) {
        return new DefaultConsumer<CharSequence>() {
            @Override
            public void accept(CharSequence value) {
                // A null value is passed to setText unchanged.
                textView.setText(value);
            }
        };
    }

    /**
     * Finds a child view by id, the result must not be {@code null}.
     * @param id to lock view from
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewFrom(View w, int id) {
        // A missing id throws instead of returning null. The cast is unchecked, so a wrong T fails
        // where the caller assigns the result.
        return (T) Objects.requireNonNull(w.findViewById(id));
    }

    /** Finds a child view by tag, the result must not be {@code null}. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewWithTagFrom(View w, Object tag) {
        return (T) Objects.requireNonNull(w.findViewWithTag(tag));
    }
}
