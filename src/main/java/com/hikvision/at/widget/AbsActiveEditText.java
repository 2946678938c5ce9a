/*
 * Edit text whose compound drawables can be tapped. When enabled, each touch goes first to a
 * GestureDetector. Its listener records which drawable region a press lands in and, if the tap
 * ends in that same region, passes that Position to the subclass's onDrawableClick. Events the
 * detector does not consume fall through to normal editing.
 */
package com.hikvision.at.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.hikvision.at.R;

abstract class AbsActiveEditText extends AppCompatEditText {

    public AbsActiveEditText(Context context) {
        this(context, null);
    }

    public AbsActiveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the flag keeps the field default false; DEFAULT_DRAWABLE_CLICKABLE
        // applies only when an AttributeSet is given.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AbsActiveEditText);
            try {
                setDrawableClickable(ta.getBoolean(R.styleable.AbsActiveEditText_drawableClickable, DEFAULT_DRAWABLE_CLICKABLE));
            } finally {
                ta.recycle();
            }
        }
        // Called from the constructor, so an override runs before subclass fields are initialized.
        mDetector = instantiateGestureDetector(context);
    }

    public AbsActiveEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AbsActiveEditText, defStyleAttr, 0);
            try {
                setDrawableClickable(ta.getBoolean(R.styleable.AbsActiveEditText_drawableClickable, DEFAULT_DRAWABLE_CLICKABLE));
            } finally {
                ta.recycle();
            }
        }
        mDetector = instantiateGestureDetector(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the detector consumes the event, super is skipped so the text field does not also
        // react; when not clickable, the detector sees no events.
        return mDrawableClickable && mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean isDrawableClickable() {
        return mDrawableClickable;
    }

    public void setDrawableClickable(boolean drawableClickable) {
        mDrawableClickable = drawableClickable;
    }

    protected GestureDetector instantiateGestureDetector(@NonNull Context context) {
        return new GestureDetector(context, new OnGestureListener());
    }

    protected abstract void onDrawableClick(@NonNull Position position);

    protected class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            mDownPosition = getTouchPosition(event);
            // Returning true on a drawable keeps the detector tracking, so onSingleTapUp can fire
            // later.
            return null != mDownPosition || super.onDown(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // The release must land in the same drawable region as the press; pressing the left
            // icon and releasing on the right one does nothing.
            boolean handled = null != mDownPosition && mDownPosition.equals(getTouchPosition(event));
            if (handled) {
                onDrawableClick(mDownPosition);
            }
            return handled || super.onSingleTapUp(event);
        }

        @Nullable
        protected final Position getTouchPosition(@NonNull MotionEvent event) {
            final int touchX = (int) event.getX();
            final int touchY = (int) event.getY();
            Drawable[] drawables = getCompoundDrawables();
            // 根据每个复合Drawable的位置计算其可点击区域，判断触点落在哪个区域内
            int[] bounds = new int[]{0, 0, getMeasuredWidth(), getMeasuredHeight()};
            // All four-entry arrays are indexed as left, top, right, bottom, matching Position
            // ordinals and the order of getCompoundDrawables.
            int[] padding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
            int[] totalPadding = new int[]{getTotalPaddingLeft(), getTotalPaddingTop(), getTotalPaddingRight(), getTotalPaddingBottom()};
            int[] clickableBounds = new int[]{0, 0, 0, 0};

            for (Position position : Position.values()) {
                int currentPos = position.ordinal();
                Drawable drawable = drawables[currentPos];
                Rect boundsRect = (null != drawable ? drawable.getBounds() : null);
                if (null != boundsRect) {
                    int[] drawableRect = new int[]{boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom};
                    int currentPrePos = position.previous().ordinal(), currentNextPos = position.next().ordinal(), currentNextNextPos = position.next().next().ordinal();
                    // Each side's band runs from the plain padding edge to the total padding edge,
                    // centered across on the content midpoint with the drawable's size. For LEFT
                    // with height 100, top and bottom total padding 10, paddingLeft 8,
                    // totalPaddingLeft 56 and a 40 px tall drawable: midX = (90 + 10) / 2 = 50,
                    // giving 8, 30, 56, 70.
                    int midX = Math.abs(Math.abs(bounds[currentPrePos] - totalPadding[currentPrePos]) + Math.abs(bounds[currentNextPos] - totalPadding[currentNextPos])) / 2;
                    clickableBounds[currentPrePos] = midX + (drawableRect[currentPrePos] - drawableRect[currentNextPos]) / 2;
                    clickableBounds[currentPos] = Math.abs(bounds[currentPos] - padding[currentPos]);
                    clickableBounds[currentNextPos] = midX + (drawableRect[currentNextPos] - drawableRect[currentPrePos]) / 2;
                    clickableBounds[currentNextNextPos] = Math.abs(bounds[currentPos] - totalPadding[currentPos]);
                    // Strict comparisons exclude touches exactly on an edge; each hit overwrites
                    // all four entries, so earlier iterations cannot leak in.
                    if (touchX > clickableBounds[0] && touchX < clickableBounds[2] && touchY > clickableBounds[1] && touchY < clickableBounds[3]) {
                        return position;
                    }
                }
            }
            return null;
        }
        private Position mDownPosition = null;
    }

    /**
     * Ordinals must stay LEFT, TOP, RIGHT, BOTTOM because they index the arrays; LEFT and BOTTOM
     * override previous and next because the array lookups would step out of range there.
     */
    public enum Position implements CycleChain<Position> {
        LEFT() {
            @Override
            public Position previous() {
                return BOTTOM;
            }
        }, TOP(), RIGHT(), BOTTOM() {
            @Override
            public Position next() {
                return LEFT;
            }
        };

        @Override
        public Position previous() {
            return POSITION_ARRAY[ordinal() - 1];
        }

        @Override
        public Position next() {
            return POSITION_ARRAY[ordinal() + 1];
        }

        private static final Position[] POSITION_ARRAY = Position.values();
    }

    private boolean mDrawableClickable;
    private final GestureDetector mDetector;


    private static final boolean DEFAULT_DRAWABLE_CLICKABLE = true;

    public static final String TAG = "AbsActiveEditText";

}
