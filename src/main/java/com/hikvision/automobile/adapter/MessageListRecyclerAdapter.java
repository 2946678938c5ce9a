/*
 * Binds a list of GetMessageBO records to item_message_list rows, one row per record, showing
 * creation time, title, content and the numeric message type. Row clicks are forwarded, with the
 * bound position, to an optional listener.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.model.httpbo.GetMessageBO;
import com.hikvision.automobile.utils.DateTimeUtil;

import java.util.List;

public class MessageListRecyclerAdapter extends RecyclerView.Adapter<MessageListRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference and read on each count and bind, so the owner must notify the adapter
     * after changing the list.
     */
    private List<GetMessageBO> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;

    public MessageListRecyclerAdapter(Context context, List<GetMessageBO> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_message_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GetMessageBO bo = mData.get(position);
        // DateTimeUtil turns the creation time into a date-time string. The message type is shown
        // as its plain number, for example 2 becomes "2".
        holder.tvCreateTime.setText(DateTimeUtil.getYYYYMMDDHHMMSSByTime(bo.getCreateTime()));
        holder.tvMessageTitle.setText(bo.getTitle());
        holder.tvMessageContent.setText(bo.getContent());
        holder.tvMessageType.setText(String.valueOf(bo.getMessageType()));

        // The handler is attached only if a listener is set when the row is bound. Rows bound
        // before setOnItemClickListener react to clicks only after they are bound again, and the
        // position passed is the one captured at bind time.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(v, position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCreateTime;
        TextView tvMessageTitle;
        TextView tvMessageContent;
        TextView tvMessageType;

        ViewHolder(View view) {
            super(view);
            tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
            tvMessageTitle = (TextView) view.findViewById(R.id.tv_message_title);
            tvMessageContent = (TextView) view.findViewById(R.id.tv_message_content);
            tvMessageType = (TextView) view.findViewById(R.id.tv_message_type);
        }
    }
}
