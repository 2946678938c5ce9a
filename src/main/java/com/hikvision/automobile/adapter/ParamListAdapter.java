package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.model.OptionsModel;

import java.util.List;

/**
 * Rows of a single-choice option list: the option's name, with a check mark on the chosen one.
 * The list is shared with the caller, so status changes show after notifyDataSetChanged.
 */
public class ParamListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<OptionsModel> mOptionList;

    public ParamListAdapter(Context context, List<OptionsModel> optionList) {
        mContext = context;
        mOptionList = optionList;
    }

    @Override
    public int getCount() {
        return mOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_params_list, parent, false);
            holder = new ViewHolder();
            holder.tvParam = (TextView) convertView.findViewById(R.id.tv_param);
            holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OptionsModel option = mOptionList.get(position);
        holder.tvParam.setText(option.getOptionName());
        // Recycled rows keep the previous item's mark, so both states are set.
        holder.ivChecked.setVisibility(option.isStatus() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvParam;
        ImageView ivChecked;
    }
}
