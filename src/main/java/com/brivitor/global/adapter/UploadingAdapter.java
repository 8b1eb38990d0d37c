/*
 * Shows uploads in progress as item_upload_child rows with an icon, a name, a progress bar,
 * percent text and a cancel button. Callers change the backing list only through the adapter's
 * add, delete and progress methods. Each of these ends with a full notifyDataSetChanged rather
 * than item-level notifications. Cancelling a row stops UploadAppManager, deletes the bean through
 * the DbHelper upload DAO, then removes every list entry with the same id.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.brivitor.global.R;
import com.brivitor.global.manager.UploadAppManager;
import com.brivitor.global.utils.ImageUtils;

import java.util.List;

import brivitor.netlibrary.db.DbHelper;
import brivitor.netlibrary.db.UploadBean;

public class UploadingAdapter extends RecyclerView.Adapter<UploadingAdapter.MyViewHolder> {
    private Context mContext;
    private List<UploadBean> list;

    public UploadingAdapter(Context context, List<UploadBean> list){
        this.mContext =context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Appends to the list given to the constructor, so that list must be non-null and modifiable.
     */
    public void addData(UploadBean data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public void addData(List<UploadBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A position equal to size passes this check. For example, with size 3 and position 3, remove
     * throws IndexOutOfBoundsException, the catch prints it, and the list stays as it was.
     */
    public void delete(int position){
        if (list.size() >= position)
        {
            try
            {
                list.remove(position);
            }
            catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);

            }

        }

        UploadingAdapter.this.notifyDataSetChanged();

    }

    /**
     * Removes every entry whose id equals the bean's id, not just the first, and the match does
     * not need to be the same object.
     */
    public void delete(UploadBean bean){
        if (list !=null) {

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(bean.getId())){
                    list.remove(list.get(i));
                    // Stepping i back after a removal re-checks the slot the next element shifted
                    // into. With ids [a, b, b] and bean b, i=1 removes the first b, i drops to 0,
                    // and the next pass at i=1 finds the second b.
                    i--;

                }
            }

            UploadingAdapter.this.notifyDataSetChanged();
        }
    }

    public void deleteALL() {
        if (list != null) {
            list.clear();

        }
        UploadingAdapter.this.notifyDataSetChanged();
    }

    public void onDataChange(int position, int progress){
        // Out-of-range positions are ignored, but the whole list is still redrawn.
        if (list.size() > position)
        {
            list.get(position).setCurrentProgress(progress);
        }
        UploadingAdapter.this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_child, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.setData(position);

    }

    public UploadBean getData(int position){
        // Returns null instead of throwing when position is at or past the end.
        return list.size() > position ? list.get(position) : null;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView apkName;
        ProgressBar progressBar;
        TextView cancelButton;
        TextView progressText;
        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.upload_child_icon);
            apkName = view.findViewById(R.id.upload_apk_name);
            progressBar = view.findViewById(R.id.progress_uploadscript);
            cancelButton = view.findViewById(R.id.tv_cancel);
            progressText = view.findViewById(R.id.tv_progress);
        }

        public void setData(int position)
        {
            final UploadBean bean = list.get(position);
            byte[] iconByte = bean.getIconByte();
            if (iconByte != null)
            {
                Bitmap bitmap = ImageUtils.bytes2Bimap(iconByte);
                if (bitmap != null)
                {
                    icon.setImageBitmap(bitmap);
                }else
                {
                    icon.setImageResource(R.mipmap.ic_launcher);
                }
            }else
            {
                icon.setImageResource(R.mipmap.ic_launcher);
            }
            apkName.setText(bean.getFileName() != null ? bean.getFileName() :"");
            // The integer is shown as-is as a percentage: 42 sets the bar to 42 and the text to
            // "42%". The bar's scale is whatever maximum the layout gives it.
            int currentProgress = bean.getCurrentProgress();

            progressBar.setProgress(currentProgress);
            progressText.setText(currentProgress+"%");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the upload, drops its saved row so nothing resumes, and so frees the one upload slot.
                    UploadAppManager.getInstance(mContext).stop();
                    // stop() above is given no reference to this bean, so which upload halts is
                    // decided inside UploadAppManager. The DAO row is removed first, then the list
                    // entries matched by id.
                    DbHelper.getInstance().getUploadBeanDao().delete(bean);
                    delete(bean);
                }
            });
        }
    }
}
