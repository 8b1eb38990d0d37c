/*
 * Lists AppInfoBean records as item_upload_list rows, each with a file name, a size, an icon and
 * an upload button. A tap on that button goes to the UploadListener set through setUploadListener.
 * If the item is already flagged as uploading, a toast is shown instead. Until a listener is set,
 * taps are ignored.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitor.global.R;
import com.brivitor.global.utils.ImageUtils;

import java.util.List;

import brivitor.netlibrary.db.AppInfoBean;

public class UploadApkAdapter extends RecyclerView.Adapter<UploadApkAdapter.MyViewHolder> {
    private List<AppInfoBean> appInfos;
    private Context mContext;
    private UploadListener uploadListener;

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public UploadApkAdapter(Context mContext, List<AppInfoBean> appInfos) {
        this.mContext = mContext;
        this.appInfos = appInfos;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_upload_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Fields are bound only when the list has items; otherwise the holder keeps whatever it
        // showed before.
        if (appInfos != null && appInfos.size() > 0) {
            holder.apkName.setText(appInfos.get(position).getFileName());
            // An empty size string keeps the previous text of a recycled row.
            if (!TextUtils.isEmpty(appInfos.get(position).getApkSize())) {
                holder.apkSize.setText(appInfos.get(position).getApkSize());
            }
            // Falls back to the launcher icon both when no icon bytes are stored and when the
            // bytes fail to decode into a Bitmap.
            if (appInfos.get(position).getIconByte() != null) {
                Bitmap bitmap = ImageUtils.bytes2Bimap(appInfos.get(position).getIconByte());
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    holder.icon.setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                holder.icon.setImageResource(R.mipmap.ic_launcher);
            }
        }

        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) {
                    // The position captured at bind time selects the item. When getIsUpload is
                    // true the item is already uploading, so the toast below is shown and the
                    // listener is not called.
                    if (appInfos != null && appInfos.size() > 0 && !appInfos.get(position).getIsUpload()) {
                        uploadListener.upload(v, position);
                    } else {
                        Toast.makeText(mContext, "此文件正在上傳中", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView apkName;
        TextView apkSize;
        TextView uploadButton;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            apkName = itemView.findViewById(R.id.tv_apk_name);
            apkSize = itemView.findViewById(R.id.tv_apk_size);
            uploadButton = itemView.findViewById(R.id.tv_upload);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Receives the button view and the adapter position of the row whose upload was requested.
     */
    public interface UploadListener {
        void upload(View view, int position);
    }
}
