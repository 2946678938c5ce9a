/*
 * Computes per-item spacing for a RecyclerView, with the rule chosen by layout manager type. Grids
 * get both spaces on every side. Linear lists get a leading gap per item plus an optional trailing
 * gap after the last item. Staggered grids skip the gap on the first row and the first column. A
 * Builder supplies the two sizes and, for linear lists, the positions that get no leading gap (0
 * by default). For staggered grids, full-span items are remembered in two lazily created
 * structures, and later positions are shifted so the row and column tests still line up.
 */
package com.hikvision.at.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseIntArray;
import android.view.View;

import com.hikvision.util.Collections;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * 通用的列表项装饰类, 使用{@linkplain #builder() Builder}创建.
 * <p/>
 * <br> 支持LinearLayoutManager, GridLayoutManager, StaggeredGridLayoutManager.
 *
 * @see Rect
 * @see RecyclerView.ItemDecoration#getItemOffsets(Rect, View, RecyclerView, RecyclerView.State)
 */
public class SimpleDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap for the top or bottom edge; a vertical linear list puts it above each item, or below
     * when the layout is reversed.
     */
    private final int mVerticalSpace;

    /**
     * Flag for whether decorator will be attached after the last item
     */
    private boolean mDecorAfterLast;

    /**
     * 不需要添加vertical space的位置, 默认"0"
     */
    private final Collection<Integer> mIgnoredPositions;

    private final int mHorizontalSpace;

    /**
     * Sorted positions of full-span items seen in a staggered grid; mAdjustValue maps each of them
     * to the position shift used by the items after it.
     */
    private TreeSet<Integer> mAdjustKey = null;
    private SparseIntArray mAdjustValue = null;

    private SimpleDecoration(Builder builder) {
        super();

        mVerticalSpace = builder.mVerticalSpace;
        mHorizontalSpace = builder.mHorizontalSpace;
        mIgnoredPositions = builder.mIgnoredPositions;
    }

    /**
     * Fills outRect as left, top, right, bottom from a four-element array chosen by the manager
     * type; a missing or unrecognised manager gets zero on all sides.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutMgr = parent.getLayoutManager();

        int[] offsets = null;
        // This test must come before the linear one, or grids would fall into the linear branch.
        if (layoutMgr instanceof GridLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager
            GridLayoutManager l = (GridLayoutManager) layoutMgr;

            offsets = new int[4];
            // Both neighbours of a gap contribute their own side, so the space between two grid
            // items is twice each size, while outer edges get it once.
            offsets[0] = offsets[2] = mHorizontalSpace;
            offsets[1] = offsets[3] = mVerticalSpace;
        } else if (layoutMgr instanceof LinearLayoutManager) {
            LinearLayoutManager l = (LinearLayoutManager) layoutMgr;
            int itemPosition = parent.getChildAdapterPosition(view);

            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemCount = adapter == null ? 0 : adapter.getItemCount();

            // Compared against the adapter's item count, so only the true final item can get the
            // trailing gap.
            boolean isLastItem = itemPosition == itemCount - 1;

            offsets = getOffset(l, itemPosition, isLastItem);
        } else if (layoutMgr instanceof StaggeredGridLayoutManager) {
            if (null == mAdjustKey) {
                mAdjustKey = new TreeSet<>();
            }
            if (null == mAdjustValue) {
                mAdjustValue = new SparseIntArray();
            }

            StaggeredGridLayoutManager l = (StaggeredGridLayoutManager) layoutMgr;
            int itemPosition = parent.getChildLayoutPosition(view);

            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            // The contains check stores each full-span item only once, so a re-measured item
            // cannot save a second shift computed from its own entry.
            if (lp.isFullSpan() && !mAdjustKey.contains(itemPosition)) {
                saveAdjust(mAdjustKey, mAdjustValue, itemPosition, l.getSpanCount());
            }

            int spanOffset = getAdjust(mAdjustKey, mAdjustValue, itemPosition);

            int spanCount = l.getSpanCount();
            // Example with 2 spans, where a full-span item at 5 was saved with shift 1: item 6
            // becomes 7, so 7 < 2 is false (not first row) and 7 % 2 is 1 (not first column).
            int offsetItemPosition = itemPosition + spanOffset;
            offsets = getOffset(l, isFirstRow(l, offsetItemPosition, spanCount),
                    isFirstColumn(l, offsetItemPosition, spanCount));
        } else {
            offsets = new int[]{0, 0, 0, 0};
        }
        outRect.set(offsets[0], offsets[1], offsets[2], offsets[3]);
    }

    /**
     * @return Flag for whether decorator will be attached after the last item.
     */
    public boolean isDecorAfterLast() {
        return mDecorAfterLast;
    }

    /**
     * @param decorAfterLast Flag for whether decorator will be attached after the last item.
     */
    public void setDecorAfterLast(boolean decorAfterLast) {
        mDecorAfterLast = decorAfterLast;
    }

    /**
     * 添加不需要添加竖向间隔的位置
     *
     * @param position view adapter position
     * @see #removeIgnorePosition(int)
     */
    public void addIgnorePosition(int position) {
        // The list is the same object the Builder held, not a copy.
        mIgnoredPositions.add(position);
    }

    /**
     * 移除不需要添加竖向间隔的位置
     *
     * @param position view adapter position
     * @see #addIgnorePosition(int)
     */
    public void removeIgnorePosition(int position) {
        // Collection has only remove(Object), so the int is boxed and the matching value is
        // removed, not the element at that index.
        mIgnoredPositions.remove(position);
    }

    /**
     * Both tests return false for horizontal staggered grids, so in that orientation every item
     * gets both the left and the top gap.
     */
    private boolean isFirstRow(StaggeredGridLayoutManager l, int pos, int spanCount) {
        return l.getOrientation() == StaggeredGridLayoutManager.VERTICAL && pos < spanCount;
    }

    private boolean isFirstColumn(StaggeredGridLayoutManager l, int pos, int spanCount) {
        return l.getOrientation() == StaggeredGridLayoutManager.VERTICAL && pos % spanCount == 0;
    }

    /**
     * The shift is spanCount plus the highest recorded full-span position (0 if none) minus 1.
     * With 2 spans, a first full-span item at 5 gives 2+0-1=1, and a later one at 8 gives 2+5-1=6.
     */
    private int saveAdjust(TreeSet<Integer> key, SparseIntArray value, int itemPosition,
                           int spanCount) {
        int index = value.get(itemPosition); // never used
        int spanOffset = 0;
        spanOffset = spanCount;
        spanOffset += key.size() > 0 ? key.last() : 0;
        spanOffset += -1;

        key.add(itemPosition);
        value.put(itemPosition, spanOffset);
        return spanOffset;
    }

    /**
     * Walks the keys in ascending order and keeps the value of the last key strictly below
     * itemPosition, so an item takes the shift of the nearest earlier full-span item and never its
     * own.
     */
    private int getAdjust(TreeSet<Integer> key, SparseIntArray value, int itemPosition) {
        int spanOffset = 0;
        for (int k : key) {
            if (k >= itemPosition) {
                break;
            }
            spanOffset = value.get(k);
        }
        return spanOffset;
    }

    // positions in mIgnoredPositions (0 by default) get no leading decoration.
    private int[] getOffset(LinearLayoutManager l, int itemPosition, boolean isLast) {
        int[] offsets = new int[]{0, 0, 0, 0};

        // The leading gap goes on left or top, swapped to right or bottom when reversed. With
        // space 8 in a vertical list, position 0 gets no top by default and position 3 gets top 8.
        if (!mIgnoredPositions.contains(itemPosition)) {
            switch (l.getOrientation()) {

                // 水平列表init时为正序, revert后为逆序.
                case LinearLayoutManager.HORIZONTAL: {
                    if (l.getReverseLayout()) {
                        offsets[2] = mHorizontalSpace; /* right */
                    } else {
                        offsets[0] = mHorizontalSpace; /* left */
                    }
                    break;
                }

                // 竖向列表设top, 逆序时设bottom
                case LinearLayoutManager.VERTICAL: {
                    if (l.getReverseLayout()) {
                        offsets[3] = mVerticalSpace; /* BOTTOM */
                    } else {
                        offsets[1] = mVerticalSpace; /* TOP */
                    }
                    break;
                }
            }
        }

        // The trailing gap goes on the opposite edge, only for the last item after
        // setDecorAfterLast(true), and adds to the leading gap set above.
        if (isLast && mDecorAfterLast) {
            switch (l.getOrientation()) {

                // 水平列表init时为正序, revert后为逆序.
                case LinearLayoutManager.HORIZONTAL: {
                    if (l.getReverseLayout()) {
                        offsets[0] = mHorizontalSpace; /* left */
                    } else {
                        offsets[2] = mHorizontalSpace; /* right */
                    }
                    break;
                }

                // 竖向列表最后一个设bottom, 逆序时设top
                case LinearLayoutManager.VERTICAL: {
                    if (l.getReverseLayout()) {
                        offsets[1] = mVerticalSpace; /* TOP */
                    } else {
                        offsets[3] = mVerticalSpace; /* BOTTOM */
                    }
                    break;
                }
            }
        }

        return offsets;
    }

    // Grid layout manager is not supported yet.
    @SuppressWarnings("unused")
    private int[] getOffset(GridLayoutManager l, boolean isFirstRow) {
        return new int[]{0, 0, 0, 0};
    }

    /**
     * Gaps face only the previous row and column, so in vertical grids items on the first row or
     * column sit flush with the edge.
     */
    private int[] getOffset(StaggeredGridLayoutManager l, boolean isFirstRow, boolean isFirstColumn) {
        int[] offsets = new int[]{0, 0, 0, 0};
        switch (l.getOrientation()) {
            case StaggeredGridLayoutManager.HORIZONTAL:
                if (!isFirstRow) {
                    offsets[0] = mHorizontalSpace; /* left */
                }
                if (!isFirstColumn) {
                    offsets[1] = mVerticalSpace; /* TOP */
                }
                break;
            case StaggeredGridLayoutManager.VERTICAL:
                if (!isFirstRow) {
                    offsets[1] = mVerticalSpace; /* TOP */
                }
                if (!isFirstColumn) {
                    offsets[0] = mHorizontalSpace; /* left */
                }
                break;
        }
        return offsets;
    }

    /**
     * 得到Builder来build {@link SimpleDecoration}实例, {@link Builder}的各种配置方法都是幂等的.
     *
     * @return a Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites its field and returns this; build hands the builder to the private
     * constructor, which reads the values at that moment.
     */
    public static final class Builder implements com.hikvision.lang.Builder<SimpleDecoration> {

        private int mVerticalSpace;

        /**
         * 不需要添加vertical space的位置, 默认"0", vertical和horizontal都有效
         */
        private List<Integer> mIgnoredPositions = Collections.singletonList(0);

        private int mHorizontalSpace;

        Builder() {

            super();
        }

        @Override
        public SimpleDecoration build() {
            return new SimpleDecoration(this);
        }

        public Builder verticalSpace(int verticalSpace) {
            mVerticalSpace = verticalSpace;
            return this;
        }

        public Builder horizontalSpace(int horizontalSpace) {
            mHorizontalSpace = horizontalSpace;
            return this;
        }
    }
}
