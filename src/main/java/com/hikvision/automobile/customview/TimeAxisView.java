/*
 * Draws a horizontal playback timeline whose horizontal centre stands for the current time mValue,
 * held in microseconds, at a zoomable scale of mSecondWidth pixels per second. Touches pan,
 * pinch-zoom and fling the timeline. In normal mode the day's recording segments are drawn at
 * their clock positions, with hour and minute labels and a centre line. Once a drag or fling
 * settles, a delayed handler message snaps the time to the segment under the centre, or animates
 * it to the next segment that day. In download mode the normal segments are packed end to end
 * around the centre, and a fixed-width frame marks the clip to fetch; calculateLeftAndRightValue
 * maps the frame's edges back to clock times. Every change is reported through
 * PlaybackViewListener.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.HikLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频回放时间轴视图
 *
 */
public class TimeAxisView extends View {
    private static final String TAG = TimeAxisView.class.getSimpleName();
    private static final int VIEW_BACKGROUND_COLOR = R.color.color_e4e5eb;
    private static final int TIME_COLOR = R.color.color_ccd0d6;
    private static final int VIDEO_NORMAL_COLOR = R.color.color_9ed9fe;
    private static final int VIDEO_EVENT_COLOR = R.color.color_fd5e48;
    // 延时录像颜色
    private static final int VIDEO_TIME_LAPSE_COLOR = R.color.color_57cdb6;
    private static final int MID_COLOR = R.color.color_2ab0e5;
    private static final int TEXT_COLOR = R.color.color_999999;
    private static final int SLIDER_COLOR = R.color.color_2ab0e5;
    // 自动移动速度
    private static final int SET_VALUE_AUTO_MOVE_TIME = 10;
    // 自动移动次数
    private static final int SET_VALUE_AUTO_MOVE_COUNT = 10;

    /**
     * Half the height, in raw pixels (not scaled by density), of every segment bar; bars span
     * mHeight / 2 ± VIDEO_HEIGHT, so they are 20 px tall.
     */
    private static final int VIDEO_HEIGHT = 10;
    /**
     * Width of the centre line in dp; drawMidLine multiplies it by mDensity.
     */
    private static final int MID_WIDTH = 3;
    /**
     * Label size in dp, multiplied by mDensity before it is set on the paint.
     */
    private static final int SCALE_TEXT_SIZE = 12;

    /**
     * Tick intervals in seconds. getScaleMode picks one, and onSizeChanged uses FIVE_MINUTE and
     * ONE_HOUR * 24 to bound the zoom range.
     */
    private static final int ONE_MINUTE_SCALE_INTERVAL = 60;
    private static final int FIVE_MINUTE_SCALE_INTERVAL = 300;
    private static final int TEN_MINUTE_SCALE_INTERVAL = 600;
    private static final int HALF_HOUR_SCALE_INTERVAL = 1800;
    private static final int ONE_HOUR_SCALE_INTERVAL = 3600;
    private static final int TWO_HOUR_SCALE_INTERVAL = 7200;
    private static final int FOUR_HOUR_SCALE_INTERVAL = 14400;

    /**
     * Message codes for mHandler: SET_VALUE drives one step of the animated move, and
     * DELAY_MOVE_TO_NEARBY_VIDEO runs the snap to a segment after movement stops.
     */
    private static final int SET_VALUE = 0;
    private static final int DELAY_MOVE_TO_NEARBY_VIDEO = 1;

    /**
     * Wait before the snap runs, and also how long needDelay stays set after one finger of a pinch
     * is lifted.
     */
    private static final int DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS = 200;

    /**
     * 连录下载时分别在左、右边预留1秒
     */
    private static final int DOWNLOAD_VIDEO_PADDING = 1;

    // 判断拖动距离是否足够触发惯性滑动
    private int mMinVelocity;

    // 缩放比例，一段时间内开始点的间距
    private float mDistance;
    /**
     * X of the first pointer from the previous touch event; a single-finger move pans by the
     * difference to the new X, and the field is then updated.
     */
    private float mDownOneX;
    private float mDownTwoX;
    /**
     * Time of the previous ACTION_DOWN, used so a second tap counts as a double tap only if it
     * comes more than 100 ms after the first.
     */
    private long mClickTime;
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;

    /**
     * Time in microseconds drawn at the horizontal centre; every x position is computed as mWidth
     * / 2 + (t - mValue) seconds * mSecondWidth.
     */
    private TimeAlgorithm mValue;
    /**
     * Clock times of the download frame's left and right edges, set by calculateLeftAndRightValue
     * and shown through onLeftSliderChanged / onRightSliderChanged.
     */
    private TimeAlgorithm mLeftValue;
    private TimeAlgorithm mRightValue;
    private Paint mPaint;

    private float mDensity;
    private float mWidth;
    private float mHeight;
    /**
     * X of the start and end of the drawn band; drawNoVideoLine sets them to the day's midnights,
     * and in download mode drawVideos overwrites them with the packed band's ends.
     */
    private float mStartX;
    private float mEndX;

    // 根据刻度模式计算 时间间隔对应的 px
    private float mMinSecondWidth = 5f;
    private float mMaxSecondWidth = 30f;
    /**
     * Pixels per second. It starts at 30, is replaced in onSizeChanged, and stays between
     * mMinSecondWidth and mMaxSecondWidth through pinch, zoom and double tap.
     */
    private float mSecondWidth = 30f;

    /**
     * Day whose 24-hour base bar is drawn; mMonth is 1-based and converted to Calendar's 0-based
     * month in drawNoVideoLine.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Target of the animated move started by moveToValue; autoMoving stops once mValue equals it.
     */
    private TimeAlgorithm mSelectedValue;

    private List<PlaybackVo> mVideoList = new ArrayList<>();

    private PlaybackViewListener mListener;

    /**
     * Set on ACTION_DOWN and cleared by the first ACTION_MOVE, so onStartMoving fires once per
     * gesture.
     */
    private boolean isActionDown;

    /**
     * Signed pixel step applied per animation tick by autoMoving; positive moves toward later
     * times.
     */
    private float moveX = 0;

    /**
     * Last played-seconds count seen by moveByOneSecond; the difference to the next call gives how
     * many seconds to advance.
     */
    private int mPlayedTime = 0;

    /**
     * Scroller X from the previous computeScroll frame. It is reset to 0 on every touch event,
     * because each fling starts at X 0.
     */
    private int mLastX = 0;
    // 缩放点击次数
    private int mClickCount = 0;

    // ---------------- 采集下载 ----------------
    private boolean isDownloadMode;
    /**
     * Screen X of the download frame's edges, recomputed on every drawSliders call; -1 means not
     * in download mode.
     */
    private float mLeftSliderX = -1;
    private float mRightSliderX = -1;

    /**
     * Gate for DELAY_MOVE_TO_NEARBY_VIDEO: computeScroll clears it while a fling is still moving,
     * so a stale snap message does nothing until movement ends and sets it again.
     */
    private boolean isVideoStart = false;

    private boolean isTouchable = true;

    /**
     * 当前左侧视频的秒数
     */
    private int mSecondsBeforeCurrent = 0;

    /**
     * 当前右侧视频的秒数
     */
    private int mSecondsAfterCurrent = 0;

    /**
     * 当天的总秒数
     */
    private int mTotalSeconds = 0;

    /**
     * 连录下载时间
     */
    private int mDownloadDuration = 300;

    /**
     * Duration in whole seconds of each normal segment, indexed in mNormalList order; it is sized
     * to the whole list, so entries past the normal count stay 0.
     */
    private long[] mDurationArray;
    /**
     * For each event (and, in the next array, each time-lapse) segment, the index of the first
     * normal segment that fully contains it; 0 when none does.
     */
    private int[] mEventIndexArray;
    private int[] mTimeLapseIndexArray;
    private List<PlaybackVo> mNormalList = new ArrayList<>();
    private List<PlaybackVo> mEventList = new ArrayList<>();
    private List<PlaybackVo> mTimeLapseList = new ArrayList<>();

