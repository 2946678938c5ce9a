/*
 * Binds SIM card order records to item_sim_card_order_list rows, showing dates, commodity, amount,
 * phone number, price, payment and recharge status. Row clicks are forwarded, with the bound
 * position, to an optional listener. The three private mapping methods turn the numeric status
 * codes into text and a color, and each of them reads mContext.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.model.httpbo.QuerySimOrderBO;
import com.hikvision.automobile.utils.StringUtil;

import java.util.List;

public class SIMCardOrderListRecyclerAdapter extends RecyclerView.Adapter<SIMCardOrderListRecyclerAdapter.ViewHolder> {
    private List<QuerySimOrderBO> mData;
    /**
     * Needed by the status mappings; when it is null they return an empty string and the color -1.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;

    public SIMCardOrderListRecyclerAdapter(Context context, List<QuerySimOrderBO> data) {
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
        View view = mInflater.inflate(R.layout.item_sim_card_order_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QuerySimOrderBO bo = mData.get(position);
        holder.tvCreateTime.setText(bo.getCreateDate());
        holder.tvCommodityName.setText(bo.getCommodityName());
        holder.tvRechargeAmount.setText(bo.getAmount());
        holder.tvRechargeAccount.setText(bo.getMobile());
        // The sale price is parsed as a number of hundredths and divided by 100 before two-place
        // formatting, so "1250" becomes 12.5. A non-numeric string makes Double.parseDouble throw
        // NumberFormatException, and a null one throws NullPointerException, which fails the bind.
        holder.tvSalePrice.setText(StringUtil.formatDoubleString(Double.parseDouble(bo.getSalePrice()) / 100, 2));
        holder.tvPayStatus.setText(getPayStatusString(bo.getPayStatus()));
        holder.tvPayType.setText(bo.getPayType());
        holder.tvPayTime.setText(bo.getPayDate());
        holder.tvRechargeStatus.setText(getRechargeStatusString(bo.getRechargeStatus()));
        // Text and color come from the same code, so success codes 1 and 3 both show in
        // color_57cdb6.
        holder.tvRechargeStatus.setTextColor(getRechargeStatusColor(bo.getRechargeStatus()));

        // Attached only if a listener is set when the row is bound, with the position captured at
        // bind time; rows bound earlier react to clicks only after they are bound again.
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
        TextView tvCommodityName;
        TextView tvRechargeAmount;
        TextView tvRechargeAccount;
        TextView tvSalePrice;
        TextView tvPayStatus;
        TextView tvPayType;
        TextView tvPayTime;
        TextView tvRechargeStatus;

        ViewHolder(View view) {
            super(view);
            tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
            tvCommodityName = (TextView) view.findViewById(R.id.tv_commodity_name);
            tvRechargeAmount = (TextView) view.findViewById(R.id.tv_recharge_amount);
            tvRechargeAccount = (TextView) view.findViewById(R.id.tv_recharge_account);
            tvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
            tvPayStatus = (TextView) view.findViewById(R.id.tv_pay_status);
            tvPayType = (TextView) view.findViewById(R.id.tv_pay_type);
            tvPayTime = (TextView) view.findViewById(R.id.tv_pay_time);
            tvRechargeStatus = (TextView) view.findViewById(R.id.tv_recharge_status);
        }
    }

    /**
     * Maps payment codes 0 to 4 to paying, paid, failed, refunded and refund-failed text. Any
     * other code shows the failed text, like 2.
     */
    private String getPayStatusString(int payStatus) {
        if (mContext == null) {
            return "";
        } else {
            switch (payStatus) {
                case 0:
                    return mContext.getString(R.string.sim_order_pay_status_paying);
                case 1:
                    return mContext.getString(R.string.sim_order_pay_status_payed);
                case 2:
                    return mContext.getString(R.string.sim_order_pay_status_pay_failed);
                case 3:
                    return mContext.getString(R.string.sim_order_pay_status_refunded);
                case 4:
                    return mContext.getString(R.string.sim_order_pay_status_refund_failed);
                default:
                    return mContext.getString(R.string.sim_order_pay_status_pay_failed);
            }

        }
    }

    /**
     * Only 1 (succeeded) and 3 (order succeeded) show success text; 0, 2 and any other code show
     * the failed text.
     */
    private String getRechargeStatusString(int rechargeStatus) {
        if (mContext == null) {
            return "";
        } else {
            switch (rechargeStatus) {
                case 0:
                    return mContext.getString(R.string.sim_order_recharge_status_failed);
                case 1:
                    return mContext.getString(R.string.sim_order_recharge_status_succeed);
                case 2:
                    return mContext.getString(R.string.sim_order_recharge_status_failed);
                case 3:
                    return mContext.getString(R.string.sim_order_recharge_status_order_succeed);
                default:
                    return mContext.getString(R.string.sim_order_recharge_status_failed);
            }
        }
    }

    /**
     * Colors follow the same codes as the text: 0 and 2 take color_fd5e48, and 1 and 3 take
     * color_57cdb6. An unknown code such as 7 shows the failed text in color_333333 instead. The
     * -1 returned without a context is the ARGB int 0xFFFFFFFF, which is opaque white.
     */
    private int getRechargeStatusColor(int rechargeStatus) {
        if (mContext == null) {
            return -1;
        } else {
            switch (rechargeStatus) {
                case 0:
                    return ContextCompat.getColor(mContext, R.color.color_fd5e48);
                case 1:
                    return ContextCompat.getColor(mContext, R.color.color_57cdb6);
                case 2:
                    return ContextCompat.getColor(mContext, R.color.color_fd5e48);
                case 3:
                    return ContextCompat.getColor(mContext, R.color.color_57cdb6);
                default:
                    return ContextCompat.getColor(mContext, R.color.color_333333);
            }
        }
    }
}
