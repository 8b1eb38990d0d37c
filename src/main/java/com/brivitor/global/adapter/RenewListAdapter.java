/*
 * Shows a list of renewable items as rows giving the name or, failing that, the id, plus the
 * remaining time and a selection circle. Each row click passes the view, its item and its position
 * to the callback given to the constructor. The circle is blue when the item's isChoice() is true
 * and gray otherwise, and it is hidden entirely when the list has only one item.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.bean.RenewalDataBean;

import java.util.List;

public class RenewListAdapter extends RecyclerView.Adapter<RenewListAdapter.MyViewHolder> {
    private List<RenewalDataBean> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Called on every row click without a null check, so it must be given in the constructor.
     */
    private OnItemClickCallback callback = null;

    public RenewListAdapter(Context context, List<RenewalDataBean> list, OnItemClickCallback callback) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_renew_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RenewListAdapter.MyViewHolder holder, final int position) {
        if (holder.itemView != null) {
            // The position captured here is the one the row was bound at; the list is read again
            // at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(v, list.get(position), position);
                }
            });
        }
        // Falls back to the id when there is no name; when both are empty the text is left as it
        // is.
        String pad_name = list.get(position).getPadName();
        if (!TextUtils.isEmpty(pad_name)) {
            holder.id.setText(pad_name);
        } else {
            String id = list.get(position).getId();
            if (!TextUtils.isEmpty(id)) {
                holder.id.setText(id);
            }
        }
        String time = list.get(position).getResidueTime();
        if (!TextUtils.isEmpty(time)) {
            holder.time.setText(time);
        }
        // With a single item there is nothing to choose between, so the selection area is hidden.
        if (list.size() == 1) {
            holder.ll_choice.setVisibility(View.GONE);
        } else {
            holder.ll_choice.setVisibility(View.VISIBLE);
        }
        if (list.get(position).isChoice()) {
            holder.tv_renew_choice.setBackground(context.getResources().getDrawable(R.drawable.bg_circle_in_blue));
        } else {
            holder.tv_renew_choice.setBackground(context.getResources().getDrawable(R.drawable.bg_circle_in_gray));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * The adapter holds this type without a type argument, so data arrives as the list's
     * RenewalDataBean.
     */
    public interface OnItemClickCallback<T> {
        void onClick(View view, T data, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout ll_choice;
        private TextView id, time, tv_renew_choice;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_choice = (RelativeLayout) itemView.findViewById(R.id.ll_choice);
            id = (TextView) itemView.findViewById(R.id.tv_renew_id);
            time = (TextView) itemView.findViewById(R.id.tv_renew_time);
            tv_renew_choice = (TextView) itemView.findViewById(R.id.tv_renew_choice);
        }
    }
}