    /**
     * True for 200 ms after one finger of a pinch is lifted; it stops the remaining finger from
     * panning with a jump and makes ACTION_UP snap instead of flinging.
     */
    private boolean needDelay;

    /**
     * Records that the last fling frame actually moved the time, so computeScroll reports
     * onNoSliderStopped once when the scroller finishes.
     */
    private boolean isNotEqual = false;

    public TimeAxisView(Context context) {
        this(context, null);
    }

    public TimeAxisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts the view at the current wall-clock time and caches the density and the system minimum
     * fling velocity used by autoScroll.
     */
    private void init(Context context) {
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), TEXT_COLOR));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        long currentTime = System.currentTimeMillis();
        // currentTimeMillis * 1000 gives microseconds, the unit TimeAlgorithm and PlaybackVo use
        // throughout.
        mValue = new TimeAlgorithm(currentTime * 1000);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Derives the zoom limits from the width. At most zoomed in the view shows 5 minutes (w / 300
     * px per second), at least 24 hours (w / 86400), and it starts at 1 hour. The max to min ratio
     * is always 288.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mWidth = w;
        this.mHeight = h;
        mMaxSecondWidth = mWidth / FIVE_MINUTE_SCALE_INTERVAL;
        mMinSecondWidth = mWidth / (ONE_HOUR_SCALE_INTERVAL * 24);
        mSecondWidth = mWidth / ONE_HOUR_SCALE_INTERVAL;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Paints in layers: the background, the day's base bar, the segments over it, then either
     * ticks and centre line (normal mode) or the slider frame (download mode) on top.
     */
    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 背景
        canvas.drawColor(ContextCompat.getColor(getContext(), VIEW_BACKGROUND_COLOR));
        drawNoVideoLine(canvas);
        drawVideos(canvas);
        if (!isDownloadMode) {
            // 刻度
            drawScale(canvas);
        }
        if (!isDownloadMode) {
            // 中轴线
            drawMidLine(canvas);
        }
        // 滑块
        if (isDownloadMode) {
            drawSliders(canvas);
        }
    }

    /**
     * 绘制当天时间范围的底线
     *
     * @param canvas canvas
     */
    private void drawNoVideoLine(Canvas canvas) {
        // Maps the selected day's midnight and the following midnight to x positions, so the grey
        // bar marks the whole day even where there is no footage.
        canvas.save();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, mDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        TimeAlgorithm timeValue = new TimeAlgorithm(calendar.getTimeInMillis() * 1000);
        // Example: mWidth 1000, mSecondWidth 0.5, mValue 06:00:00. Midnight is 21600 s earlier, so
        // mStartX = 500 - 10800 = -10300 and the bar begins far off the left edge.
        mStartX = mWidth / 2 + (timeValue.getTimeInSecond() - mValue.getTimeInSecond()) * mSecondWidth;

        // Adding 24 hours gives the next midnight, the right end of the bar.
        calendar.add(Calendar.HOUR, 24);
        timeValue = new TimeAlgorithm(calendar.getTimeInMillis() * 1000);
        mEndX = mWidth / 2 + (timeValue.getTimeInSecond() - mValue.getTimeInSecond()) * mSecondWidth;
        RectF rectF = new RectF(mStartX, mHeight / 2 - VIDEO_HEIGHT, mEndX, mHeight / 2 + VIDEO_HEIGHT);
        mPaint.setColor(ContextCompat.getColor(getContext(), TIME_COLOR));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF, mPaint);
        canvas.restore();
    }

    /**
     * 绘制录像段
     *
     * @param canvas canvas
     */
    private void drawVideos(Canvas canvas) {
        // Draws nothing when there are no segments, leaving only the base bar.
        if (null == mVideoList || mVideoList.size() == 0) {
            return;
        }

        canvas.save();
        if (!isDownloadMode) {
            for (int index = 0; index < mVideoList.size(); index++) {
                PlaybackVo vo = mVideoList.get(index);
                // Converts the segment ends to x relative to the centre; the seconds come from
                // truncating integer division of microseconds.
                float startX = mWidth / 2 + (vo.getStartTA().getTimeInSecond() - mValue.getTimeInSecond()) * mSecondWidth;
                float endX = mWidth / 2 + (vo.getEndTA().getTimeInSecond() - mValue.getTimeInSecond()) * mSecondWidth;
                // Skips segments wholly left or right of the view, which keeps drawing cheap when
                // zoomed in.
                if (endX < 0 || startX > mWidth) {
                    continue;
                }

                RectF rectF = new RectF(startX, mHeight / 2 - VIDEO_HEIGHT, endX, mHeight / 2 + VIDEO_HEIGHT);
                // Type 0 is normal, 1 is event and 7 is time-lapse recording; any other type is
                // drawn in the base bar's colour.
                if (0 == vo.getType()) { // 正常录像
                    mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_NORMAL_COLOR));
                } else if (1 == vo.getType()) { // 事件录像
                    mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_EVENT_COLOR));
                } else if (7 == vo.getType()) { // 延时录像
                    mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_TIME_LAPSE_COLOR));
                }else {
                    mPaint.setColor(ContextCompat.getColor(getContext(), TIME_COLOR));
                }
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, mPaint);
            }
        } else {
            // Download layout: the normal footage is packed with no gaps, mSecondsBeforeCurrent
            // seconds left of centre and mSecondsAfterCurrent right. Example: width 1000, 2 px/s,
            // 100 s before and 200 s after give a band from x 300 to 900.
            mStartX = mWidth / 2 - mSecondsBeforeCurrent * mSecondWidth;
            mEndX = mWidth / 2 + mSecondsAfterCurrent * mSecondWidth;
            RectF rectF = new RectF(mStartX, mHeight / 2 - VIDEO_HEIGHT, mEndX, mHeight / 2 + VIDEO_HEIGHT);
            mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_NORMAL_COLOR));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, mPaint);
            HikLog.infoLog("test", "mStartX = " + mStartX + " mEndX = " + mEndX);
            // Each event segment is placed on the packed band by adding the durations of the
            // normal segments before its containing one, plus its offset inside that segment.
            // Example: band at 300, first normal segment 50 s, event 10 s into the second segment
            // and 20 s long, 2 px/s: x 420 to 460.
            for (int j = 0; j < mEventList.size(); j++) {
                int startX = 0;
                startX += mStartX;
                for (int index = 0; index < mEventIndexArray[j]; index++) {
                    startX += (mNormalList.get(index).getEndTA().getTimeInSecond()
                        - mNormalList.get(index).getStartTA().getTimeInSecond()) * mSecondWidth;

                }
                startX += (mEventList.get(j).getStartTA().getTimeInSecond()
                    - mNormalList.get(mEventIndexArray[j]).getStartTA().getTimeInSecond()) * mSecondWidth;
                float endX = startX + (mEventList.get(j).getEndTA().getTimeInSecond()
                    - mEventList.get(j).getStartTA().getTimeInSecond()) * mSecondWidth;
                HikLog.infoLog("test", "startX = " + startX + " endX = " + endX);
                rectF = new RectF(startX, mHeight / 2 - VIDEO_HEIGHT, endX, mHeight / 2 + VIDEO_HEIGHT);
                mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_EVENT_COLOR));
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, mPaint);
            }
            // 绘制延时录像段
            for (int j = 0; j < mTimeLapseList.size(); j++) {
                // Time-lapse segments are placed on the packed band the same way, using
                // mTimeLapseIndexArray to find the containing normal segment.
                int startX = 0;
                startX += mStartX;
                for (int index = 0; index < mTimeLapseIndexArray[j]; index++) {
                    startX += (mNormalList.get(index).getEndTA().getTimeInSecond()
                            - mNormalList.get(index).getStartTA().getTimeInSecond()) * mSecondWidth;

                }
                startX += (mTimeLapseList.get(j).getStartTA().getTimeInSecond()
                        - mNormalList.get(mTimeLapseIndexArray[j]).getStartTA().getTimeInSecond()) * mSecondWidth;
                float endX = startX + (mTimeLapseList.get(j).getEndTA().getTimeInSecond()
                        - mTimeLapseList.get(j).getStartTA().getTimeInSecond()) * mSecondWidth;
                HikLog.infoLog("test", "startX = " + startX + " endX = " + endX);
                rectF = new RectF(startX, mHeight / 2 - VIDEO_HEIGHT, endX, mHeight / 2 + VIDEO_HEIGHT);
                mPaint.setColor(ContextCompat.getColor(getContext(), VIDEO_TIME_LAPSE_COLOR));
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, mPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制刻度
     *
     * @param canvas canvas
     */
    private void drawScale(Canvas canvas) {
        // Draws time labels on a grid of scaleMode seconds, walking outward from the centre in
        // both directions at once.
        canvas.save();
        mPaint.setColor(ContextCompat.getColor(getContext(), TEXT_COLOR));
        mPaint.setStrokeWidth(mDensity);
        // The mode is chosen from the zoom; see getScaleMode.
        int scaleMode = getScaleMode();
        // mod is how far mValue lies past the previous grid line, counted from minutes and seconds
        // only. Example: 10:23:15 with a 600 s grid gives 1395 % 600 = 195.
        int mod = mValue.mod(scaleMode);
        // Grids coarser than an hour are drawn hourly; isDrawText then thins the labels to every 2
        // or 4 hours.
        if (scaleMode > ONE_HOUR_SCALE_INTERVAL) {
            scaleMode = ONE_HOUR_SCALE_INTERVAL;
        }

        HikLog.infoLog(TAG, "scaleMode = " + scaleMode);
        HikLog.infoLog(TAG, "mod = " + mod);
        String time;
        float offset = 0;
        // Each pass moves both cursors one grid step; stopping at 1.1 widths more than covers the
        // half width on each side.
        for (int i = 0; offset < mWidth * 1.1; i++) {
            // Forward grid line: with the example above, 600 - 195 = 405 s ahead, which is
            // 10:30:00.
            int currentSec = scaleMode - mod + scaleMode * i;
            TimeAlgorithm timeValue = mValue.addOrSub(currentSec);
            time = timeValue.getStringTimeInMinute();
            Rect bounds = new Rect();

            // 偏移
            float linePositionX = mWidth / 2 + currentSec * mSecondWidth;

            // text
            if (isCurrentDayContainZero(mValue, timeValue)) {
                // Labels sit 30 dp from the top; the text size is set here and kept on the shared
                // paint for the backward pass.
                float paddingTop = 30 * mDensity;
                mPaint.setTextSize(SCALE_TEXT_SIZE * mDensity);
                mPaint.getTextBounds(time, 0, time.length(), bounds);
                // 如果text之间占用宽度小于10分钟间隔，不绘制
                if (isDrawText(timeValue, bounds.width() * 1.5f)) {
                    // The next day's midnight, let through by isCurrentDayContainZero, is labelled
                    // 24:00 so the day's right end does not read as its start.
                    if (time.equals("00:00")) {
                        time = "24:00";
                    }
                    canvas.drawText(time, linePositionX - bounds.width() / 2, paddingTop + bounds.height() + 2 * mDensity, mPaint);
                }
            }

            // Backward grid line: with the example, 195 s back, which is 10:20:00; when mod is 0
            // the first one lands on the centre.
            currentSec = scaleMode * i + mod;
            linePositionX = mWidth / 2 - currentSec * mSecondWidth;
            timeValue = mValue.addOrSub(-currentSec);
            float paddingTop = 30 * mDensity;
            // Backward labels use the same day check; this one has no 24:00 case.
            if (isCurrentDayContainZero(mValue, timeValue)) {
                time = timeValue.getStringTimeInMinute();
                mPaint.getTextBounds(time, 0, time.length(), bounds);
                // 如果text之间占用宽度小于10分钟间隔，不绘制
                if (isDrawText(timeValue, bounds.width() * 1.5f)) {
                    canvas.drawText(time, linePositionX - bounds.width() / 2, paddingTop + bounds.height() + 2 * mDensity, mPaint);
                }
            }
            // Counts how far the cursors have gone, in pixels, to end the loop.
            offset += scaleMode * mSecondWidth;
        }
        canvas.restore();
    }

    /**
     * 绘制中线
     *
     * @param canvas canvas
     */
    private void drawMidLine(Canvas canvas) {
        canvas.save();
        mPaint.setStrokeWidth(1.5f * mDensity);
        mPaint.setColor(ContextCompat.getColor(getContext(), MID_COLOR));
        mPaint.setStyle(Paint.Style.FILL);
        // A rounded bar MID_WIDTH dp wide, centred on x = mWidth / 2 and running the full height,
        // marks mValue.
        RectF midRectF = new RectF((mWidth - MID_WIDTH * mDensity) / 2, 0, (mWidth + MID_WIDTH * mDensity) / 2, mHeight);
        canvas.drawRoundRect(midRectF, 10, 10, mPaint);
        canvas.restore();
    }

    /**
     * Zeroing both counters makes calculateLeftAndRightValue recompute them from mValue before it
     * applies the new clip length.
     */
    public void setDownloadDuration(int duration) {
        mDownloadDuration = duration;
        // 重新计算当前值两侧的秒数
        mSecondsBeforeCurrent = 0;
        mSecondsAfterCurrent = 0;
        calculateLeftAndRightValue();
    }

    /**
     * 绘制两侧滑块
     *
     * @param canvas canvas
     */
    private void drawSliders(Canvas canvas) {
        canvas.save();
        // The frame is always centred and mDownloadDuration seconds wide; integer division halves
        // it first. Example: 300 s at 2 px/s on a 1000 px view gives x 200 to 800.
        mLeftSliderX = mWidth / 2 - mDownloadDuration / 2 * mSecondWidth;
        mRightSliderX = mWidth / 2 + mDownloadDuration / 2 * mSecondWidth;
        RectF rectFL =
            new RectF(mLeftSliderX, 1, mRightSliderX, mHeight - 1);
        String timeL = "";
        String timeR = "";
        if (mLeftValue != null && mRightValue != null) {
            timeL = mLeftValue.getStringTimeInSecond();
            timeR = mRightValue.getStringTimeInSecond();
        }
        // 画边框

        mPaint.setColor(ContextCompat.getColor(getContext(), SLIDER_COLOR));
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectFL, mPaint);
        canvas.restore();

        // The edge times are sent on every redraw, so listeners see the latest values after each
        // move; before they are computed, empty strings are sent.
        if (null != mListener) {
            mListener.onLeftSliderChanged(timeL);
            mListener.onRightSliderChanged(timeR);
        }
    }

    /**
     * 校正滑块位置
     */
    private void adjustSliders() {
        if (mLeftSliderX < mStartX) {
            mLeftSliderX = mStartX;
        }
        if (mRightSliderX > mEndX) {
            mRightSliderX = mEndX;
        }
    }

    /**
     * 设置日期
     * <p>
     */
    public void setDate(int year, int month, int day) {
        // Only stores the day; it is read on the next draw.
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        HikLog.infoLog(TAG, mYear + " " + mMonth + " " + mDay);
    }

    /**
     * 设置录像段数据
     * <p>
     */
    public void setVideoList(List<PlaybackVo> videoList) {
        // Splits segments by type and precomputes the data the download layout needs:
        // per-normal-segment durations, the total normal seconds, and for each event or time-lapse
        // segment its containing normal segment.
        mVideoList = videoList;
        mTotalSeconds = 0;
        mNormalList = new ArrayList<>();
        mEventList = new ArrayList<>();
        mTimeLapseList = new ArrayList<>();
        if (mVideoList != null && mVideoList.size() > 0) {
            // The arrays are only created for a non-empty list; with an empty list the loops that
            // read them do not run, because the type lists stay empty.
            mDurationArray = new long[mVideoList.size()];
            mEventIndexArray = new int[mVideoList.size()];
            mTimeLapseIndexArray = new int[mVideoList.size()];
            for (int index = 0; index < mVideoList.size(); index++) {
                PlaybackVo vo = mVideoList.get(index);
                if (0 == vo.getType()) { // 正常录像
                    mNormalList.add(vo);
                    // Microseconds to whole seconds; a 90.5 s segment counts as 90, so
                    // mTotalSeconds can be slightly less than the real footage.
                    mDurationArray[mNormalList.size() - 1] = (vo.getEndTime() - vo.getStartTime()) / 1000000;
                    mTotalSeconds += mDurationArray[mNormalList.size() - 1];
                } else if (1 == vo.getType()) { // 事件录像
                    mEventList.add(vo);
                } else if (7 == vo.getType()) { // 延时录像
                    mTimeLapseList.add(vo);
                }
            }
            // Takes the first normal segment, in list order, whose range fully covers the event;
            // partly overlapping events keep index 0.
            for (int j = 0; j < mEventList.size(); j++) {
                for (int k = 0; k < mNormalList.size(); k++) {
                    if (mEventList.get(j).getStartTime() >= mNormalList.get(k).getStartTime() &&
                        mEventList.get(j).getEndTime() <= mNormalList.get(k).getEndTime()) {
                        mEventIndexArray[j] = k;
                        break;
                    }
                }
            }

            // 计算延时录像所在的正常录像段下标
            for (int i = 0; i < mTimeLapseList.size(); i++) {
                // Same containment search for time-lapse segments.
                for (int j = 0; j < mNormalList.size(); j++) {
                    if (mTimeLapseList.get(i).getStartTime() >= mNormalList.get(j).getStartTime() &&
                            mTimeLapseList.get(i).getEndTime() <= mNormalList.get(j).getEndTime()) {
                        mTimeLapseIndexArray[i] = j;
                        break;
                    }
                }
            }
        }
        // Redraws, then snaps to a segment at or after the current time, or reports that there is
        // none.
        invalidate();
        HikLog.infoLog(TAG, "setVideoList moveToNearbyVideo");
        moveToNearbyVideo();
    }

    /**
     * 设置当前播放时间
     *
     * @param value value
     */
    public void setValue(long value) {
        // Cancels any pending snap or animation first, so an outside jump cannot be undone by a
        // stale message.
        removeAllMessage();
        mValue = new TimeAlgorithm(value);
        postInvalidate();
        HikLog.infoLog(TAG, "mValue = " + mValue.getStringTimeInSecond());
        if (null != mListener) {
            mListener.onVideoStart(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }
    }

    /**
     * 提供监听滑动值
     *
     * @param listener listener
     */
    public void setOnPlaybackViewListener(PlaybackViewListener listener) {
        // A null listener is ignored instead of clearing the current one; a new listener gets the
        // current value at once.
        if (null != listener) {
            mListener = listener;
            mListener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }
    }

    /**
     * 设置模式为 单播放模式、采集下载模式
     *
     * @param downloadMode true, 采集下载模式
     */
    public void setDownloadMode(boolean downloadMode) {
        // Leaving download mode puts the slider X back at -1; mLeftValue and mRightValue are kept.
        this.isDownloadMode = downloadMode;
        if (!downloadMode) {
            mLeftSliderX = -1;
            mRightSliderX = -1;
        }
        invalidate();
    }

    /**
     * 移动到附近录像段
     */
    private void moveToNearbyVideo() {
        // In download mode the timeline is not snapped; the listener is only told that movement
        // stopped.
        if (isDownloadMode) {
            HikLog.infoLog(TAG, "onNoSliderStopped");
            if (null != mListener) {
                mListener.onNoSliderStopped();
            }
            return;
        }
        HikLog.infoLog(TAG, "moveToNearbyVideo begin");
        // Walks the segments in list order, stopping at the first one that contains mValue (start
        // playback) or the first one that starts later on the same day (move there).
        if (null != mVideoList && mVideoList.size() != 0) {
            long value = 0;
            for (int index = 0; index < mVideoList.size(); index++) {
                PlaybackVo vo = mVideoList.get(index);
                if (vo.getStartTime() <= mValue.getTimeInMicros() && vo.getEndTime() >= mValue.getTimeInMicros()) {
                    HikLog.infoLog(TAG, "moveToNearbyVideo onVideoStart " + mValue.getStringTimeInSecond());
                    if (null != mListener) {
                        mListener.onVideoStart(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
                    }
                    return;
                } else if ((vo.getStartTime() > mValue.getTimeInMicros()) &&
                    isCurrentDay(mValue, vo.getStartTA())) { //当前值在两个录像段中间，该值为最开始一个录像段的开始时间，或大于当前值的最近录像段开始时间
                    value = vo.getStartTime();
                    break;
                }
            }

            // value stays 0 when neither case matched, meaning no footage at or after the current
            // time that day.
            if (0 != value) {
                HikLog.infoLog(TAG,
                    "moveToNearbyVideo moveToValue " + DateTimeUtil.getYYYYMMDDHHMMSSByDate(new Date(value)));
                moveToValue(value);
            } else {
                HikLog.infoLog(TAG, "moveToNearbyVideo onNoneVideo value == 0");
                if (null != mListener) {
                    mListener.onNoneVideo(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
                }
            }
        } else {
            HikLog.infoLog(TAG, "moveToNearbyVideo onNoneVideo mVideoList null");
            if (null != mListener) {
                mListener.onNoneVideo(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
            }
        }
    }

    /**
     * 平滑移动到某一时间值
     *
     * @param value value
     */
    private void moveToValue(long value) {
        // Nothing to do if already at the target, which also keeps the step below from being 0.
        if (value == mValue.getTimeInMicros()) {
            return;
        }

        Message message = Message.obtain();
        message.what = SET_VALUE;
        mSelectedValue = new TimeAlgorithm(value);
        // 选中时间不在当天时不移动
        if (!isCurrentDay(mValue, mSelectedValue)) {
            return;
        }
        // 自动移动，分为向右或向左滑动（时间变化会比现在滑动时间要快，移动要加快，否则看不到连续时间）
        moveX = (mSelectedValue.getTimeInMicros() - mValue.getTimeInMicros()) / 1000000f * mSecondWidth / SET_VALUE_AUTO_MOVE_COUNT;
        // Splits the distance into SET_VALUE_AUTO_MOVE_COUNT pixel steps. Example: a target 50 s
        // ahead at 3 px/s gives 15 px, which is 5 s per tick. A step under one second would
        // truncate to 0 s in autoMoving, so it is replaced by mSecondWidth.
        if (Math.abs(moveX) < mSecondWidth && moveX != 0) {
            moveX = moveX * mSecondWidth / moveX;
        }
        // The first tick runs through the handler, so the animation stays on the UI thread and
        // setValue or a new touch can cancel it.
        mHandler.sendMessage(message);
    }

    /**
     * 自动移动滑块到指定位置
     */
    private void autoMoving() {
        // Advances by the whole seconds in one step. If that would pass the target, mValue is set
        // exactly to the target and the remaining ticks are dropped.
        TimeAlgorithm nextValue = mValue.addOrSub((int) (moveX / mSecondWidth));
        if (moveX > 0) {
            if (nextValue.getTimeInMicros() > mSelectedValue.getTimeInMicros()) {
                mValue = new TimeAlgorithm(mSelectedValue.getTimeInMicros());
                HikLog.infoLog(TAG, "autoMoving >>> " + mValue.getStringTimeInSecond());
                invalidate();
                mHandler.removeMessages(SET_VALUE);
            }
        } else if (moveX < 0) {
            if (nextValue.getTimeInMicros() < mSelectedValue.getTimeInMicros()) {
                mValue = new TimeAlgorithm(mSelectedValue.getTimeInMicros());
                invalidate();
                HikLog.infoLog(TAG, "autoMoving <<< " + mValue.getStringTimeInSecond());
                mHandler.removeMessages(SET_VALUE);
            }
        }

        // Not there yet: move one step through moveX, which also clamps to the day and notifies
        // onValueChanged, and schedule the next tick 1 ms later. On arrival, playback is started
        // through onVideoStart.
        if (mValue.getTimeInMicros() != mSelectedValue.getTimeInMicros()) {
            moveX(moveX);
            mHandler.sendEmptyMessageDelayed(SET_VALUE, 1);
        } else {
            if (null != mListener) {
                HikLog.infoLog(TAG, "autoMoving onVideoStart " + mValue.getStringTimeInSecond());
                mListener.onVideoStart(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
            }
        }
    }

    /**
     * Runs on the thread that created the view. Every message first cancels a pending snap, so an
     * animation tick or an earlier snap message removes later queued snaps.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (hasMessages(DELAY_MOVE_TO_NEARBY_VIDEO)) {
                removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
            }
            switch (msg.what) {
                case SET_VALUE:
                    autoMoving();
                    break;

                case DELAY_MOVE_TO_NEARBY_VIDEO:
                    // The snap is ignored while isVideoStart is false, that is while a fling is
                    // still moving the timeline.
                    if (!isVideoStart) {
                        return;
                    }
                    HikLog.infoLog(TAG, "DELAY_MOVE_TO_NEARBY_VIDEO moveToNearbyVideo");
                    moveToNearbyVideo();
                    break;
            }
        }
    };

    /**
     * Drops both pending snap and animation messages.
     */
    private void removeAllMessage() {
        mHandler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
        mHandler.removeMessages(SET_VALUE);
    }

    /**
     * Same-day check widened by one second, so the next midnight (the 24:00 label) counts as part
     * of the day. It compares whole seconds at the top end and milliseconds at the bottom end.
     */
    private boolean isCurrentDayContainZero(TimeAlgorithm oldValue, TimeAlgorithm newValue) {
        return (oldValue.getCurrentMaxTimeInMillis() / 1000 + 1 >= newValue.getTimeInMillis() / 1000)
            && (oldValue.getCurrentMinTimeInMillis() <= newValue.getTimeInMillis());
    }

    /**
     * True when newValue lies on oldValue's calendar day between 00:00:00 and 23:59:59, compared
     * in whole seconds at the top end.
     */
    private boolean isCurrentDay(TimeAlgorithm oldValue, TimeAlgorithm newValue) {
        return (oldValue.getCurrentMaxTimeInMillis() / 1000 >= newValue.getTimeInMillis() / 1000)
            && (oldValue.getCurrentMinTimeInMillis() <= newValue.getTimeInMillis());
    }

    /**
     * 获取 计算显示刻度的间隔时间 的倍数 （根据缩放按钮的比例，来计算当前刻度的时间间隔）
     *
     * @return 间隔时间对应的 秒
     */
    private int getScaleMode() {
        // Maps the zoom, as a fraction of mMaxSecondWidth, to a grid interval: at most 1/128 gives
        // 4 h, 1/64 gives 2 h, 1/32 gives 1 h, 1/8 gives 30 min, 5/16 gives 10 min, 5/8 gives 5
        // min, otherwise 1 min. Example: on a 1080 px view max is 3.6 and the default 0.3 is 1/12,
        // so 30 min.
        if (mSecondWidth <= mMaxSecondWidth * 0.0078125) {
            return FOUR_HOUR_SCALE_INTERVAL;
        } else if (mSecondWidth <= mMaxSecondWidth * 0.015625) {
            return TWO_HOUR_SCALE_INTERVAL;
        } else if (mSecondWidth <= mMaxSecondWidth * 0.03125) {
            return ONE_HOUR_SCALE_INTERVAL;
        } else if (mSecondWidth <= mMaxSecondWidth * 0.125) {
            return HALF_HOUR_SCALE_INTERVAL;
        } else if (mSecondWidth <= mMaxSecondWidth * 0.3125) {
            return TEN_MINUTE_SCALE_INTERVAL;

        } else if (mSecondWidth <= mMaxSecondWidth * 0.625) {
            return FIVE_MINUTE_SCALE_INTERVAL;
        }
        return ONE_MINUTE_SCALE_INTERVAL;

    }

    /**
     * 判断当前text是否可绘制
     *
     * @param value value
     * @return true:可绘制，false:不可绘制
     */
    private boolean isDrawText(TimeAlgorithm value, float width) {
        // Grid times that are not whole minutes never get a label.
        if (value.getScaleMode() < 0) {
            return false;
        }
        // A label is drawn if 10 minutes is wider than 1.5 label widths, or for hour marks while
        // an hour is wide enough and the grid is under 2 h, or for 2-hour marks on a 2 h grid, or
        // for any 4-hour mark.
        return mSecondWidth * TEN_MINUTE_SCALE_INTERVAL > width
            || (getScaleMode() < TWO_HOUR_SCALE_INTERVAL && mSecondWidth * ONE_HOUR_SCALE_INTERVAL > width
            && value.getScaleMode() == TimeAlgorithm.MODE_HOUR)
            || (TWO_HOUR_SCALE_INTERVAL == getScaleMode() && value.isTwoHourMultiple())
            || value.isFourHourMultiple();
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    /**
     * Every event feeds the velocity tracker and stops any running fling, so touching during a
     * fling halts it.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchable) {
            return false;
        }
        mVelocityTracker.addMovement(event);
        // A fling always starts at scroller X 0, so the last-X reference is reset here to match.
        mLastX = 0;
        mScroller.forceFinished(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                HikLog.infoLog(TAG, "onTouchEvent ACTION_DOWN " + mDownOneX + " " + event.getPointerCount());
                mHandler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
                mHandler.removeMessages(SET_VALUE);
                // Records the first finger as the pan reference. The click count is reset 200 ms
                // after each down, so a double tap needs both downs within that window.
                mDownOneX = event.getX(0);
                mClickCount++;
                // Double tap zooms fully in; the extra 100 ms lower bound keeps two downs in very
                // quick succession from counting.
                if (mClickCount == 2 && (System.currentTimeMillis() - mClickTime) > 100) { // 双击恢复缩放
                    mSecondWidth = mMaxSecondWidth;
                    HikLog.infoLog(TAG, "onTouchEvent recover");
                    invalidate();
                }
                mClickTime = System.currentTimeMillis();
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        mClickCount = 0;
                    }
                }, 200);
                isActionDown = true;
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true; // onTouchEvent must return true

            case MotionEvent.ACTION_MOVE:
                HikLog.infoLog(TAG, "onTouchEvent ACTION_MOVE");
                // Notifies onStartMoving once per gesture, on the first move after a down.
                if (isActionDown) {
                    if (null != mListener) {
                        mListener.onStartMoving();
                    }
                    isActionDown = false;
                }
                if (isDownloadMode) {
                    move(event);
                } else {
                    move(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                HikLog.infoLog(TAG, "onTouchEvent ACTION_POINTER_DOWN " + mDownTwoX + " " + event.getPointerCount());
                // Keeps the second finger's start X so the first pinch move has a reference
                // distance.
                if (event.getPointerCount() > 1) {
                    mDownTwoX = event.getX(1);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                HikLog.infoLog(TAG, "onTouchEvent ACTION_POINTER_UP " + event.getPointerCount());
                // After one finger of a pinch lifts, panning is suppressed for a short time so the
                // remaining finger does not cause a jump.
                mDistance = 0;
                needDelay = true;
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        needDelay = false;
                    }
                }, DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                HikLog.infoLog(TAG, "onTouchEvent ACTION_UP ACTION_CANCEL");
                // On release, autoScroll reads needDelay before it is cleared here.
                mDistance = 0;
                autoScroll();
                needDelay = false;
                break;
        }

        // Moves, pointer events and up are passed on to View; down returned true earlier.
        return super.onTouchEvent(event);
    }

    /**
     * Chooses between a fling and a delayed snap when the finger lifts.
     */
    private void autoScroll() {
        HikLog.infoLog(TAG, "autoScroll begin");
        // Just after a pinch there is no fling: the position is snapped after a delay.
        if (needDelay) {
            isVideoStart = true;
            mHandler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS);
            HikLog.infoLog(TAG, "autoScroll DELAY_MOVE_TO_NEARBY_VIDEO with needDelay");
        } else {
            // The units argument is in milliseconds, so the velocity is measured in pixels per
            // mWidth ms. On a 1080 px view that is pixels per 1.08 s, close to the px/s scale of
            // mMinVelocity.
            mVelocityTracker.computeCurrentVelocity((int) mWidth, Float.MAX_VALUE);
            final float xVelocity = mVelocityTracker.getXVelocity();
            HikLog.infoLog(TAG, "autoScroll xVelocity = " + Math.abs(xVelocity) + " mMinVelocity = " + mMinVelocity);
            // Fast enough: an unbounded horizontal fling starting at X 0, consumed frame by frame
            // in computeScroll.
            if (Math.abs(xVelocity) > mMinVelocity) {
                mScroller.forceFinished(false);
                mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                postInvalidate();
                HikLog.infoLog(TAG, "autoScroll fling");
            } else {
                // Too slow to fling: snap to a segment after 200 ms, unless another touch cancels
                // it first.
                isVideoStart = true;
                mHandler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS);
                HikLog.infoLog(TAG, "autoScroll DELAY_MOVE_TO_NEARBY_VIDEO without needDelay");
            }
        }
    }

    /**
     * Two or more fingers zoom and one finger pans; the pinch uses only pointers 0 and 1.
     */
    private synchronized void move(MotionEvent event) {
        //Android中的多点触控技术中，每次按下或抬起都会获取到一些属性。
        //
        //Up（抬起）：
        //actionMasked：MotionEvent.ACTION_UP
        //actionIndex： 对于的触摸点下标
        //pointerId：  对于的触摸点
        //getPointerCount：一共多少个触摸点
        //
        //Down（按下）：
        //actionMasked：MotionEvent.ACTION_DOWN
        //actionIndex： 当前新的触摸点的下标
        //pointerId：  按下的点分配到的触摸点
        //getPointerCount：一共多少个触摸点
        if (event.getPointerCount() > 1) {
            // Pinch ratio: ((d - p) / p + 1) reduces to d / p. Example: fingers 200 px apart and
            // now 220 px apart scale the width by 1.1.
            float distance = Math.abs(event.getX(1) - event.getX(0));

            mDistance = Math.abs(mDownTwoX - mDownOneX);
            float currentWidth = ((distance - mDistance) / mDistance + 1) * mSecondWidth;
            // Zoom is clamped to the range set in onSizeChanged.
            if (currentWidth > mMaxSecondWidth) {
                currentWidth = mMaxSecondWidth;
            } else if (currentWidth < mMinSecondWidth) {
                currentWidth = mMinSecondWidth;
            }
            if (currentWidth != mSecondWidth) {
                mSecondWidth = currentWidth;
                invalidate();
            }

            // The references are updated every move, so the zoom builds up step by step instead of
            // being measured from the pinch start.
            mDownOneX = event.getX(0);
            mDownTwoX = event.getX(1);
            mDistance = distance;
        } else {
            // Dragging left gives a positive delta, which moves to later times; the reference is
            // updated even while needDelay suppresses panning.
            if (!needDelay) {
                moveX(mDownOneX - event.getX(0));
            }
            mDownOneX = event.getX(0);
        }
    }

    /**
     * Applies a pixel offset as whole seconds; the fraction is dropped, so movements below one
     * second's width do nothing.
     */
    private void moveX(float moveX) {
        int sec = (int) (moveX / mSecondWidth);
        HikLog.infoLog(TAG, "moveX move = " + moveX + " mSecondWidth = " + mSecondWidth + " sec = " + sec);
        if (!isDownloadMode) {
            TimeAlgorithm nextValue = mValue.addOrSub(sec);
            // Clamps to 00:00:00 through 23:59:59 of the current day and stops a fling that hits
            // either end.
            if (nextValue.getTimeInMillis() < mValue.getCurrentMinTimeInMillis()) { // 超过当天最小值
                HikLog.infoLog(TAG, "moveX less than min " + nextValue.getStringTimeInSecond());
                if (null != mScroller) {
                    mScroller.forceFinished(true);
                }
                nextValue.setTimeInMillis(mValue.getCurrentMinTimeInMillis());
            } else if (nextValue.getTimeInMillis() > mValue.getCurrentMaxTimeInMillis()) { // 超过当天最大值
                HikLog.infoLog(TAG, "moveX greater than max " + nextValue.getStringTimeInSecond());
                if (null != mScroller) {
                    mScroller.forceFinished(true);
                }
                nextValue.setTimeInMillis(mValue.getCurrentMaxTimeInMillis());
            }

            // Listener and redraw are only triggered when the time actually changed.
            if (nextValue.getTimeInMillis() != mValue.getTimeInMillis()) {
                mValue = nextValue;
                HikLog.infoLog(TAG, "moveX onValueChanged " + nextValue.getStringTimeInSecond());
                if (null != mListener) {
                    mListener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
                }
                postInvalidate();
            }
        } else {
            // In download mode the pixels shift footage from one side of the centre to the other,
            // then the clip is rebuilt.
            mSecondsBeforeCurrent += sec;
            mSecondsAfterCurrent -= sec;
            calculateLeftAndRightValue();
        }
    }

    /**
     * Turns the before/after footage counters into clock times: the centre and both edges of the
     * download frame. It clamps them so the frame stays inside the packed footage.
     */
    private void calculateLeftAndRightValue() {
        HikLog.infoLog("test", "calculateLeftAndRightValue " + mValue.getStringTimeInSecond());

        // Both counters at zero means they are not yet set: they are computed by splitting each
        // normal segment at mValue.
        if (mSecondsBeforeCurrent == 0 && mSecondsAfterCurrent == 0) {
            for (int j = 0; j < mNormalList.size(); j++) {
                PlaybackVo vo = mNormalList.get(j);
                if (vo.getEndTime() <= mValue.getTimeInMicros()) {
                    mSecondsBeforeCurrent += (vo.getEndTime() - vo.getStartTime()) / 1000000;
                } else if (vo.getStartTime() >= mValue.getTimeInMicros()) {
                    mSecondsAfterCurrent += (vo.getEndTime() - vo.getStartTime()) / 1000000;
                } else {
                    mSecondsBeforeCurrent += (mValue.getTimeInMicros() - vo.getStartTime()) / 1000000;
                    mSecondsAfterCurrent += (vo.getEndTime() - mValue.getTimeInMicros()) / 1000000;
                }
            }
        }

        // The centre is kept at least half a clip from each end of the footage. If the footage is
        // too short or the left side is too short, the frame is pinned to the start; if the right
        // side is too short, it is pinned to the end. In each case the fling is stopped.
        if (mSecondsBeforeCurrent + mSecondsAfterCurrent <= mDownloadDuration) {
            if (null != mScroller) {
                mScroller.forceFinished(true);
            }
            mSecondsBeforeCurrent = mDownloadDuration / 2;
            mSecondsAfterCurrent = mTotalSeconds - mSecondsBeforeCurrent;
        } else if (mSecondsBeforeCurrent < mDownloadDuration / 2) {
            if (null != mScroller) {
                mScroller.forceFinished(true);
            }
            mSecondsBeforeCurrent = mDownloadDuration / 2;
            mSecondsAfterCurrent = mTotalSeconds - mSecondsBeforeCurrent;
        } else if (mSecondsAfterCurrent < mDownloadDuration / 2) {
            if (null != mScroller) {
                mScroller.forceFinished(true);
            }
            mSecondsAfterCurrent = mDownloadDuration / 2;
            mSecondsBeforeCurrent = mTotalSeconds - mSecondsAfterCurrent;
        }

        // Left and right points are the frame's edges in packed-footage seconds.
        int lastSumSeconds = 0;
        int currentSumSeconds = 0;
        int nextSumSeconds = 0;
        int secondsLeftPoint = mSecondsBeforeCurrent - mDownloadDuration / 2;
        int secondsRightPoint = mSecondsBeforeCurrent + mDownloadDuration / 2;
        // Walks cumulative durations to the segment holding the target second, then counts back
        // from that segment's end. Example: segments of 100 s and 200 s, the second ending
        // 10:10:00, target 150: cumulative 300 ≥ 150, so 10:10:00 - 150 s = 10:07:30.
        for (int i = 0; i < mNormalList.size(); i++) {
            currentSumSeconds += mDurationArray[i];
            if (currentSumSeconds >= mSecondsBeforeCurrent) {
                mValue = new TimeAlgorithm((mNormalList.get(i).getEndTime() / 1000000 -
                    (currentSumSeconds - mSecondsBeforeCurrent)) * 1000L * 1000L);
                break;
            }
        }

        //左侧移动判断
        for (int i = 0; i < mNormalList.size(); i++) {
            // Same lookup for the left edge.
            lastSumSeconds += mDurationArray[i];
            if (lastSumSeconds >= secondsLeftPoint) {
                mLeftValue = new TimeAlgorithm((mNormalList.get(i).getEndTime() / 1000000 -
                    (lastSumSeconds - secondsLeftPoint)) * 1000L * 1000L);
                break;
            }
        }

        //右侧移动判断
        for (int i = 0; i < mNormalList.size(); i++) {
            // Same lookup for the right edge; the three results are whole seconds, rebuilt as
            // microseconds.
            nextSumSeconds += mDurationArray[i];
            if (nextSumSeconds >= secondsRightPoint) {
                mRightValue = new TimeAlgorithm((mNormalList.get(i).getEndTime() / 1000000 -
                    (nextSumSeconds - secondsRightPoint)) * 1000L * 1000L);
                break;
            }
        }
        if (null != mListener) {
            mListener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }
        postInvalidate();
    }

    /**
     * The same day-clamped move as moveX, but it always moves the clock time, even in download
     * mode.
     */
    private void moveX2(float moveX) {
        int sec = (int) (moveX / mSecondWidth);
        TimeAlgorithm nextValue = mValue.addOrSub(sec);
        if (nextValue.getTimeInMillis() < mValue.getCurrentMinTimeInMillis()) { // 超过当天最小值
            if (null != mScroller) {
                mScroller.forceFinished(true);
            }
            nextValue.setTimeInMillis(mValue.getCurrentMinTimeInMillis());
        } else if (nextValue.getTimeInMillis() > mValue.getCurrentMaxTimeInMillis()) { // 超过当天最大值
            if (null != mScroller) {
                mScroller.forceFinished(true);
            }
            nextValue.setTimeInMillis(mValue.getCurrentMaxTimeInMillis());
        }

        if (nextValue.getTimeInMillis() != mValue.getTimeInMillis()) {
            mValue = nextValue;
            if (null != mListener) {
                mListener.onValueChanged(nextValue.getStringTimeInSecond(), mValue.getTimeInMicros());
            }
            postInvalidate();
        }
    }

    /**
     * 根据已播放时间移动时间轴，每秒移动一秒
     */
    public void moveByOneSecond(int playedTime) {
        // Advances one second per played second since the last call, then snaps. When playedTime
        // went down, no steps are taken, but the counter is still stored and the snap still runs.
        if (mPlayedTime != playedTime) {
            for (int i = 0; i < playedTime - mPlayedTime; i++) {
                // A step of exactly mSecondWidth pixels converts to exactly one second in moveX2.
                moveX2(mSecondWidth);
            }

            mPlayedTime = playedTime;
            HikLog.infoLog(TAG, "moveByOneSecond moveToNearbyVideo");
            moveToNearbyVideo();
            HikLog.infoLog(TAG, "mPlayedTime = " + mPlayedTime);
        }
    }

    public void resetPlayedTime() {
        mPlayedTime = 0;
    }

    public void setPlayedTime(int playedTime) {
        mPlayedTime = playedTime;
    }

    /**
     * 外部设置 {@param delta} 的变化增加或减少，影响 SecondWidth
     */
    public void zoom(float delta) {
        // Each whole unit of delta zooms by 1.059 (in when positive, out when negative), and the
        // fraction is dropped. Example: delta 3 multiplies the width by about 1.188.
        float currentWidth = mSecondWidth;
        if (delta > 0) {
            for (int i = 0; i < (int) Math.abs(delta); i++) {
                currentWidth = currentWidth * 1.059f;
            }
        } else {
            for (int i = 0; i < (int) Math.abs(delta); i++) {
                currentWidth = currentWidth / 1.059f;
            }
        }

        // Clamped like the pinch zoom.
        if (currentWidth > mMaxSecondWidth) {
            currentWidth = mMaxSecondWidth;
        } else if (currentWidth < mMinSecondWidth) {
            currentWidth = mMinSecondWidth;
        }

        if (currentWidth != mSecondWidth) {
            mSecondWidth = currentWidth;
            invalidate();
        }
    }

    /**
     * 外部获取相对当前 缩放的值，值为0-100
     *
     * @return 相对当前 缩放的值，值为0-100
     */
    public int getZoomValue() {
        // Counts the 1.059 steps down to the minimum. Because max over min is always 288 and 1.059
        // to the power 99 is about 288, values between the ends fall in about 1 to 99, and the two
        // ends return 0 and 100 exactly.
        float currentWidth = mSecondWidth;
        if (currentWidth == mMaxSecondWidth) {
            return 100;
        } else if (currentWidth == mMinSecondWidth) {
            return 0;
        } else {
            int offset = 0;
            // Each division matches one zoom(-1) step.
            while (currentWidth > mMinSecondWidth) {
                currentWidth = currentWidth / 1.059f;
                offset++;
            }
            return offset;
        }
    }

    /*
     * 平滑滚动的实现，由 View 在绘制时调用
     */
    @Override public void computeScroll() {
        // Called while drawing. While the scroller runs, each frame turns the X change since the
        // last frame into a time move, and it schedules the snap once movement ends.
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            isNotEqual = false;
            HikLog.infoLog(TAG, "computeScrollOffset true");
            isVideoStart = false;
            // The fling reached its final X: allow the snap and schedule it.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                mLastX = 0;
                isVideoStart = true;
                mHandler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS);
                HikLog.infoLog(TAG, "computeScrollOffset equal DELAY_MOVE_TO_NEARBY_VIDEO");
            } else {
                int xPosition = mScroller.getCurrX();
                HikLog.infoLog(TAG, "computeScrollOffset not equal (mLastX - xPosition) / mSecondWidth = " + ((float) (mLastX - xPosition) / mSecondWidth));
                // Less than one second of movement this frame counts as stopped: the snap is
                // scheduled, and the small delta is dropped because mLastX is still advanced
                // below.
                if ((int) ((mLastX - xPosition) / mSecondWidth) == 0) {
                    isVideoStart = true;
                    mHandler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, DELAY_MOVE_TO_NEARBY_VIDEO_MILLIS);
                    HikLog.infoLog(TAG, "computeScrollOffset not equal DELAY_MOVE_TO_NEARBY_VIDEO");
                } else {
                    // The direction matches dragging: a rightward fling raises X, so the negative
                    // delta moves to earlier times.
                    moveX(mLastX - xPosition);
                    HikLog.infoLog(TAG, "computeScrollOffset not equal moveX mLastX = " + mLastX);
                    HikLog.infoLog(TAG, "computeScrollOffset not equal moveX xPosition = " + xPosition);
                    isNotEqual = true;
                }
                mLastX = xPosition;
            }
        } else {
            HikLog.infoLog(TAG, "computeScrollOffset false");
            // Fires onNoSliderStopped once, in download mode, after a fling whose last frame moved
            // the time.
            if (isNotEqual) {
                isNotEqual = false;
                if (isDownloadMode && null != mListener) {
                    mListener.onNoSliderStopped();
                }
            }
        }
    }

    /**
     * 播放器事件监听
     */
    public interface PlaybackViewListener {
        /**
         * 当值改变时
         *
         * @param value  时间
         * @param micros 微秒
         */
        void onValueChanged(String value, long micros);

        /**
         * 无录像时
         */
        void onNoneVideo(String value, long micros);

        /**
         * 当视频开始播放
         *
         * @param value  时间
         * @param micros 微秒
         */
        void onVideoStart(String value, long micros);

        /**
         * 开始拖动时
         */
        void onStartMoving();

        /**
         * 采集模式：左侧滑块停止时
         */
        void onLeftSliderStopped();

        /**
         * 采集模式：左侧滑块值改变时
         */
        void onLeftSliderChanged(String value);

        /**
         * 采集模式：右侧滑块停止时
         */
        void onRightSliderStopped();

        /**
         * 采集模式：右侧滑块值改变时
         */
        void onRightSliderChanged(String value);

        /**
         * 采集模式：时间轴停止移动时
         */
        void onNoSliderStopped();
    }

    /**
     * One recording segment, with times in microseconds; the TimeAlgorithm forms are built once so
     * drawing does not create them each frame.
     */
    public static class PlaybackVo {

        /**
         * Start and end in microseconds since the epoch; getType is 0 normal, 1 event or 7
         * time-lapse.
         */
        private long mStartTime;

        private long mEndTime;

        // 0正常录像段，1事件录像，7延时录像
        private int mType;

        private TimeAlgorithm mStartTA;
        private TimeAlgorithm mEndTA;

        public PlaybackVo(long startTime, long endTime, int type) {
            this.mStartTime = startTime;
            this.mEndTime = endTime;
            this.mType = type;
            mStartTA = new TimeAlgorithm(startTime);
            mEndTA = new TimeAlgorithm(endTime);
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public int getType() {
            return mType;
        }

        public TimeAlgorithm getStartTA() {
            return mStartTA;
        }

        public TimeAlgorithm getEndTA() {
            return mEndTA;
        }
    }

    /**
     * Wraps a time in microseconds; every calendar operation converts it to milliseconds and uses
     * the default time zone.
     */
    public static class TimeAlgorithm {

        /**
         * Levels returned by getScaleMode; -1 means the time is not a whole minute.
         */
        private static final int MODE_ONE_MINUTE = 0;
        private static final int MODE_TWO_MINUTE = 1;
        private static final int MODE_TEN_MINUTE = 2;
        private static final int MODE_HOUR = 3;

        /**
         * Microseconds since the epoch.
         */
        private long mTime;

        public TimeAlgorithm(long value) {
            this.mTime = value;
        }

        /**
         * Takes milliseconds and stores microseconds.
         */
        public void setTimeInMillis(long timeInMillis) {
            this.mTime = timeInMillis * 1000;
        }

        /**
         * Formats to whole seconds; the sub-millisecond part is ignored.
         */
        public String getStringTimeInSecond() {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return df.format(new Date(mTime / 1000));
        }

        public String getStringTimeInMinute() {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return df.format(new Date(mTime / 1000));
        }

        /**
         * Setting HOUR_OF_DAY to 24 rolls over to the next midnight; subtracting 1000 ms gives
         * 23:59:59.000 of the same day.
         */
        public long getCurrentMaxTimeInMillis() {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis() - 1000;
        }

        /**
         * Midnight at the start of the stored day, in milliseconds.
         */
        public long getCurrentMinTimeInMillis() {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }

        /**
         * @return 当前时间是否是两个小时整数倍
         */
        public boolean isTwoHourMultiple() {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.HOUR is the 0–11 clock, but because 12 is a multiple of 2 and of 4,
            // afternoon hours give the same result as the 24-hour clock.
            int timeInSeconds =
                calendar.get(Calendar.HOUR) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
            return (timeInSeconds % TWO_HOUR_SCALE_INTERVAL) == 0;
        }

        /**
         * @return 当前时间是否是四个小时整数倍
         */
        public boolean isFourHourMultiple() {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int timeInSeconds =
                calendar.get(Calendar.HOUR) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
            return (timeInSeconds % FOUR_HOUR_SCALE_INTERVAL) == 0;
        }

        /**
         * @return 获取当前时间所在刻度等级
         */
        public int getScaleMode() {
            // Classifies the time by the coarsest grid it lies on: hour, ten minutes, two minutes
            // or one minute, else -1.
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            int step = 0;
            // hour * 3600 is always a multiple of 3600, so this is true exactly when minutes and
            // seconds are zero.
            if (((hour * 3600) + (minutes * 60) + seconds) % ONE_HOUR_SCALE_INTERVAL == 0) {
                step = MODE_HOUR;
            } else if (((minutes * 60) + seconds) % TEN_MINUTE_SCALE_INTERVAL == 0) {
                step = MODE_TEN_MINUTE;
            } else if (((minutes * 60) + seconds) % 120 == 0) {
                step = MODE_TWO_MINUTE;
            } else if (((minutes * 60) + seconds) % ONE_MINUTE_SCALE_INTERVAL == 0) {
                step = MODE_ONE_MINUTE;
            } else {
                step = -1;
            }
            return step;
        }

        /**
         * Adds a signed number of seconds through Calendar; the sub-millisecond microseconds are
         * dropped in the result.
         */
        public TimeAlgorithm addOrSub(int value) {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, value);
            return new TimeAlgorithm(calendar.getTimeInMillis() * 1000);
        }

        public long getTimeInMicros() {
            return mTime;
        }

        /**
         * Truncating division, so 1.9 s gives 1.
         */
        public long getTimeInSecond() {
            return mTime / 1000 / 1000;
        }

        public long getTimeInMillis() {
            return mTime / 1000;
        }

        /**
         * Uses only minutes and seconds, so hours are ignored; for a mod of 3600 or more, the
         * result equals the offset within the hour.
         */
        public int mod(int mod) {
            Date date = new Date(mTime / 1000);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            return (minutes * 60 + seconds) % mod;
        }
    }
}
