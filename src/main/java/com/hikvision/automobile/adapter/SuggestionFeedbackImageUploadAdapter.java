/*
 * Shows picked media in a grid, with a trailing add cell while fewer than the maximum are held.
 * addMedia, deleteMedia and clearMedia edit a list that is created on first use, and each change
 * calls notifyDataSetChanged so the grid asks getCount and getView again. getView turns the add
 * cell, each media cell and each delete button into calls on the OnImageClickListener, which
 * should be set before the grid is shown.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.FileUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *<p>Description: <反馈上传界面 gridview适配器></p>
 *
 */
public class SuggestionFeedbackImageUploadAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Null until clearMedia or addMedia first runs; getCount and getView treat null as an empty
	 * list.
	 */
	private List<LocalMedia> mMediaList;
	/**
	 * 允许最多上传图片个数
	 */
	private int mMaxNum;
	/**
	 * Receives all three kinds of click wired up in getView.
	 */
	private OnImageClickListener mOnImageClickListener;

	public SuggestionFeedbackImageUploadAdapter(Context context, int maxUploadNum) {
		mContext = context;
		this.mMaxNum = maxUploadNum;
	}

	/**
	 * Creates the list if absent so later calls see an empty list rather than null, then refreshes
	 * so only the add cell remains.
	 */
	public void clearMedia() {
		if (mMediaList == null) {
			mMediaList = new ArrayList<>();
		} else {
			mMediaList.clear();
		}
		notifyDataSetChanged();
	}

	public void addMedia(LocalMedia appendMedia) {
		// Items with no path are ignored, because duplicate checks and getView both read the path.
		if (appendMedia == null || TextUtils.isEmpty(appendMedia.getPath())) {
			return;
		}
		if (mMediaList == null) {
			mMediaList = new ArrayList<>();
		}
		// contains relies on LocalMedia equality; the loop below also rejects a path that differs
		// only in case, so "/a/B.jpg" and "/a/b.jpg" count as the same file.
		if (mMediaList.contains(appendMedia)) {
			return;
		}
		for (LocalMedia media : mMediaList) {
			if (media.getPath().equalsIgnoreCase(appendMedia.getPath())) {
				return;
			}
		}
		mMediaList.add(appendMedia);
		notifyDataSetChanged();
	}

	/**
	 * 根据位置删除图片
	 *
	 * @param position 待删除的图片位置
	 */
	public void deleteMedia(int position) {
		// An index outside 0..size-1, or a call before any list exists, is silently ignored.
		if (null == mMediaList || position < 0 || position >= mMediaList.size()) {
			return;
		}
		mMediaList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 设置添加icon点击事件监听器
	 *
	 * @param listener 添加icon点击事件监听器
	 */
	public void setOnAddImageClickListener(OnImageClickListener listener) {
		this.mOnImageClickListener = listener;
	}


	@Override
	public int getCount() {
		if (null == mMediaList) {
			return 1;
		} else {
			// Example with mMaxNum 3: two items give 3 cells, two media plus the add cell; three
			// items give 3 cells with no add cell. A null list gives the single add cell.
			if (mMediaList.size() >= mMaxNum) {
				return mMediaList.size();
			} else {
				return mMediaList.size() + 1;
			}
		}

	}

	@Override
	public Object getItem(int position) {
		// Cells are identified only by the position passed to the listener, so no item object or
		// id is supplied.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Inflates and caches child views once per cell view, then reuses them through the tag
		// when the grid recycles it.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_suggestion_feedback_image_upload, null);
			holder = new ItemHolder();
			holder.ivContent = (ImageView) convertView.findViewById(R.id.item_suggestion_feedback_image_uploader_content);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.item_suggestion_feedback_image_uploader_delete);
			holder.ivError = (ImageView) convertView.findViewById(R.id.iv_error);
			holder.tvError = (TextView) convertView.findViewById(R.id.tv_error);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Rebound on every call because a recycled view may now stand for a different position.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnImageClickListener.onDeleteImageClick(v, position);
			}
		});
		// Add-cell branch, reached when position equals the media count. Visibility and alpha are
		// reset because a recycled view may last have shown media.
		if (mMediaList == null || position >= mMediaList.size()) {
			holder.ivError.setVisibility(View.GONE);
			holder.tvError.setVisibility(View.GONE);
			holder.ivDelete.setVisibility(View.GONE);
			holder.ivContent.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.ivContent.setAlpha(1);
			holder.ivPlay.setVisibility(View.GONE);

			RequestOptions options = new RequestOptions();
			// The error drawable is shown if the add icon cannot be loaded.
			options.error(R.drawable.bg_feedback_image_upload_add);
			Glide.with(mContext)
					.asBitmap()
					.load(R.drawable.clipboard_btn_add)
					.apply(options)
					.into(holder.ivContent);

			holder.ivContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnImageClickListener.onAddImageClick(v);
				}
			});
		} else {
			String path = mMediaList.get(position).getPath();
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.ivContent.setOnClickListener(null);
			// Prefers the thumbnail path from FileUtil when that file exists, and otherwise loads
			// the media file itself.
			String thumbPath = FileUtil.getThumbPathWithThm(path);
			if(FileUtil.fileExists(thumbPath)){
				Glide.with(mContext).load(new File(thumbPath)).into(holder.ivContent);
			}else{
				Glide.with(mContext).load(new File(path)).into(holder.ivContent);
			}
			// The error markers are cleared first so a recycled view does not keep a previous
			// cell's flag.
			holder.ivError.setVisibility(View.GONE);
			holder.tvError.setVisibility(View.GONE);
			// file type 3 is shown with a play icon; files over 100 MB are flagged as errors
			if (3 == FileUtil.getFileType(path)) {
				long fileSize = new File(path).length();
				if (fileSize > 104857600L) {
					holder.ivError.setVisibility(View.VISIBLE);
					holder.tvError.setVisibility(View.VISIBLE);
				}

				holder.ivPlay.setVisibility(View.VISIBLE);
			} else {
				holder.ivContent.setAlpha(1);
				holder.ivPlay.setVisibility(View.GONE);
			}


			holder.ivContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnImageClickListener.onImageClick(v, position);
				}
			});
		}


		return convertView;
	}

	/**
	 * Holds one cell's child views so getView avoids repeated findViewById calls.
	 */
	private static class ItemHolder {
		ImageView ivContent;
		ImageView ivDelete;
		ImageView ivPlay;
		ImageView ivError;
		TextView tvError;
	}


	/**
	 * The positions passed here index the adapter's media list, and onAddImageClick fires only
	 * from the add cell.
	 */
	public interface OnImageClickListener {
		/**
		 * 图片被点击事件
		 *
		 * @param v 被点击的图片控件
		 * @param position 图片位置索引
		 */
		void onImageClick(View v, int position);

		/**
		 * 添加图片点击事件
		 * @param v 被点击的图片控件
		 */
		void onAddImageClick(View v);

		/**
		 * 移除图片点击事件
		 * @param v 被点击的图片控件
		 * @param position 需要移除的图片索引
		 */
		void onDeleteImageClick(View v, int position);

	}
}
