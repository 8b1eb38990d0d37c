/*
 * Supplies one list row per File, building each row in code and reusing recycled rows through a
 * ViewHolder kept as the row's tag. getView writes the name, a date from lastModified and, for
 * regular files, the formatted size. The upload button shows only on file rows and passes its own
 * view and the row position to the UploadListener given to setUploadListener. setfiledata replaces
 * the list and makes the list view redraw.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of the file browser: each file or folder with its name and, below it, its date (and
 * size for a file). A file row has an upload button that reports the row to the UploadListener; a
 * folder row has none (tapping the row opens the folder).
 */
public class FileAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<File> files;
    private UploadListener uploadListener;
    /**
     * One formatter shared by all rows and used only from getView; SimpleDateFormat holds state
     * between calls, so it is not shared across threads.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FileAdapter(Context context, ArrayList<File> files) {
        this.mContext = context;
        this.files = files;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Shows the given list (kept by reference) and returns its files as an array.
     */
    public File[] setfiledata(ArrayList<File> files) {
        this.files = files;
        notifyDataSetChanged();
        return files.toArray(new File[0]);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView, which index the list directly,
        // are not reached for it.
        return files == null ? 0 : files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a file when setfiledata reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is built and its holder stored as the tag; a recycled row gets its holder
        // back from the tag and is refilled below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = files.get(position);
        holder.name.setText(file.getName());
        // File.lastModified returns 0 for a file that no longer exists, so such a row shows the
        // epoch instant in the device's time zone.
        String date = dateFormat.format(new Date(file.lastModified()));
        // isFile is false for folders and also for entries that are missing, so both get the
        // folder layout with no size and no button.
        if (file.isFile()) {
            holder.detail.setText(date + "  " + Formatter.formatFileSize(mContext, file.length()));
            holder.upload.setVisibility(View.VISIBLE);
        } else {
            holder.detail.setText(date);
            holder.upload.setVisibility(View.GONE);
        }
        // The listener is set again on every bind because a recycled row would otherwise keep the
        // position of the row it last showed.
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the button does nothing.
                if (uploadListener != null) {
                    uploadListener.upload(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Converts dp to pixels and truncates; for example, 16 dp at density 2.0 gives 32 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private class ViewHolder {
        TextView name;
        TextView detail;
        ImageButton upload;

        View build() {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(8), dp(8), dp(8));
            row.setMinimumHeight(dp(56));

            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(mContext);
            name.setTextColor(Color.BLACK);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setSingleLine(true);
            detail = new TextView(mContext);
            detail.setTextColor(Color.GRAY);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(name);
            texts.addView(detail);
            // Zero width with weight 1 makes the text column take all the width the 48 dp button
            // leaves free.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            upload = new ImageButton(mContext);
            upload.setImageResource(android.R.drawable.ic_menu_upload);
            upload.setBackgroundColor(Color.TRANSPARENT);
            // Not focusable, so a tap elsewhere on the row still reaches the list's item click.
            upload.setFocusable(false);
            row.addView(upload, new LinearLayout.LayoutParams(dp(48), dp(48)));
            return row;
        }
    }

    public interface UploadListener {
        void upload(View v, int pos);
    }
}
