// Stand-in for StickyGridHeaders' StickyGridHeadersGridView: a GridView that shows a header cell before each section of a
// StickyGridHeadersSimpleAdapter (rows padded with empty cells) and reports item clicks at the adapter's own positions.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private SectionedAdapter mSectioned;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0 || getChildAt(0) == null) {
            return canPullDown;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0 && canPullDown;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return false;
        }
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getMeasuredHeight() && canPullUp;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only the simple adapter is wrapped; the library also accepts a
        // StickyGridHeadersBaseAdapter, which passes through here as a plain adapter with no
        // headers.
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            mSectioned = new SectionedAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(mSectioned);
        } else {
            mSectioned = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int inner = mSectioned == null ? position : mSectioned.innerPosition(position);
                if (inner >= 0) {
                    listener.onItemClick(parent, view, inner, id);
                }
            }
        });
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** Wraps the simple adapter: one header cell per section, empty cells to finish its rows. */
    private class SectionedAdapter extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;
        private final StickyGridHeadersSimpleAdapter mInner;
        /** Per cell: the inner position, or HEADER / FILLER (headers keep their section's first position in mHeaderOf). */
        private final List<Integer> mCells = new ArrayList<>();
        private final List<Integer> mHeaderOf = new ArrayList<>();

        SectionedAdapter(StickyGridHeadersSimpleAdapter inner) {
            mInner = inner;
            mInner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        private void add(int cell, int header) {
            mCells.add(cell);
            mHeaderOf.add(header);
        }

        private void fillRow() {
            while (mCells.size() % columns() != 0) {
                add(FILLER, -1);
            }
        }

        /**
         * Headers here are ordinary cells that scroll away with the grid, one cell wide with empty
         * fillers after them; in the library the current section's header stays pinned at the top
         * and is drawn across the full row width.
         */
        void build() {
            mCells.clear();
            mHeaderOf.clear();
            for (int i = 0; i < mInner.getCount(); i++) {
                if (i == 0 || mInner.getHeaderId(i) != mInner.getHeaderId(i - 1)) {
                    fillRow();
                    add(HEADER, i);
                    fillRow();
                }
                add(i, -1);
            }
            fillRow();
        }

        int innerPosition(int position) {
            return position < mCells.size() ? mCells.get(position) : -1;
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            int inner = innerPosition(position);
            return inner >= 0 ? mInner.getItem(inner) : null;
        }

        @Override
        public long getItemId(int position) {
            int inner = innerPosition(position);
            return inner >= 0 ? mInner.getItemId(inner) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int inner = innerPosition(position);
            if (inner == HEADER) {
                return mInner.getViewTypeCount();
            } else if (inner == FILLER) {
                return mInner.getViewTypeCount() + 1;
            }
            return mInner.getItemViewType(inner);
        }

        @Override
        public boolean isEnabled(int position) {
            return innerPosition(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int inner = innerPosition(position);
            if (inner == HEADER) {
                return mInner.getHeaderView(mHeaderOf.get(position), convertView, parent);
            } else if (inner == FILLER) {
                return convertView != null ? convertView : new View(parent.getContext());
            }
            return mInner.getView(inner, convertView, parent);
        }
    }
}
