/*
 * Backs a sticky-header grid of video clips, where each header is a date section and each cell
 * shows a thumbnail, a time label, a downloaded badge and, in edit mode, a selection checkbox.
 * getView picks the thumbnail source from the hosting screen: a local album activity or local
 * fragment, a device playback activity, or a remote playback activity. Selection lives in three
 * places kept in step: each MediaFileModel's selected flag, per-section totals and selected
 * counts, and a running total. Each selection change reports that total to the host's
 * setBottomFragmentStatus. setEditMode fills the section totals, so it must run before
 * section-level selection.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.hikvision.automobile.activity.AlbumVideoDeviceActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoRemoteActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.support.AlbumVideoLocalFragment;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.List;

public class AlbumVideoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    public static final String TAG = "AlbumVideoAdapter";

    private Context mContext;
    private List<MediaFileModel> mList; // 对应文件列表
    private BaseActivity mActivity;
    private boolean isEditMode; // 是否是可编辑模式

    /**
     * Section number to the number of items in that section; only setEditMode fills it, and a
     * section absent here reads as 0.
     */
    private SparseIntArray mSecAllCount = new SparseIntArray();
    /**
     * Section number to the number of selected items in it, updated by setItemSelected,
     * setSelectAll, the header click and setEditMode.
     */
    private SparseIntArray mSecSelCount = new SparseIntArray();
    /**
     * Total selected items across all sections; this is the value passed to the host's
     * setBottomFragmentStatus.
     */
    private int mSelectedCount = 0;

    public AlbumVideoAdapter(Context context, List<MediaFileModel> list) {
        this.mContext = context;
        // The list is kept by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.mList = list;
        // The context must be a BaseActivity or this cast throws ClassCastException; the host
        // checks and fragment lookups below rely on it.
        this.mActivity = (BaseActivity) context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_album_video,
                    parent, false);
            // 初始化 Item，这样就不需要每次滚动屏幕重新设置 Item 的宽高了
            int padding = TranslateUtil.dip2px(mContext, 22);
            // Height is half the usable width at 16:9, computed in integers left to right; e.g. a
            // 1080 px screen with 66 px padding gives (1080 - 66) / 2 = 507, then 507 * 9 / 16 =
            // 285 px.
            int height = (ScreenUtil.getScreenWidth(mContext) - padding) / 2 * 9 / 16;
            viewHolder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            viewHolder.ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height));
            viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ivDownloaded = (ImageView) convertView.findViewById(R.id.iv_downloaded);
            viewHolder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the list returns the recycled view without binding it.
        if (position >= mList.size()) {
            return convertView;
        }

        MediaFileModel media = mList.get(position);
        // An item without a path keeps its grid slot but is hidden; visibility is set back to
        // VISIBLE otherwise, because a recycled view keeps a previous GONE.
        if (TextUtils.isEmpty(media.getPath())) {
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        String fileName = media.getFileName();
        String thumbPath = media.getThumbPath();
        // 加载缩略图
        RequestOptions options = new RequestOptions();
        // The placeholder shows while loading, and the fallback shows when the model passed to
        // load is null.
        options.placeholder(R.drawable.placeholder_image).fallback(R.drawable.placeholder_image);
        // This branch is taken for the local activity or whenever an AlbumVideoLocalFragment
        // exists anywhere in the host's fragment tree, so it is checked before the other activity
        // types.
        if (mActivity instanceof AlbumVideoLocalActivity
                || null != deepFindFragment(mActivity.getSupportFragmentManager(),
                AlbumVideoLocalFragment.class)) { // 本地播放
            // 缩略图路径
            String thmPath = FileUtil.getThumbPathWithThm(media.getPath());
            // Prefers the thumbnail file derived from the video path; if it does not exist, the
            // video file itself is handed to Glide.
            if (FileUtil.fileExists(thmPath)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(new File(thmPath))
                        .apply(options)
                        .into(viewHolder.ivThumb);
            } else {
                Glide.with(mContext)
                        .asBitmap()
                        .load(Uri.fromFile(new File(media.getPath())))
                        .apply(options)
                        .into(viewHolder.ivThumb);
            }
        } else if (mActivity instanceof AlbumVideoDeviceActivity) { // 设备回放
            if (1 == GlobalConfiguration.sPlaybackProtocol) { // 缩略图已缓存到本地
                // Only the file name of the device thumbnail path is kept and resolved under
                // Config.CACHE_PATH.
                thumbPath = Config.CACHE_PATH + File.separator + FileUtil.getFileNameWithType (thumbPath);
                Glide.with(mContext)
                        .asBitmap()
                        .load(new File(thumbPath))
                        .apply(options)
                        .into(viewHolder.ivThumb);
            } else {
                // Any other protocol value passes thumbPath to Glide as given.
                Glide.with(mContext)
                        .asBitmap()
                        .load(thumbPath)
                        .apply(options)
                        .into(viewHolder.ivThumb);
            }
        } else if (mActivity instanceof AlbumVideoRemoteActivity) { // 远程回放
            Glide.with(mContext)
                    .asBitmap()
                    .load(thumbPath)
                    .apply(options)
                    .into(viewHolder.ivThumb);
        } else {
            // A host matching none of the cases gets only the placeholder image.
            Glide.with(mContext)
                    .load(R.drawable.placeholder_image)
                    .apply(options)
                    .into(viewHolder.ivThumb);
        }

        // 时长及大小先固定成这
        viewHolder.tvDuration.setText("05:00");
        viewHolder.tvSize.setText("1.50MB");

        // 名称
        try {
            // The label is the part of the start time after the first space; a 12-character token
            // such as "08:15:30.250" is cut to "08:15:30", and tokens of other lengths are shown
            // whole.
            String nameTime = mList.get(position).getStartTime().split(" ")[1];
            if (nameTime.length() == 12) {
                viewHolder.tvName.setText(nameTime.substring(0, 8));
            } else {
                viewHolder.tvName.setText(nameTime);
            }
        } catch (Exception e) {
            // A null start time, or one with no space, throws above, and the label falls back to a
            // time taken from the file name.
            viewHolder.tvName.setText(FileUtil.getFileTime(fileName));
        }

        // The same local-host test as for thumbnails decides whether the downloaded badge applies.
        if (mActivity instanceof AlbumVideoLocalActivity
                || null != deepFindFragment(mActivity.getSupportFragmentManager(),
                AlbumVideoLocalFragment.class)) { // 本地播放没有下载标识
            viewHolder.ivDownloaded.setVisibility(View.GONE);
        } else {
            // 已下载标识
            String filePath = Config.EXTERNAL_PATH + File.separator + fileName;
            // A clip counts as downloaded when a file of the same name exists under
            // Config.EXTERNAL_PATH.
            if (FileUtil.fileExists(filePath)) {
                viewHolder.ivDownloaded.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDownloaded.setVisibility(View.GONE);
            }
        }

        // Checkbox visibility and checked state are both set on every bind, since a recycled cell
        // would otherwise keep the previous item's state.
        if (isEditMode) {
            viewHolder.cbSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cbSelected.setVisibility(View.GONE);
        }
        if (media.isSelected()) {
            viewHolder.cbSelected.setChecked(true);
        } else {
            viewHolder.cbSelected.setChecked(false);
        }

        return convertView;
    }

    // 分组头部（日期）显示的数据
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_album_header,
                    parent, false);
            mHeaderHolder.rlDate = (RelativeLayout) convertView.findViewById(R.id.rl_date);
            mHeaderHolder.cbDate = (CheckBox) convertView.findViewById(R.id.cb_date);
            mHeaderHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }

        // An empty list leaves the recycled header as it was.
        if (mList.size() <= 0) {
            return convertView;
        }

        // 0 表示时间未知，-1 表示没有更多数据
        if (mList.get(position).getTime() == -1) { // 没有数据展示
            // The no-more-data row centres its text, and in edit mode hides it with INVISIBLE
            // rather than GONE so the header keeps its height.
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mHeaderHolder.tvDate.setLayoutParams(params);
            mHeaderHolder.tvDate.setText(mContext.getString(R.string
                    .load_no_more_data));
            if (isEditMode) {
                mHeaderHolder.tvDate.setVisibility(View.INVISIBLE);
            } else {
                mHeaderHolder.tvDate.setVisibility(View.VISIBLE);
            }
        } else if (mList.get(position).getTime() == 0) {
            // Dated and unknown headers both place the text right of the checkbox again, undoing
            // the centring a recycled no-more-data header may have left.
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mHeaderHolder.cbDate.getId());
            mHeaderHolder.tvDate.setVisibility(View.VISIBLE);
            mHeaderHolder.tvDate.setLayoutParams(params);
            mHeaderHolder.tvDate.setText(mContext.getString(R.string.unknown));
        } else {
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mHeaderHolder.cbDate.getId());
            mHeaderHolder.tvDate.setVisibility(View.VISIBLE);
            mHeaderHolder.tvDate.setLayoutParams(params);
            mHeaderHolder.tvDate.setText(FileUtil.parseTimeToYMD(mList.get
                            (position).getTime(),
                    mContext.getString(R.string.date_format_en)));
        }

        // Section and marker flag are captured as finals for the click listener below, which is
        // replaced on every bind so a recycled header acts on its current section.
        final int sec = mList.get(position).getSection();
        final boolean isNoMoreData = mList.get(position).getTime() == -1;
        // Gives a section seen for the first time a selected count of 0.
        if (mSecSelCount.get(sec, -1) == (-1)) {
            mSecSelCount.put(sec, 0);
        }

        // The checkbox is hidden outside edit mode and for the no-more-data header, found by
        // comparing the text just set with that string; otherwise it is checked only when the
        // section's selected count equals its total.
        if (isEditMode && !mContext.getString(R.string.load_no_more_data).equalsIgnoreCase
                (mHeaderHolder.tvDate.getText().toString())) {
            if (mSecAllCount.get(sec) == mSecSelCount.get(sec)) {
                mHeaderHolder.cbDate.setVisibility(View.VISIBLE);
                mHeaderHolder.cbDate.setChecked(true);
            } else {
                mHeaderHolder.cbDate.setVisibility(View.VISIBLE);
                mHeaderHolder.cbDate.setChecked(false);
            }
        } else {
            mHeaderHolder.cbDate.setVisibility(View.GONE);
        }

        // 点击日期头部，全选或取消全选该分组
        mHeaderHolder.rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing outside edit mode or on the no-more-data header.
                if (!isEditMode || isNoMoreData) {
                    return;
                }
                // A fully selected section is cleared, and any other becomes fully selected; the
                // running total changes only for items whose flag flips, e.g. a section of 5 with
                // 2 selected adds 3.
                if (mSecAllCount.get(sec) == mSecSelCount.get(sec)) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getSection() == sec) {
                            if (mList.get(i).isSelected()) {
                                mSelectedCount--;
                            }
                            mList.get(i).setSelected(false);
                        }
                    }
                    mSecSelCount.put(sec, 0);
                    mHeaderHolder.cbDate.setChecked(false);
                } else {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getSection() == sec) {
                            if (!mList.get(i).isSelected()) {
                                mSelectedCount++;
                            }
                            mList.get(i).setSelected(true);
                        }
                    }
                    // The section's selected count is set straight to its total, matching the loop
                    // above.
                    mSecSelCount.put(sec, mSecAllCount.get(sec));
                    mHeaderHolder.cbDate.setChecked(true);
                }
                // The grid is redrawn before the host is told the new total.
                notifyDataSetChanged();
                if (null != mActivity) {
                    if (mActivity instanceof AlbumVideoDeviceActivity) {
                        ((AlbumVideoDeviceActivity) mActivity).setBottomFragmentStatus
                                (mSelectedCount);
                    } else if (mActivity instanceof AlbumVideoLocalActivity) {
                        ((AlbumVideoLocalActivity) mActivity).setBottomFragmentStatus
                                (mSelectedCount);
                    } else if (mActivity instanceof AlbumVideoRemoteActivity) {
                        ((AlbumVideoRemoteActivity) mActivity).setBottomFragmentStatus
                                (mSelectedCount);
                    } else {
                        // Hosts other than the three activities are reached through an
                        // AlbumVideoLocalFragment found in the fragment tree; if none is found,
                        // the total is not reported.
                        AlbumVideoLocalFragment fragment = deepFindFragment(
                                mActivity.getSupportFragmentManager(),
                                AlbumVideoLocalFragment.class);
                        if (null != fragment) {
                            fragment.setBottomFragmentStatus(mSelectedCount);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same section number share one date header, so the section serves as the
        // header id.
        return (mList.get(position)).getSection();
    }

    /**
     * Child views of a grid cell, stored on the cell's tag so a recycled cell skips findViewById.
     */
    private static class ViewHolder {
        private ImageView ivThumb;
        private TextView tvDuration;
        private TextView tvSize;
        private TextView tvName;
        private ImageView ivDownloaded; // 已下载标识
        private CheckBox cbSelected;
    }

    /**
     * Child views of a date header, stored on the header's tag for reuse.
     */
    private static class HeaderViewHolder {
        private RelativeLayout rlDate;
        private CheckBox cbDate;
        private TextView tvDate;
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    /**
     * Section totals count every item in mList. Selected counts and the total are rebuilt here
     * from the item flags.
     */
    public void setEditMode(boolean editMode) {
        // E.g. sections [1, 1, 2] with only the second item selected give totals {1: 2, 2: 1},
        // selected counts {1: 1} and a total of 1.
        this.isEditMode = editMode;
        this.mSecAllCount.clear();
        this.mSecSelCount.clear();
        this.mSelectedCount = 0;
        for (int i = 0; i < mList.size(); i++) {
            int count = mSecAllCount.get(mList.get(i).getSection(), 0);
            mSecAllCount.put(mList.get(i).getSection(), ++count);
            if (mList.get(i).isSelected()) {
                mSecSelCount.put(mList.get(i).getSection(),
                        mSecSelCount.get(mList.get(i).getSection(), 0) + 1);
                mSelectedCount++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Selects or clears every item, except that items with time -1 keep their flag; the total
     * leaves out only a trailing -1 item, e.g. 10 items ending in that marker give 9.
     */
    public void setSelectAll(boolean selectAll) {
        if (selectAll) {
            if (!mList.isEmpty() && mList.get(mList.size() - 1).getTime() == -1L) {
                mSelectedCount = mList.size() - 1;
            } else {
                mSelectedCount = mList.size();
            }
            // Section counts are copied from the totals built by setEditMode; if it has not run,
            // the map is empty and no section is updated.
            for (int i = 0; i < mSecAllCount.size(); i++) {
                int key = mSecAllCount.keyAt(i);
                mSecSelCount.put(key, mSecAllCount.get(key));
            }
        } else {
            mSelectedCount = 0;
            for (int i = 0; i < mSecAllCount.size(); i++) {
                int key = mSecAllCount.keyAt(i);
                mSecSelCount.put(key, 0);
            }
        }
        // The host is told the new total before the item flags below change, and the grid redraws
        // only at the end.
        if (mActivity instanceof AlbumVideoDeviceActivity) {
            ((AlbumVideoDeviceActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumVideoLocalActivity) {
            ((AlbumVideoLocalActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumVideoRemoteActivity) {
            ((AlbumVideoRemoteActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else {
            AlbumVideoLocalFragment fragment = deepFindFragment(
                    mActivity.getSupportFragmentManager(),
                    AlbumVideoLocalFragment.class);
            if (null != fragment) {
                fragment.setBottomFragmentStatus(mSelectedCount);
            }
        }
        for (MediaFileModel model : mList) {
            if (model.getTime() != -1L) {
                model.setSelected(selectAll);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles one item, moving its section's selected count and the running total by one in the
     * same direction; position must be within mList or get throws.
     */
    public void setItemSelected(int position) {
        MediaFileModel mediaFileModel = mList.get(position);
        if (mediaFileModel.isSelected()) {
            mediaFileModel.setSelected(false);
            mSelectedCount--;
            mSecSelCount.put(mediaFileModel.getSection(), mSecSelCount.get(mediaFileModel.getSection()) - 1);
        } else {
            mediaFileModel.setSelected(true);
            mSelectedCount++;
            mSecSelCount.put(mediaFileModel.getSection(), mSecSelCount.get(mediaFileModel.getSection()) + 1);
        }
        // Here the grid redraws before the host is told, the reverse of setSelectAll's order.
        notifyDataSetChanged();
        if (mActivity instanceof AlbumVideoDeviceActivity) {
            ((AlbumVideoDeviceActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumVideoLocalActivity) {
            ((AlbumVideoLocalActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else if (mActivity instanceof AlbumVideoRemoteActivity) {
            ((AlbumVideoRemoteActivity) mActivity).setBottomFragmentStatus(mSelectedCount);
        } else {
            AlbumVideoLocalFragment fragment = deepFindFragment(
                    mActivity.getSupportFragmentManager(),
                    AlbumVideoLocalFragment.class);
            if (null != fragment) {
                fragment.setBottomFragmentStatus(mSelectedCount);
            }
        }
    }

    /**
     * Depth-first search of the manager's fragments and of each one's child manager, returning the
     * first instance of the class or null if none; null entries in the list are skipped.
     */
    private static <T extends Fragment> T deepFindFragment(FragmentManager fragmentManager, Class<T> typeClazz) {
        List<Fragment> allFragments = fragmentManager.getFragments();
        for (Fragment fragment : allFragments) {
            if (typeClazz.isInstance(fragment)) {
                return (T) fragment;
            } else {
                if (fragment != null) {
                    T found = deepFindFragment(fragment.getChildFragmentManager(), typeClazz);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

}
