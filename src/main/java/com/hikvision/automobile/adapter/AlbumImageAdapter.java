/*
 * Backs a grid of album images with sticky date headers. Each MediaFileModel becomes a thumbnail
 * cell, and its section number groups cells under one header. In edit mode the cells and headers
 * show checkboxes. Selection lives in each model's flag and is mirrored in a running total and in
 * per-section selected counts, which are compared with per-section totals that setEditMode builds.
 * Header taps, setSelectAll and setItemSelected all update these counters. After each change the
 * total is pushed to whichever host can show it: one of three activity types, or an
 * AlbumImageLocalFragment nested anywhere in the host's fragments.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumImageRemoteActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.support.AlbumImageLocalFragment;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.List;

/**
 * Items use time as a marker: -1 marks a "no more data" entry, which is drawn as a centred header
 * and left out of select-all. 0 is shown as an unknown date, and any other value is formatted as a
 * date.
 */
public class AlbumImageAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public static final String TAG = "AlbumImageAdapter";
    private List<MediaFileModel> mList;
    /**
     * Maps each section to how many list items it holds. Only setEditMode fills it, so it goes
     * stale if the list changes afterwards.
     */
    private SparseIntArray mSecAllCount = new SparseIntArray();
    /**
     * Maps each section to how many of its items are selected. A header checkbox is checked when
     * this equals the section's total in mSecAllCount.
     */
    private SparseIntArray mSecSelCount = new SparseIntArray();
    private boolean isEditMode;
    private Context mContext;
    private BaseActivity mActivity;
    /**
     * Running count of selected items across the whole list; this is the value reported to the
     * host after every selection change.
     */
    private int mSelectedCount = 0;

    /**
     * Depth-first search of a fragment manager. Each fragment is tested against clazz before its
     * child manager is searched, so the first match in that order wins, or null if there is none.
     * The null check is there because entries in the fragment list may be null.
     */
    private static <T extends Fragment> T deepFindFragment(FragmentManager fm, Class<T> clazz) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (clazz.isInstance(fragment)) {
                return (T) fragment;
            }
            if (fragment != null) {
                T ret = deepFindFragment(fragment.getChildFragmentManager(), clazz);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * The context is cast to BaseActivity, so passing any other Context throws ClassCastException
     * here.
     */
    public AlbumImageAdapter(Context context, List<MediaFileModel> list) {
        mContext = context;
        mList = list;
        mActivity = (BaseActivity) context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cell width is the screen width minus 34dp of padding, split over four columns with
        // integer division. For example, a 1080px screen with 102px of padding gives (1080-102)/4
        // = 244px.
        int padding = TranslateUtil.dip2px(mContext, 34.0F);
        int widthItem = (ScreenUtil.getScreenWidth(mContext) - padding) / 4;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_album_image, parent, false);
            holder.ivThumb = convertView.findViewById(R.id.iv_thumb);
            // The thumbnail is made square (height equals the column width). This is only set when
            // a view is inflated; recycled views keep the height they already have.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, widthItem);
            holder.ivThumb.setLayoutParams(params);
            holder.ivDownloaded = convertView.findViewById(R.id.iv_downloaded);
            holder.cbSelected = convertView.findViewById(R.id.cb_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against being asked for a position past the end of the list.
        if (position >= mList.size()) {
            return convertView;
        }
        MediaFileModel model = mList.get(position);
        // Entries with an empty path still take up a grid position but are hidden. The else branch
        // restores visibility because a recycled view may have been hidden.
        if (TextUtils.isEmpty(model.getPath())) {
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        String fileName = model.getFileName();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop().placeholder(R.drawable.placeholder_image).fallback(R.drawable.placeholder_image);
        // Thumbnail source, in order: the stored thumbnail file if it exists locally. Otherwise,
        // under playback protocol 1, a file with the same name in the cache directory; under any
        // other protocol, the stored path handed to Glide as a string.
        if (FileUtil.fileExists(model.getThumbPath())) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(new File(model.getThumbPath()))
                    .apply(requestOptions)
                    .into(holder.ivThumb);
        } else {
            if (1 == GlobalConfiguration.sPlaybackProtocol) {
                String thumbPath = Config.CACHE_PATH + File.separator
                        + FileUtil.getFileNameWithType(model.getThumbPath());
                Glide.with(mContext).asBitmap()
                        .load(new File(thumbPath))
                        .apply(requestOptions)
                        .into(holder.ivThumb);
            } else {
                Glide.with(mContext).asBitmap()
                        .load(model.getThumbPath())
                        .apply(requestOptions)
                        .into(holder.ivThumb);
            }
        }
        // The "downloaded" badge never shows in the local-album activity, or when a local fragment
        // exists anywhere in the fragment tree. Otherwise it shows only if a file with this name
        // exists under the external path.
        if (mActivity instanceof AlbumImageLocalActivity) {
            holder.ivDownloaded.setVisibility(View.GONE);
        } else {
            // This walks the entire fragment tree on every cell bind.
            AlbumImageLocalFragment localFragment =
                    deepFindFragment(mActivity.getSupportFragmentManager(), AlbumImageLocalFragment.class);
            if (null != localFragment) {
                holder.ivDownloaded.setVisibility(View.GONE);
            } else {
                String localPath = Config.EXTERNAL_PATH + File.separator + fileName;
                if (FileUtil.fileExists(localPath)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }
            }
        }
        // Both branches set the checkbox state explicitly, because a recycled view carries over
        // whatever the previous item left on it.
        if (isEditMode) {
            holder.cbSelected.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelected.setVisibility(View.GONE);
        }
        if (model.isSelected()) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_album_header, parent, false);
            holder.rlDate = convertView.findViewById(R.id.rl_date);
            holder.cbDate = convertView.findViewById(R.id.cb_date);
            holder.tvDate = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // With an empty list there is nothing to read at position, so the view is returned
        // unbound.
        if (mList.size() <= 0) {
            return convertView;
        }
        // Each branch builds fresh layout params because a recycled header may switch between the
        // centred end text and a date placed right of the checkbox. INVISIBLE hides the end text
        // in edit mode but keeps its space.
        if (mList.get(position).getTime() == -1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.tvDate.setLayoutParams(layoutParams);
            holder.tvDate.setText(mContext.getString(R.string.load_no_more_data));
            if (isEditMode) {
                holder.tvDate.setVisibility(View.INVISIBLE);
            } else {
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        } else if (mList.get(position).getTime() == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.cbDate.getId());
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setLayoutParams(layoutParams);
            holder.tvDate.setText(mContext.getString(R.string.unknown));
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.cbDate.getId());
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setLayoutParams(layoutParams);
            holder.tvDate.setText(FileUtil.parseTimeToYMD(mList.get(position).getTime(),
                    mContext.getString(R.string.date_format_en)));
        }

        // Sections not yet recorded are given a selected count of 0, so later reads and increments
        // have a stored entry.
        final int sec = mList.get(position).getSection();
        if (mSecSelCount.get(sec, -1) == -1) {
            mSecSelCount.put(sec, 0);
        }
        // The end-of-list header is recognised by comparing its shown text with the
        // load_no_more_data string, ignoring case. It gets no checkbox even in edit mode.
        if (isEditMode && !mContext.getString(R.string.load_no_more_data).equalsIgnoreCase(holder.tvDate.getText().toString())) {
            if (mSecAllCount.get(sec) == mSecSelCount.get(sec)) {
                holder.cbDate.setVisibility(View.VISIBLE);
                holder.cbDate.setChecked(true);
            } else {
                holder.cbDate.setVisibility(View.VISIBLE);
                holder.cbDate.setChecked(false);
            }
        } else {
            holder.cbDate.setVisibility(View.GONE);
        }
        // A final copy so the anonymous listener can reach this header's views. The listener is
        // replaced on every bind and captures this header's sec.
        final HeaderViewHolder mHeaderHolder = holder;
        holder.rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing outside edit mode or when the checkbox is hidden, as it is for
                // the end-of-list header.
                if (!isEditMode || mHeaderHolder.cbDate.getVisibility() != View.VISIBLE) {
                    return;
                }
                // A fully selected section is cleared, and any other section is filled. Only items
                // whose flag actually changes adjust mSelectedCount. For example, with 5 items of
                // which 3 are selected, a click adds 2 to the total and sets the section count to
                // 5.
                if (mSecAllCount.get(sec) == mSecSelCount.get(sec)) {
                    for (MediaFileModel model : mList) {
                        if (model.getSection() == sec) {
                            if (model.isSelected()) {
                                mSelectedCount--;
                            }
                            model.setSelected(false);
                        }
                    }
                    mSecSelCount.put(sec, 0);
                    mHeaderHolder.cbDate.setChecked(false);
                } else {
                    for (MediaFileModel model : mList) {
                        if (model.getSection() == sec) {
                            if (!model.isSelected()) {
                                mSelectedCount++;
                            }
                            model.setSelected(true);
                        }
                    }
                    mSecSelCount.put(sec, mSecAllCount.get(sec));
                    mHeaderHolder.cbDate.setChecked(true);
                }
                // Redraws the grid so the item checkboxes match the new flags before the host is
                // told the total.
                notifyDataSetChanged();

                // The host is checked by concrete type in a fixed order. The fragment search is
                // used only when none of the three activity types match.
                if (null != mActivity) {
                    if (mActivity instanceof AlbumImageActivity) {
                        ((AlbumImageActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
                    } else if (mActivity instanceof AlbumImageRemoteActivity) {
                        ((AlbumImageRemoteActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
                    } else if (mActivity instanceof AlbumImageLocalActivity) {
                        ((AlbumImageLocalActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
                    } else {
                        AlbumImageLocalFragment localFragment =
                                deepFindFragment(mActivity.getSupportFragmentManager(), AlbumImageLocalFragment.class);
                        if (null != localFragment) {
                            localFragment.setBottomFragmentStatus(mSelectedCount);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same section share one header, so the list is expected to be
        // ordered by section.
        return mList.get(position).getSection();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    /**
     * Per-section totals are rebuilt from the current list, and the selected counts and
     * mSelectedCount are rebuilt from the model flags. Call this again after the list changes,
     * or the header checkboxes compare against stale totals.
     */
    public void setEditMode(boolean isEditMode) {
        // Rebuilds every counter from the current model flags. For example, sections [1,1,2] with
        // only the second item selected give totals {1:2, 2:1}, selected {1:1} and mSelectedCount
        // 1.
        this.isEditMode = isEditMode;
        mSecAllCount.clear();
        mSecSelCount.clear();
        mSelectedCount = 0;
        int count;
        for (int i = 0; i < mList.size(); i++) {
            count = mSecAllCount.get(mList.get(i).getSection(), 0) + 1;
            mSecAllCount.put(mList.get(i).getSection(), count);
            if (mList.get(i).isSelected()) {
                mSecSelCount.put(mList.get(i).getSection(),
                        mSecSelCount.get(mList.get(i).getSection(), 0) + 1);
                mSelectedCount++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Requires a non-empty list, because the last item is read first. If the last item is the end
     * marker (time -1), it is left out of the total.
     */
    public void setSelectAll(boolean isSelected) {
        if (isSelected) {
            if (mList.get(mList.size() - 1).getTime() == -1) {
                mSelectedCount = mList.size() - 1;
            } else {
                mSelectedCount = mList.size();
            }
            // Selected counts are copied from mSecAllCount, so they are only as current as the
            // last setEditMode call.
            for (int i = 0; i < mSecAllCount.size(); i++) {
                int sec = mSecAllCount.keyAt(i);
                mSecSelCount.put(sec, mSecAllCount.get(sec));
            }
        } else {
            mSelectedCount = 0;
            for (int i = 0; i < mSecAllCount.size(); i++) {
                int sec = mSecAllCount.keyAt(i);
                mSecSelCount.put(sec, 0);
            }
        }

        if (mActivity instanceof AlbumImageActivity) {
            ((AlbumImageActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumImageRemoteActivity) {
            ((AlbumImageRemoteActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumImageLocalActivity) {
            ((AlbumImageLocalActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else {
            // Otherwise look for a nested AlbumImageLocalFragment in the activity
            AlbumImageLocalFragment localFragment =
                    deepFindFragment(mActivity.getSupportFragmentManager(), AlbumImageLocalFragment.class);
            if (null != localFragment) {
                localFragment.setBottomFragmentStatus(mSelectedCount);
            }
        }

        // The flags are set after the host has been notified. The end marker's flag is never
        // changed.
        for (MediaFileModel model : mList) {
            if (model.getTime() != -1) {
                model.setSelected(isSelected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles one item and moves both its section count and the total by one. SparseIntArray.get
     * returns 0 for a section with no entry, so the first change in a section starts from 0.
     */
    public void setItemSelected(int position) {
        MediaFileModel model = mList.get(position);
        if (model.isSelected()) {
            model.setSelected(false);
            mSelectedCount--;
            mSecSelCount.put(model.getSection(), mSecSelCount.get(model.getSection()) - 1);
        } else {
            model.setSelected(true);
            mSelectedCount++;
            mSecSelCount.put(model.getSection(), mSecSelCount.get(model.getSection()) + 1);
        }
        notifyDataSetChanged();

        // The host is told the new total after the grid is refreshed, using the same lookup order
        // as the header click and select-all.
        if (mActivity instanceof AlbumImageActivity) {
            ((AlbumImageActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumImageRemoteActivity) {
            ((AlbumImageRemoteActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumImageLocalActivity) {
            ((AlbumImageLocalActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else {
            AlbumImageLocalFragment localFragment =
                    deepFindFragment(mActivity.getSupportFragmentManager(), AlbumImageLocalFragment.class);
            if (null != localFragment) {
                localFragment.setBottomFragmentStatus(mSelectedCount);
            }
        }
    }

    /**
     * Caches the cell's child views on the view's tag so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ImageView ivThumb;
        ImageView ivDownloaded;
        CheckBox cbSelected;
    }

    /**
     * Caches the header's date row, checkbox and label for reuse by recycled header views.
     */
    private static class HeaderViewHolder {
        RelativeLayout rlDate;
        CheckBox cbDate;
        TextView tvDate;
    }
}
