/*
 * Shows order history rows in a RecyclerView from OrdersBean items. Orders paid by activation code
 * show the redeem label with the code and hide the price block. Every other pay mode shows the
 * order id and a dollar price equal to the integer price divided by 100. All rows also show online
 * days, creation time and a status label mapped from the order status string.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.bean.OrdersBean;

import java.util.List;

public class OrdersListAdapter extends RecyclerView.Adapter<OrdersListAdapter.MyViewHolder> {

    private Context mContext;
    private List<OrdersBean> ordersBeanList;

    private String payTypeP = "PAYPAL_PAY";
    private String payTypeG = "GOOGLE_PAY";
    /**
     * Pay mode code that marks activation-code orders in onBindViewHolder.
     */
    private String payTypeA = "ACTIVATION_CODE";

    public OrdersListAdapter(Context context, List<OrdersBean> ordersBeanList) {
        mContext = context;
        this.ordersBeanList = ordersBeanList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_orders_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // 绑定数据
        if (null != ordersBeanList && ordersBeanList.size() > 0) {
            // Only get is reached here when the list is non-null and non-empty; a null bean then
            // returns before any view is touched.
            final OrdersBean bean = ordersBeanList.get(position);
            if (null == bean) {
                return;
            }

            String payModeCode = bean.getPayModeCode();
            // Calling equals on the constant means a null pay mode falls into the else branch as a
            // priced order.
            if (payTypeA.equals(payModeCode)) {
                //激活码可能有数据返回
                String activationCode = bean.getActivationCode();
                if (!TextUtils.isEmpty(activationCode)) {
                    holder.orderIdText.setText(mContext.getResources().getString(R.string.redeem_code) + activationCode);
                } else {
                    holder.orderIdText.setText(mContext.getResources().getString(R.string.redeem_code));
                }
                // Visibility is set in both branches because a recycled holder may come from an
                // order of the other kind.
                holder.priceLayout.setVisibility(View.GONE);
            } else {
                holder.priceLayout.setVisibility(View.VISIBLE);
                String orderId = bean.getOrderId();
                if (!TextUtils.isEmpty(orderId)) {
                    holder.orderIdText.setText(mContext.getResources().getString(R.string.order_id) + orderId);
                } else {
                    holder.orderIdText.setText(mContext.getResources().getString(R.string.order_id));
                }
                int orderPrice = bean.getOrderPrice();
                if (orderPrice > 0) {
                    // The integer price is divided as a float; for example, 1999 gives "$19.99"
                    // and 500 gives "$5.0".
                    holder.priceText.setText("$" + (orderPrice / 100.0f));
                } else {
                    // Zero or negative prices both show as "$0.0".
                    holder.priceText.setText("$0.0");
                }
            }
            int onlineTime = bean.getOnlineTime();
            if (!TextUtils.isEmpty(String.valueOf(onlineTime))) {
                // The day count is prefixed to the localized days string; for example, 30 gives
                // "30" followed by that string.
                holder.daysText.setText(String.valueOf(onlineTime) + mContext.getResources().getString(R.string.days));
            } else {
                holder.daysText.setText(mContext.getResources().getString(R.string.days));
            }

            String orderCreateTime = bean.getOrderCreateTime();
            if (!TextUtils.isEmpty(orderCreateTime)) {
                holder.orderTimeText.setText(orderCreateTime);
            } else {
                // A missing creation time is shown as the literal "0_0" rather than left blank.
                holder.orderTimeText.setText("0_0");
            }

            String orderStatus = bean.getOrderStatus();
            if (!TextUtils.isEmpty(orderStatus)) {

                /*0:未支付
                1:已支付
                2:已取消
                3:机器分配成功
                4:机器分配失败
                5:充值成功
                6:充值失败*/

                if ("1".equals(orderStatus)) {
                    //已支付
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.paid));
                } else if ("2".equals(orderStatus)) {
                    //已取消
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.order_canceled));
                } else if ("3".equals(orderStatus)) {
                    //机器分配成功
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.cloud_phone_assigned_successfully));
                } else if ("4".equals(orderStatus)) {
                    //机器分配失败
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.cloud_phone_assigned_failed));
                } else if ("0".equals(orderStatus)) {
                    //未支付
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.payment_pending));
                } else if ("5".equals(orderStatus)) {
                    //充值成功
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.recharge_success));
                } else if ("6".equals(orderStatus)) {
                    //充值失败
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.recharge_failed));
                } else {
                    // Any non-empty status outside "0" to "6" shows the generic error string.
                    holder.payStatusText.setText(mContext.getResources().getString(R.string.error));
                }

            } else {
                // An empty or null status clears the label so a recycled row does not keep an old
                // status.
                holder.payStatusText.setText("");
            }

        }


    }

    @Override
    public int getItemCount() {
        // The size is read directly, so the list given to the constructor must not be null.
        return ordersBeanList.size();
    }

    /**
     * Holds the row's views, looked up once when the row is created, so binding does not search
     * the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView orderIdText;
        TextView orderTimeText;
        TextView priceText;
        TextView daysText;
        TextView payStatusText;
        LinearLayout priceLayout;

        public MyViewHolder(View view) {
            super(view);
            orderIdText = view.findViewById(R.id.tv_order_id);
            orderTimeText = view.findViewById(R.id.tv_order_time);
            priceText = view.findViewById(R.id.tv_order_price);
            daysText = view.findViewById(R.id.tv_order_day);
            payStatusText = view.findViewById(R.id.tv_order_paystatus);
            priceLayout = view.findViewById(R.id.ll_price);

        }


    }
}
