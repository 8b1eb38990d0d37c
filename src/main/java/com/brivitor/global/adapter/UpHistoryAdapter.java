/*
 * Shows upload history rows. Each UpHistoryBean in the caller's list is bound into an
 * item_upload_history view showing its file name, creation time and status text. Tapping a row
 * passes the view, that row's bean and its position to the callback given to the constructor.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.global.R;
import com.brivitor.global.upload.UpHistoryBean;

import java.util.List;

public class UpHistoryAdapter extends RecyclerView.Adapter<UpHistoryAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<UpHistoryBean> list;

    /**
     * Set only by the constructor and called on every row tap without a null check, so a callback
     * must be supplied.
     */
    private OnItemClickCallback callback = null;


    public UpHistoryAdapter(Context context, List<UpHistoryBean> list,OnItemClickCallback callback) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.callback =callback;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView apkName;
        TextView apkTime;
        TextView status;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.upload_child_icon);
            apkName = view.findViewById(R.id.upload_apk_name);
            apkTime = view.findViewById(R.id.upload_apk_time);
            status = view.findViewById(R.id.tv_status);
        }
    }

    @Override
    public UpHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_upload_history, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (holder.itemView != null) {
            // A new listener is attached on every bind and captures this bind's position, so a
            // recycled row reports the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(v, list.get(position),position);
                }
            });
        }
        // Null or empty strings leave the TextView untouched, so a recycled holder keeps the text
        // of the row it showed before.
        if (!TextUtils.isEmpty(list.get(position).getFileName())) {
            holder.apkName.setText(list.get(position).getFileName());
        }
        if (!TextUtils.isEmpty(list.get(position).getCreateTimeStr())) {
            holder.apkTime.setText(list.get(position).getCreateTimeStr());
        }
        if (!TextUtils.isEmpty(list.get(position).getUploadStatusStr())) {
            holder.status.setText(list.get(position).getUploadStatusStr());
        }

    }


    /**
     * The adapter holds this callback as a raw type, so T is not checked; implementers receive the
     * tapped UpHistoryBean as T.
     */
    public interface OnItemClickCallback<T> {
        void onClick(View view, T t, int position);
    }


}
