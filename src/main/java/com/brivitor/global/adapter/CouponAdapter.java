/*
 * Shows coupons in a RecyclerView, one inflated row per CouponBean. Each bind fills the name,
 * code, expiry and discount text, then styles the row from the coupon status string. Only status
 * "0" leaves the copy area enabled. Taps on the copy area go to the listener given to
 * setCopyCouponCodeListener, which receives the tapped view and the row position.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.MyViewHolder> {

    private Context mContext;
    private List<CouponBean> couponBeanList;
    /**
     * Optional; while it is null, taps on the copy area are ignored.
     */
    private CopyCouponCodeListener copyCouponCodeListener;

    public CouponAdapter(Context context, List<CouponBean> couponBeanList) {
        mContext = context;
        this.couponBeanList = couponBeanList;
    }

    public void setCopyCouponCodeListener(CopyCouponCodeListener copyCouponCodeListener) {
        this.copyCouponCodeListener = copyCouponCodeListener;
    }

    /**
     * The position passed to copy is the adapter index captured when the row was last bound, so
     * the receiver can look the coupon up in the same list given to the constructor.
     */
    public interface CopyCouponCodeListener {
        void copy(View view, int position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never asks to bind a position in
        // it.
        return couponBeanList == null ? 0 : couponBeanList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // 绑定数据
        if (couponBeanList != null && couponBeanList.size() > 0) {
            // The guard above means get is reached only with a non-null, non-empty list.
            CouponBean bean = couponBeanList.get(position);
            // A null entry returns before any view is touched, so the row keeps whatever a
            // recycled holder last showed, and no click listener is attached on this bind.
            if (null == bean) {
                return;
            }

            String couponName = bean.getCouponName();
            // An empty field blanks its view, so a recycled row shows nothing of its last coupon.
            if (!TextUtils.isEmpty(couponName)) {
                holder.couponName.setText(couponName);
            } else {
                holder.couponName.setText("");
            }
            String couponCode = bean.getCouponCode();
            if (!TextUtils.isEmpty(couponCode)) {
                holder.couponCode.setText(couponCode);
            } else {
                holder.couponCode.setText("");
            }
            String couponExpiredTimeStr = bean.getCouponExpiredTimeStr();
            if (!TextUtils.isEmpty(couponExpiredTimeStr)) {
                holder.expireTime.setText(couponExpiredTimeStr);
            } else {
                holder.expireTime.setText("");
            }

            String couponMoney = bean.getCouponMoney();
            if (!TextUtils.isEmpty(couponMoney)) {
                // The amount and the word sit on two lines; for example, "5" shows as "5" above
                // "Off".
                holder.saveText.setText(couponMoney + "\nOff");
            } else {
                holder.saveText.setText("");
            }


            String couponStatus = bean.getCouponStatus();
            // Every branch sets the background, code colour, icon visibility and copy state, so a
            // recycled row never keeps the style of its previous coupon.
            if ("0".equals(couponStatus)) {
                //可用，背景图片，优惠券Code字体颜色，复制按钮
                holder.saveText.setBackgroundResource(R.drawable.bg_coupon_usable);
                holder.couponIcon.setVisibility(View.GONE);
                holder.couponCode.setTextColor(mContext.getResources().getColor(R.color.brivitor_text_red));
                holder.copyLayout.setEnabled(true);
            } else if ("1".equals(couponStatus)) {
                //不可用，背景，优惠券Code字体颜色，显示图标，禁用复制按钮
                holder.saveText.setBackgroundResource(R.drawable.bg_coupon_unusable);
                holder.couponCode.setTextColor(mContext.getResources().getColor(R.color.n_gray));
                holder.couponIcon.setVisibility(View.VISIBLE);
                holder.couponIcon.setBackgroundResource(R.drawable.icon_coupon);
                // Disabling the copy layout stops it from delivering the click set below, so
                // unusable coupons cannot be copied.
                holder.copyLayout.setEnabled(false);
            } else {
                //不可用，背景，优惠券Code字体颜色，隐藏图标，禁用复制按钮
                holder.saveText.setBackgroundResource(R.drawable.bg_coupon_unusable);
                holder.couponCode.setTextColor(mContext.getResources().getColor(R.color.n_gray));
                // Any status other than "0" or "1", including null, is styled as unusable but
                // without the icon.
                holder.couponIcon.setVisibility(View.GONE);
                holder.copyLayout.setEnabled(false);
            }


        }


        //设置点击监听
        holder.copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is checked again at click time because it can be emptied after the row
                // was bound.
                if (null != copyCouponCodeListener && null != couponBeanList && couponBeanList.size() > 0) {
                    copyCouponCodeListener.copy(v, position);
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView saveText;
        TextView couponName;
        TextView couponCode;
        TextView expireTime;
        RelativeLayout copyLayout;
        ImageView couponIcon;

        public MyViewHolder(View view) {
            super(view);
            saveText = view.findViewById(R.id.tv_coupon_save);
            couponName = view.findViewById(R.id.tv_coupon_name);
            couponCode = view.findViewById(R.id.tv_coupon_code);
            expireTime = view.findViewById(R.id.tv_coupon_expire);
            copyLayout = view.findViewById(R.id.rl_copy);
            couponIcon = view.findViewById(R.id.iv_coupon);
        }
    }

}
