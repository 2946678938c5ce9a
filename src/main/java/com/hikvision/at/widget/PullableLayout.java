/*
 * A vertical container that stacks a header, a content view and a footer, lets the user drag the
 * header down or the footer up past the content's scroll edges, and then animates them back. Each
 * header and footer keeps its pulled distance as a bound margin in its own LayoutParams. moveViews
 * and Component change those margins, setChildBoundMargin requests a layout, and onLayout places
 * all three children from them. When a drag ends or refreshing or loading is stopped,
 * autoSpringback moves the margins toward a target in steps posted through SpringbackIndicator
 * every 10 ms. A margin resting at the measured height means refreshing or loading, which fires
 * the listeners, and a margin of 0 means hidden.
 */
package com.hikvision.at.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.at.R;
import com.hikvision.util.Logger;
import com.hikvision.widget.Views;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A pull client of a {@link View}. 
 * <p>
 * This class supports
 * <ul>
 * <li>Set header view,footer view and content view.
 * <li>Automatic springback while pull up or pull down.
 * <li>Easy set refresh and loading and the status of refresh and loading.
 * <li>Cancel refreshing and loading and know whether it has been canceled.
 * </ul>
 */
public class PullableLayout extends AbsPullableLayout implements IPullableLayout, 
        IPullableLayout.Refreshable<PullableLayout.OnRefreshListener>, 
        IPullableLayout.Loadable<PullableLayout.OnLoadMoreListener>,
        IPullableLayout.Cancelable<PullableLayout.OnCancelListener> {
    public static final String TAG = "PullableLayout";
    /**
     * Raw finger travel is divided by this in getMoveY, so 170 px of drag moves the views 100 px.
     */
    private static final float DEFAULT_RESISTANCE_COEFFICIENT = 1.7F;
    private static final int DEFAULT_SPRINGBACK_DURATION = 200;
    /**
     * Delay between springback steps; setSpringbackDuration divides it by the duration to get the
     * fraction moved per step.
     */
    private static final int SPRINGBACK_INTERVAL_MILLIS = 10;
    /**
     * Marks a header or footer height as not yet measured; onMeasure replaces it on the next pass,
     * and the getters report it as 0 meanwhile.
     */
    private static final int INVALID_MEASURE_HEIGHT = -1;
    
    /**
     * Left, top, right and bottom padding of the header as it was when set. onLayout sets padding
     * to these plus an extra amount, so the added top padding never accumulates across layouts.
     */
    private final int[] mHeaderOriginalPaddingArray = new int[4];
    /**
     * Same for the footer, where the extra amount goes to the bottom padding.
     */
    private final int[] mFooterOriginalPaddingArray = new int[4];
    private final SpringbackIndicator mIndicator = new SpringbackIndicator();
    
    private float mResistanceCoefficient;
    /**
     * Fraction of the total springback distance moved per step, in (0, 1], derived by
     * setSpringbackDuration.
     */
    private float mSpringbackRatio;
    
    private boolean mIsPullDownable = true;
    private boolean mIsPullUpable = true;
    private boolean mIsCancelable = true;
    /**
     * Set when a drag starts during refreshing or loading on a cancelable layout, and cleared only
     * when the header or footer ends hidden. While it is set, springback always retracts fully and
     * status callbacks are suppressed.
     */
    private boolean mIsCanceled;
    
    /**
     * Height captured on the first measure after the header is set; setHeader resets it to
     * INVALID_MEASURE_HEIGHT so that a new header is measured again.
     */
    private int mHeaderOriginalHeight = INVALID_MEASURE_HEIGHT;
    private int mFooterOriginalHeight = INVALID_MEASURE_HEIGHT;
    /**
     * Child ids read from XML and resolved to views in onFinishInflate; View.NO_ID when the
     * attribute is absent.
     */
    private final int mInitialHeaderId;
    private final int mInitialContentId;
    private final int mInitialFooterId;
    
    /**
     * Which side the current drag or springback is moving. moveViews chooses it, and
     * onStartPulling and onStopPulling reset it.
     */
    private Component mComponent = null;
    
    private OnRefreshListener mRefreshListener = null;
    private OnLoadMoreListener mLoadMoreListener = null;
    private OnCancelListener mCancelListener = null;
    private OnComponentMoveListener mOnComponentMoveListener = null;
    
    private View mContent = null;
    private View mHeader = null;
    private View mFooter = null;
    
    /**
     * Reads the pull flags, child ids, resistance and springback duration from attributes. Without
     * attributes the flags keep their field defaults and the ids are NO_ID. A springback duration
     * attribute of 0 or less makes setSpringbackDuration throw from here.
     */
    public PullableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if (attrs == null) {
            mInitialHeaderId = View.NO_ID;
            mInitialContentId = View.NO_ID;
            mInitialFooterId = View.NO_ID;
            setResistanceCoefficient(DEFAULT_RESISTANCE_COEFFICIENT);
            setSpringbackDuration(DEFAULT_SPRINGBACK_DURATION);
        } else {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.PullableLayout,
                    defStyle,
                    0);
            try {
                setPullUpable(a.getBoolean(R.styleable.PullableLayout_pullUpable, true));
                setPullDownable(a.getBoolean(R.styleable.PullableLayout_pullDownable, true));
                setCancelable(a.getBoolean(R.styleable.PullableLayout_cancelable, true));
                
                mInitialHeaderId = a.getResourceId(R.styleable.PullableLayout_haederId, View.NO_ID);
                mInitialContentId = a.getResourceId(R.styleable.PullableLayout_contentId, View.NO_ID);
                mInitialFooterId = a.getResourceId(R.styleable.PullableLayout_footerId, View.NO_ID);
                
                setResistanceCoefficient(a.getFloat(R.styleable.PullableLayout_resistance_coefficient,
                        DEFAULT_RESISTANCE_COEFFICIENT));
                setSpringbackDuration(a.getInt(R.styleable.PullableLayout_springback_duration,
                        DEFAULT_SPRINGBACK_DURATION));
            } finally {
                // Recycled in finally, so a setter that throws still releases the array.
                a.recycle();
            }
        }
    }
    
    public PullableLayout(Context context) {
        this(context, null);
    }

    public PullableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @Override
    public View getContent() {
        return mContent;
    }

    /**
     * Replaces the content view in place. The new view takes the old one's child index, or is
     * appended when there was none, since addView with index -1 adds at the end. A view that is
     * already a child stays where it is and is not added twice. Null removes the current content.
     */
    @Override
    public void setContent(View child) {
        if (child == null) {
            removeView(mContent);
            mContent = null;
            
            return;
        }
        
        //1.prepare to add
        int index = indexOfChild(mContent);
        mContent = child;
        //2.remove the old content view
        if (index >= 0) {
            removeViewAt(index);
        }
        //3.add the new content view
        if (indexOfChild(child) < 0) {
            addView(child,index);
        }
    }

    @Override
    public final boolean isPullUpable() {
        return mIsPullUpable;
    }

    @Override
    public final void setPullUpable(boolean isAllowed) {
        mIsPullUpable = isAllowed;
        Logger.d(TAG, this + (isAllowed ? " is" : " is not") + " allowed pull up.");
    }

    @Override
    public View getFooter() {
        return mFooter;
    }

    /**
     * Works like setContent. It also resets the measured height so the next onMeasure records the
     * new footer's height, and saves the new footer's current padding as the base that onLayout
     * adds to.
     */
    @Override
    public void setFooter(View child) {
        mFooterOriginalHeight = INVALID_MEASURE_HEIGHT;
        
        if (child == null) {
            removeView(mFooter);
            mFooter = null;
            
            return;
        }
        
        //1.prepare to add
        int index = indexOfChild(mFooter);
        mFooter = child;
        //2.remove the old footer
        if (index >= 0) {
            removeViewAt(index);
        }
        //3.add the new footer
        if (indexOfChild(child) < 0) {
            addView(child, index);
        }
        
        saveOriginalPadding(mFooterOriginalPaddingArray, mFooter);
    }
    
    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }
    
    /**
     * A footer with zero or unmeasured height is never loading, because otherwise the margin check
     * alone would hold while the footer is hidden at 0.
     */
    @Override
    public boolean isLoading() {
        if (mFooter == null) {
            return false;
        }
        
        //loading means the footer is shown at exactly its original height
        int originalFooterHeight = getFooterOriginalHeight();
        
        return originalFooterHeight != 0 && originalFooterHeight == getChildBoundMargin(mFooter);
    }

    @Override
    public void setLoading(boolean loading) {
        //loading always be true when footer is pulled up
        if (loading) {
            return;
        }
        
        if (mFooter == null || !isLoading()) {
            return;
        }
        
        // The footer margin serves as both the total and the remainder. A positive value makes
        // moveViews shrink the footer margin to 0, and moveViews picks FOOTER from that positive
        // margin when no component is set.
        final int distance = getChildBoundMargin(mFooter);
        
        Logger.d(TAG, "Try to stop load.");
        autoSpringback(distance, distance);
    }

    @Override
    public View getHeader() {
        return mHeader;
    }

    /**
     * Mirror of setFooter for the header. Discarding the recorded height makes isRefreshing report
     * false until the next measure.
     */
    @Override
    public void setHeader(View child) {
        mHeaderOriginalHeight = INVALID_MEASURE_HEIGHT;
        
        if (child == null) {
            removeView(mHeader);
            mHeader = null;

            return;
        }
        
        //1.prepare to add
        int index = indexOfChild(mHeader);
        mHeader = child;
        //2.remove the old header
        if (index >= 0) {
            removeViewAt(index);
        }
        //3.add the new header
        if (indexOfChild(child) < 0) {
            addView(child,index);
        }
        
        saveOriginalPadding(mHeaderOriginalPaddingArray, mHeader);
    }

    @Override
    public final boolean isPullDownable() {
        return mIsPullDownable;
    }

    @Override
    public final void setPullDownable(boolean isAllowed) {
        mIsPullDownable = isAllowed;
        Logger.d(TAG, this + (isAllowed ? " is" : " is not") + " allowed pull down.");
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Same rule as isLoading: the header margin must equal a nonzero measured height. A header
     * pulled past or short of that height is not refreshing.
     */
    @Override
    public boolean isRefreshing() {
        if (mHeader == null) {
            return false;
        }

        int originalHeaderHeight = getHeaderOriginalHeight();
        
        return originalHeaderHeight != 0 && originalHeaderHeight == getChildBoundMargin(mHeader);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        //refreshing always be true when header is pulled down
        if (refreshing) {
            return;
        }
        
        if (mHeader == null || !isRefreshing()) {
            return;
        }
        
        // Negated because a negative total makes moveViews lower the header margin. The steps end
        // with the header at 0 and onHeaderHidden.
        final int distance = -getChildBoundMargin(mHeader);
        
        Logger.d(TAG, "Try to stop refresh.");
        autoSpringback(distance, distance);
    }

    /**
     * Inflated children get this class's LayoutParams so that getChildBoundMargin can cast them.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    @Override
    public final boolean isCancelable() {
        return mIsCancelable;
    }

    @Override
    public final void setCancelable(boolean isCancelable) {
        mIsCancelable = isCancelable;
    }
    
    @Override
    public final void setOnCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public final boolean isCanceled() {
        return mIsCanceled;
    }
    
    /**
     * Places the header, content and footer from the bound margins, with at most one side treated
     * as pulled. A positive header margin pushes the content down by that amount, and otherwise
     * the footer margin pushes it up. Example: a footer margin of 40 lays the content from 40 px
     * above the top bound to 40 px above the bottom bound.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        
        final int childLeft = getPaddingLeft();
        final int boundTop = getPaddingTop();
        final int boundRight = getMeasuredWidth() - getPaddingRight();
        final int boundBottom = getMeasuredHeight() - getPaddingBottom();

        //1.measure the bound margins of header and footer
        int headerBoundMargin = mHeader == null ? 0 : getChildBoundMargin(mHeader);
        final int footerBoundMargin;
        
        // A pulled header wins. The footer's stored margin is ignored and the mirror value is
        // used, so the content keeps its full height.
        if (headerBoundMargin > 0) {
            footerBoundMargin = -headerBoundMargin;
        } else if (mFooter != null) {
            footerBoundMargin = getChildBoundMargin(mFooter);
            headerBoundMargin = -footerBoundMargin;
        } else {
            footerBoundMargin = 0;
        }
        
        //2.layout content
        final int childTop = boundTop + headerBoundMargin;
        final int childBottom =  boundBottom - footerBoundMargin;   

        //3.layout header
        if (mHeader != null) {
            final int originalHeaderHeight = getHeaderOriginalHeight();
            // A pull beyond the measured height stretches the header rather than leaving a gap at
            // the top. Example: height 80 and margin 120 give 40 extra, a header spanning 120 px
            // down from the top bound, and 40 added to its top padding. With margin 30 the extra
            // is 0, and the header runs from 50 px above the top bound to 30 below it.
            final int invisibleHeaderHeight = Math.max(0, headerBoundMargin - originalHeaderHeight);
            final int headerBottom = childTop;
            final int headerTop = headerBottom - (originalHeaderHeight + invisibleHeaderHeight);
            
            // Stretching should put the header's top at the top bound; a mismatch is only logged.
            if (headerBoundMargin > originalHeaderHeight && headerTop != boundTop) {
                Logger.w(TAG, "Top of header isn't the most top in parent.");
            }
            
            mHeader.layout(childLeft, headerTop, boundRight, headerBottom);
            mHeader.setPadding(mHeaderOriginalPaddingArray[0], mHeaderOriginalPaddingArray[1] + invisibleHeaderHeight, mHeaderOriginalPaddingArray[2], mHeaderOriginalPaddingArray[3]);
            
        }
        //4.layout footer
        if (mFooter != null) {
            final int originalFooterHeight = getFooterOriginalHeight();
            // Footer counterpart: pull past the measured height becomes extra bottom padding, and
            // the footer is stretched down to the bottom bound.
            final int invisibleFooterHeight = Math.max(0, footerBoundMargin - originalFooterHeight);
            final int footerTop = childBottom;
            final int footerBottom = footerTop + (originalFooterHeight + invisibleFooterHeight);
            
            if (footerBoundMargin > originalFooterHeight && footerBottom != boundBottom) {
                Logger.w(TAG, "Bottom of footer isn't the most bottom in parent.");
            }
            
            mFooter.layout(childLeft, footerTop, boundRight, footerBottom);
            mFooter.setPadding(mFooterOriginalPaddingArray[0], mFooterOriginalPaddingArray[1], mFooterOriginalPaddingArray[2], mFooterOriginalPaddingArray[3] + invisibleFooterHeight);
        }
        
        // Content is laid out last, at the parent's inner height shifted by the margin, which
        // matches the exact height it got in onMeasure.
        if (mContent != null) {
            mContent.layout(childLeft, childTop, boundRight, childBottom);
        }
    }

    /**
     * ViewGroup calls this when checkLayoutParams rejects a child's params, so every child ends up
     * with a bound margin starting at 0.
     */
    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
    
    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default for children added without params: full width and wrapped height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
    
    /**
     * Resolves the XML ids once the children exist. An absent id is looked up as NO_ID, which
     * yields null, so the setter's null branch runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setHeader(findViewById(mInitialHeaderId));
        setContent(findViewById(mInitialContentId));
        setFooter(findViewById(mInitialFooterId));
    }
    
    /**
     * Header and footer are measured at exactly the inner width, with a height derived from the
     * parent spec and their own layout height. Content gets exactly the inner width and height, so
     * pulling never resizes it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        
        if (mHeader != null) {
            mHeader.measure(View.MeasureSpec.makeMeasureSpec(widthWithoutPadding, View.MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, mHeader.getPaddingTop() + mHeader.getPaddingBottom(), mHeader.getLayoutParams().height));
            
            // Only the first measurement after setHeader is kept, because later passes can include
            // the top padding that onLayout added and would then report a stretched height.
            if (mHeaderOriginalHeight < 0) {
                mHeaderOriginalHeight = mHeader.getMeasuredHeight();
            }
        }
        if (mFooter != null) {
            mFooter.measure(View.MeasureSpec.makeMeasureSpec(widthWithoutPadding, View.MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, mFooter.getPaddingTop() + mFooter.getPaddingBottom(), mFooter.getLayoutParams().height));
            
            if (mFooterOriginalHeight < 0) {
                mFooterOriginalHeight = mFooter.getMeasuredHeight();
            }
        }
        if (mContent != null) {
            mContent.measure(View.MeasureSpec.makeMeasureSpec(widthWithoutPadding, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY));
        }
    }

    /**
     * A drag is taken over whenever a header or footer is already out, so it can be pushed back
     * from either direction. Otherwise a dy of 0 or more counts as downward and needs pull-down
     * enabled plus content that cannot scroll up. An upward dy needs pull-up enabled plus content
     * that cannot scroll down. Without content, no new pull starts.
     */
    @Override
    protected boolean canStartPulling(float dy) {
        if (mHeader != null && getChildBoundMargin(mHeader) > 0) {
            return true;
        }
        
        if (mFooter != null && getChildBoundMargin(mFooter) > 0) {
            return true;
        }
        
        if (dy >= 0) {//moving down
            if (mIsPullDownable && mContent != null && !Views.canScrollUp(mContent)) {
                return true;
            }
        } else {//moving up
            if (mIsPullUpable && mContent != null && !Views.canScrollDown(mContent)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Resets the component so that moveViews picks it again, and drops any queued springback step
     * so it cannot fight the finger. Touching a refreshing or loading layout cancels that state
     * when the layout is cancelable.
     */
    @Override
    protected void onStartPulling(float downX, float downY) {
        mComponent = null;
        mIndicator.cancel();

        if (mIsCancelable) {
            if (isRefreshing()) {
                cancelRefresh();
            }
            if (isLoading()) {
                cancelLoadMore();
            }
        }
    }

    /**
     * Offset from totalDownY, damped by the resistance coefficient and rounded to whole pixels.
     */
    @Override
    protected int getMoveY(float currentY, float totalDownY) {
        return Math.round((currentY - totalDownY) / mResistanceCoefficient);
    }

    /**
     * Adds moveY to the header margin and subtracts it from the footer margin, then hands both
     * values to the current Component, which clamps them. Once a component is chosen it is kept:
     * first from a margin already positive, otherwise from the margins this move would produce. If
     * neither would be positive, nothing moves. Example: with both margins at 0, moveY 20 selects
     * HEADER, and moveY -20 gives a footer margin of 20 and selects FOOTER.
     */
    @Override
    protected void moveViews(int moveY) {
        if (moveY == 0) {
            return;
        }

        final int headerBoundMargin = mHeader == null ? 0 : getChildBoundMargin(mHeader);
        final int footerBoundMargin = mFooter == null ? 0 : getChildBoundMargin(mFooter);
        
        if (mComponent == null) {
            if (headerBoundMargin > 0) {
                mComponent = Component.HEADER;
            } else if (footerBoundMargin > 0) {
                mComponent = Component.FOOTER;
            }
        }
        
        final int nextHeaderBoundMargin = headerBoundMargin + moveY;
        final int nextFooterBoundMargin = footerBoundMargin - moveY;
        
        if (mComponent == null) {
            if (nextHeaderBoundMargin > 0) {
                mComponent = Component.HEADER;
            } else if (nextFooterBoundMargin > 0) {
                mComponent = Component.FOOTER;
            }
        }
        
        if (mComponent != null) {
            mComponent.moveViews(this, mHeader, mFooter, nextHeaderBoundMargin, nextFooterBoundMargin);
        }
    }
    
    /**
     * Without a component no margin moved, so nothing springs back. The component's distance is
     * passed as both the total and the remainder, which starts a fresh stepped springback.
     */
    @Override
    protected void onStopPulling() {
        if (mComponent == null) {
            return;
        }
        
        //1.get distance which need springback
        final int distance = mComponent.getSpringbackDistance(this);

        //2.do spring back
        autoSpringback(distance, distance);
        
        // Later springback steps call moveViews, which selects the component again from the
        // margins.
        mComponent = null;
    }

    /**
     * Gets the coefficient of pull resistance
     */
    public float getResistanceCoefficient() {
        return mResistanceCoefficient;
    }
    
    /**
     * Sets the coefficient of pull resistance
     * <p>As the coefficient of pull resistance is bigger,you have to pull more.
     */
    public void setResistanceCoefficient(float coefficient) {
        mResistanceCoefficient = coefficient;
        Logger.d(TAG, "Resistance coefficient is " + coefficient);
    }
    
    /**
     * Unmeasured (-1) and zero heights both read as 0, which isRefreshing and isLoading treat as
     * not active.
     */
    protected int getFooterOriginalHeight() {
        return mFooterOriginalHeight <= 0 ? 0 : mFooterOriginalHeight;
    }
    
    protected int getHeaderOriginalHeight() {
        return mHeaderOriginalHeight <= 0 ? 0 : mHeaderOriginalHeight;
    }
    
    /**
     * Converts a duration in milliseconds to the fraction moved per step. 200 gives 10 / 200 =
     * 0.05, so each step moves one twentieth of the total and about twenty steps run 10 ms apart.
     * Any duration of 10 or less is capped at 1.0.
     */
    public void setSpringbackDuration(int duration) throws IllegalArgumentException {
        //if spring back ratio is 1.00,autoSpringback will perform only one time,and in that time,
        //onAutoSpringbackFinished means the header will be hidden.
        if (duration <= 0) {
            throw new IllegalArgumentException("Duration should not less than or equal 0.");
        }
        
        //fraction of the whole distance moved on each springback step, at most 1.0
        mSpringbackRatio = Math.min(1.0F, ((float) SPRINGBACK_INTERVAL_MILLIS / (float) duration));
        Logger.d(TAG, "Springback ratio is " + mSpringbackRatio);
        
        if (mSpringbackRatio == 1.0F) {
            Logger.w(TAG, "Springback ratio is 1.00,It might cause springback unsmoothly.");
        }
    }
    
    public void setOnComponentMoveListener(OnComponentMoveListener listener) {
        mOnComponentMoveListener = listener;
    }
    
    /**
     * One springback step. currentMoveY is the total of the whole springback and stays the same
     * across steps, so each step moves ceil(|total| * ratio) toward 0, while distance is what still remains.
     * With ratio 0.1 and total 100, steps move 10 each, leaving 90, 80 and so on down to 0 over
     * ten steps posted 10 ms apart. Negative totals move the other way and stop at 0 from below.
     */
    protected final void autoSpringback(int currentMoveY, int distance) {
        //1.get real distance for current move
        final int nextMoveY;

        // For a positive total, ceil(total * ratio) is taken off the remainder, clamped at 0 so
        // the last step never overshoots. The negative branch mirrors this with floor. Example:
        // total -30 and ratio 0.05 give floor(-1.5) = -2, so the remainder goes from -30 to -28.
        if (currentMoveY > 0) {
            double d = distance - Math.ceil(currentMoveY * mSpringbackRatio);
            nextMoveY = (int) Math.max(0, d);
        } else if (currentMoveY < 0){
            double d = distance - Math.floor(currentMoveY * mSpringbackRatio);
            nextMoveY = (int) Math.min(0, d);
        } else {//currentMoveY == 0
            nextMoveY = 0;
        }

        //2.move and loop
        moveViews(distance - nextMoveY);
        
        if (nextMoveY == 0) {
            //springback finished
            onAutoSpringbackFinished();
        } else if(nextMoveY == distance) {
            // Reached only when the step is 0, which needs a ratio of 0; no further step is
            // posted here.
            Logger.w(TAG, "The next to springback and the current is equal when perform method autoSpringback!");
        } else {
            // Posts the next step with the unchanged total and the new remainder.
            mIndicator.loop(currentMoveY, nextMoveY);
        }
    }
    
    /**
     * Checks where the margins ended. A header at its measured height refreshes and a footer at
     * its measured height loads; a margin of 0 is reported as hidden. A margin ending anywhere
     * else triggers nothing.
     */
    protected void onAutoSpringbackFinished() {
        Logger.d(TAG, "Auto springback finished.");
        
        if (mHeader != null) {
            //that means onRefreshListener of mHeader should be executed
            int headerBoundMargin = getChildBoundMargin(mHeader);
            if (headerBoundMargin == getHeaderOriginalHeight()) {
                onRefresh();
            } else if (headerBoundMargin == 0) {
                onHeaderHidden();
            }
        }
        
        if (mFooter != null) {
            //that means onLoadMoreListener of mFooter should be executed
            int footerBoundMargin = getChildBoundMargin(mFooter);
            if (footerBoundMargin == getFooterOriginalHeight()) {
                onLoadMore();
            } else if (footerBoundMargin == 0) {
                onFooterHidden();
            }
        }
    }
    
    /**
     * With no listener, the header is retracted at once through setRefreshing(false). With a
     * listener, the header stays out until setRefreshing(false) is called or a new drag moves it.
     */
    protected void onRefresh() {
        if (mRefreshListener == null) {
            setRefreshing(false);
        } else {
            //don't invoke setRefreshing() before onRefresh() here
            mRefreshListener.onRefresh(this);
        }
    }
    
    /**
     * Same as onRefresh for the footer: it stays out until setLoading(false) or a new drag.
     */
    protected void onLoadMore() {
        if (mLoadMoreListener == null) {
            setLoading(false);
        } else {
            //don't invoke setLoading() before onLoadMore() here
            mLoadMoreListener.onLoadMore(this);
        }
    }
    
    /**
     * Ends a cancel cycle, after which drags produce status callbacks again and springback can
     * stop at the refresh height.
     */
    protected void onHeaderHidden() {
        mIsCanceled = false;
        
        if (mOnComponentMoveListener != null) {
            mOnComponentMoveListener.onHeaderStatusChanged(this, Status.HIDDEN);
        }
    }
    
    protected void onFooterHidden() {
        mIsCanceled = false;
        
        if (mOnComponentMoveListener != null) {
            mOnComponentMoveListener.onFooterStatusChanged(this, Status.HIDDEN);
        }
    }
    
    /**
     * Copies the view's current padding into the array in left, top, right, bottom order; an array
     * shorter than four is left untouched.
     */
    private void saveOriginalPadding( int[] paddingArray, View view) {
        if (paddingArray.length < 4) {
            return;
        }
        
        paddingArray[0] = view.getPaddingLeft();
        paddingArray[1] = view.getPaddingTop();
        paddingArray[2] = view.getPaddingRight();
        paddingArray[3] = view.getPaddingBottom();
    }
    
    /**
     * The listener runs before the flag is set, so isCanceled still returns false inside the
     * callback.
     */
    private void cancelRefresh() {
        if (mCancelListener != null) {
            mCancelListener.onCancelRefresh(this);
        }
        mIsCanceled = true;
    }
    
    private void cancelLoadMore() {
        if (mCancelListener != null) {
            mCancelListener.onCancelLoadMore(this);
        }
        mIsCanceled = true;
    }
    
    /**
     * Relies on the child carrying this class's LayoutParams, which generateLayoutParams and
     * checkLayoutParams arrange.
     */
    private static int getChildBoundMargin(View child) {
        return ((LayoutParams) child.getLayoutParams()).mBoundMargin;
    }
    
    /**
     * Stores the margin and requests a new layout so that onLayout places the children from it; an
     * unchanged margin does nothing.
     */
    private static void setChildBoundMargin(View child, int margin) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params.mBoundMargin == margin) {
            return;
        }
        
        params.mBoundMargin = margin;
        
        //request a layout unless one is already pending or in progress
        if (!child.isLayoutRequested()) {
            // isInLayout exists only from API 18, so older versions always request. On newer ones,
            // a change made during a layout pass is not requested again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !child.isInLayout()) {
                child.requestLayout();
            } else {
                Logger.d(TAG, "");
            }
        }
    }

    /**
     * Carries the pulled distance of a header or footer in pixels. Positive means pulled into
     * view; negative values come from the clamp applied while the opposite side is pulled. Nothing
     * in this class changes the content view's value.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int mBoundMargin = 0;
        
        public LayoutParams(int width, int height) {
            super(width, height);
        }
        
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public final void setBoundMargin(int margin) {
            mBoundMargin = margin;
        }
    }

    /**
     * Status values passed to OnComponentMoveListener, kept as plain ints at run time. HIDDEN
     * comes from springback ending at 0, and PULLING and RELEASABLE come from
     * Component.onChangeMargin.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int HIDDEN = 0;
        int PULLING = 1;
        int RELEASABLE = 2;
    }
    
    /**
     * Move callbacks fire on every margin change of the active side, springback steps included,
     * with the new margin, the measured height and the cancel flag. Status callbacks fire on the
     * crossings that onChangeMargin detects.
     */
    public interface OnComponentMoveListener {
        void onFooterMove(PullableLayout parent, int currentMargin, int originalMargin, boolean isCanceled);
        void onFooterStatusChanged(PullableLayout parent, @Status int status);
        void onHeaderMove(PullableLayout parent, int currentMargin, int originalMargin, boolean isCanceled);
        void onHeaderStatusChanged(PullableLayout parent, @Status int status);
    }

    public static interface OnCancelListener extends IPullableLayout.GenericOnCancelListener<PullableLayout, PullableLayout> {}
    
    public static interface OnLoadMoreListener extends IPullableLayout.GenericOnLoadMoreListener<PullableLayout> {}

    public static interface OnRefreshListener extends IPullableLayout.GenericOnRefreshListener<PullableLayout> {}
    
    /**
     * Behaviour for the side being pulled. Each constant clamps its own margin to 0 or more,
     * forces the opposite margin to 0 or less, computes where springback should stop, and maps
     * margin changes to listener calls.
     */
    public static enum Component {
        HEADER {
            @Override
            protected void moveViews(PullableLayout parent, View header, View footer, int nextHeaderBoundMargin, int nextFooterBoundMargin) {
                //header margin never goes below 0, footer margin never above 0
                if (header != null) {
                    // Listeners run before the new margin is stored, so getChildBoundMargin still
                    // returns the old value inside them.
                    final int headerBoundMargin = Math.max(0, nextHeaderBoundMargin);
                    final int oldMargin = getChildBoundMargin(header);
                    final int originalHeight = parent.getHeaderOriginalHeight();
                    onChangeMargin(parent, oldMargin,originalHeight, headerBoundMargin);
                    setChildBoundMargin(header, headerBoundMargin);
                }
                if (footer != null) {
                    final int footerBoundMargin = Math.min(0, nextFooterBoundMargin);
                    setChildBoundMargin(footer, footerBoundMargin);
                }
            }

            @Override
            protected int getSpringbackDistance(PullableLayout parent) {
                if (parent.mHeader != null) {
                    final int headerBoundMargin = getChildBoundMargin(parent.mHeader);
                    final int originalHeight = parent.getHeaderOriginalHeight();
                    // A canceled or short pull retracts fully, and a pull at or past the measured
                    // height settles back to that height. Example: height 80 and margin 120 give
                    // -40, which leaves the header at 80, refreshing.
                    if (parent.mIsCanceled || headerBoundMargin < originalHeight) {
                        return -headerBoundMargin;
                    } else {
                        return originalHeight - headerBoundMargin;
                    }
                }
                return 0;
            }

            @Override
            protected void onMove(PullableLayout parent, int headerBoundMargin,
                    int originalHeight) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onHeaderMove(parent, headerBoundMargin, originalHeight, parent.isCanceled());
                }
            }

            @Override
            protected void onPullInBound(PullableLayout parent) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onHeaderStatusChanged(parent, Status.PULLING);
                }
            }

            @Override
            protected void onPullOutOfBound(PullableLayout parent) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onHeaderStatusChanged(parent, Status.RELEASABLE);
                }
            }
        },
        FOOTER {
            @Override
            protected void moveViews(PullableLayout parent, View header, View footer, int nextHeaderBoundMargin, int nextFooterBoundMargin) {
                if (header != null) {
                    int headerBoundMargin = Math.min(0, nextHeaderBoundMargin);
                    setChildBoundMargin(header, headerBoundMargin);
                }
                if (footer != null) {
                    int footerBoundMargin = Math.max(0, nextFooterBoundMargin);
                    final int oldMargin = getChildBoundMargin(footer);
                    final int originalHeight = parent.getFooterOriginalHeight();
                    onChangeMargin(parent, oldMargin, originalHeight, footerBoundMargin);
                    setChildBoundMargin(footer, footerBoundMargin);
                }
            }
            
            @Override
            protected int getSpringbackDistance(PullableLayout parent) {
                if (parent.mFooter != null) {
                    final int footerBoundMargin = getChildBoundMargin(parent.mFooter);
                    final int originalHeight = parent.getFooterOriginalHeight();
                    // A positive result shrinks the footer margin. Example: height 60 and margin
                    // 100 give 40 and end at 60, loading; margin 30 gives 30 and ends hidden.
                    if (parent.mIsCanceled || footerBoundMargin < originalHeight) {
                        return footerBoundMargin;
                    } else {
                        return footerBoundMargin - originalHeight;
                    }
                }
                return 0;
            }

            @Override
            protected void onMove(PullableLayout parent, int footerBoundMargin,
                    int originalHeight) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onFooterMove(parent, footerBoundMargin, originalHeight, parent.isCanceled());
                }
            }
            
            @Override
            protected void onPullInBound(PullableLayout parent) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onFooterStatusChanged(parent, Status.PULLING);
                }
            }
            
            @Override
            protected void onPullOutOfBound(PullableLayout parent) {
                if (parent.mOnComponentMoveListener != null) {
                    parent.mOnComponentMoveListener.onFooterStatusChanged(parent, Status.RELEASABLE);
                }
            }
        };

        /**
         * Every change is reported through onMove, but status changes only while isPulling is true
         * and no cancel is pending. Example with height 80: 0 to 30 reports PULLING, 70 to 85
         * reports RELEASABLE, 90 to 60 reports PULLING again, and 30 to 50 reports nothing.
         */
        protected void onChangeMargin(PullableLayout parent, int oldMargin,int originalHeight,int newMargin) {
            onMove(parent, newMargin, originalHeight);
            
            if (!parent.isPulling() || parent.isCanceled()) {
                return;
            }
            
            if (((oldMargin <= 0 && (newMargin > 0 && newMargin < originalHeight)) ||
                   (oldMargin >= originalHeight && newMargin < originalHeight))) {
                Logger.d(TAG, "Pull in bound.");
                onPullInBound(parent);
            } else if (oldMargin < originalHeight && newMargin >= originalHeight) {
                Logger.d(TAG, "Pull out of bound.");
                onPullOutOfBound(parent);
            } 
        }

        /**
         * Gets distance used to springback to a location which is wanted by user.
         */
        protected abstract int getSpringbackDistance(PullableLayout parent);
        
        /**
         * Moves header,footer and content by value nextHeaderBoundMargin,nextFooterBoundMargin.
         */
        protected abstract void moveViews(PullableLayout parent, View header, View footer,
                int nextHeaderBoundMargin, int nextFooterBoundMargin);
        protected abstract void onMove(PullableLayout parent, int currentBoundMargin, int originalHeight);
        protected abstract void onPullInBound(PullableLayout parent);
        protected abstract void onPullOutOfBound(PullableLayout parent);
    }
    
    /**
     * Runs autoSpringback steps through a Handler created with the layout, so the steps run on the
     * thread that built the layout. arg1 carries the total and arg2 the remainder.
     */
    private class SpringbackIndicator implements Handler.Callback {
        private static final int MSG_SPRINGBACK = 0x100;
        
        private final Handler mHandler = new Handler(this);
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SPRINGBACK:
                autoSpringback(msg.arg1, msg.arg2);
                break;

            default:
                break;
            }
            
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
        
        /**
         * Drops queued steps, and the margins stay wherever the last step left them.
         */
        private void cancel() {
            mHandler.removeMessages(MSG_SPRINGBACK);
        }
        
        private void loop(int oldMoveY, int nextMoveY) {
            Message message = Message.obtain();
            message.what = MSG_SPRINGBACK;
            message.arg1 = oldMoveY;
            message.arg2 = nextMoveY;
            mHandler.sendMessageDelayed(message, SPRINGBACK_INTERVAL_MILLIS);
        }
    }
}
