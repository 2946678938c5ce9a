/*
 * Shows local image files, given by path, in a RecyclerView between an empty header and an empty
 * footer spacer. Each spacer is half of the screen width minus one thumbnail width, and the
 * adapter positions are therefore one ahead of the data indices.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.ScreenUtil;

import java.io.File;
import java.util.List;

public class ThumbGalleryAdapter extends RecyclerView.Adapter<ThumbGalleryAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so callers that change the list must notify the adapter themselves.
     */
    private List<String> mData;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 2;

    /**
     * Example: screen width 1080 px and thumbnail width 300 px give (1080 - 300) / 2 = 390 px per
     * spacer.
     */
    private int mHeaderWidth;
    private int mHeaderHeight;

    public ThumbGalleryAdapter(Context context, List<String> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;

        mHeaderWidth = (ScreenUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.thumb_gallery_width)) / 2;
        mHeaderHeight = mContext.getResources().getDimensionPixelSize(R.dimen.thumb_gallery_height);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 paths, position 0 is the header, 1 to 3 are thumbnails and 4 is the footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == mData.size() + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the spacers, so an empty list still yields a header and a footer.
        return mData.size() + 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.item_thumb_gallery_header, parent, false);
            // Replaces the inflated layout params with a fixed spacer size taken from the
            // constructor values.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mHeaderWidth, mHeaderHeight);
            view.setLayoutParams(layoutParams);
            return new ViewHolder(view, TYPE_HEADER);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.item_thumb_gallery_header, parent, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mHeaderWidth, mHeaderHeight);
            view.setLayoutParams(layoutParams);
            return new ViewHolder(view, TYPE_FOOTER);
        } else if (viewType == TYPE_NORMAL) {
            View view = mInflater.inflate(R.layout.item_thumb_gallery, parent, false);
            return new ViewHolder(view, TYPE_NORMAL);
        }
        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Spacers have no content to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }

        // Subtracts one to skip the header row.
        String url = mData.get(position - 1);

        RequestOptions requestOptions = new RequestOptions();
        // The placeholder is shown while the file loads.
        requestOptions.placeholder(R.drawable.placeholder_image)
                .fallback(R.drawable.placeholder_image);

        // ivThumb is null for spacer holders, since only normal holders look it up.
        if (holder.ivThumb != null) {
            Glide.with(mContext)
                    .load(new File(url))
                    .apply(requestOptions)
                    .into(holder.ivThumb);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumb;

        /**
         * The type decides whether a thumbnail view is looked up; the spacer layout is left
         * untouched.
         */
        ViewHolder(View view, int type) {
            super(view);
            if (type == TYPE_HEADER) {
                return;
            }

            if (type == TYPE_FOOTER) {
                return;
            }
            ivThumb = (ImageView) view.findViewById(R.id.iv_thumb_gallery);
        }
    }
}
