/*
 * Shows and dismisses progress dialogs through one shared instance. Each show method builds a
 * MagnaDialog from a layout with an empty convert, shows it with the given cancel options, and
 * stores it along with the context. dimiss dismisses whichever dialogs are stored and clears the
 * references.
 */
package com.brivitor.global.utils;

import android.content.Context;

import com.brivitor.global.R;

import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;

public class DialogProgressUtils {

    public static final int PROGRASS_DOT_TYPE = 34;
    public static final int PROGRASS_CIRCULAR_TYPE = 17;

    private static DialogProgressUtils instance = null;
    public MagnaDialog mDotPrograssDialog;
    public MagnaDialog mCircularPrograssDialog;
    public Context mContext;

    private DialogProgressUtils() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static DialogProgressUtils getInstance() {
        if (instance == null) {
            synchronized (DialogProgressUtils.class) {
                if (instance == null) {
                    instance = new DialogProgressUtils();
                }
            }
        }
        return instance;
    }

    public MagnaDialog showPrograssDot(Context context, boolean cancelOut, boolean cancancel) {
        mContext = context;
        // A new dialog replaces the stored reference without dismissing the earlier one, so dimiss
        // can only close the most recent dot dialog; only this variant calls backgroundLight(0.5).
        mDotPrograssDialog = new MagnaDialog(context, R.layout.dialog_propress_dot) {
            @Override
            public void convert(DialogViewHolder holder) {

            }
        }.backgroundLight(0.5).showDialog(true)
                .setCanceledOnTouchOutside(cancelOut).setCancelAble(cancancel);
        return mDotPrograssDialog;
    }

    public MagnaDialog showPrograssCircular(Context context, boolean cancelOut, boolean cancancel) {
        mContext = context;
        // Same as the dot dialog, but with its own layout and without backgroundLight.
        mCircularPrograssDialog = new MagnaDialog(context, R.layout.dialog_propress_circular) {
            @Override
            public void convert(DialogViewHolder holder) {

            }
        }
                .showDialog(true)
                .setCanceledOnTouchOutside(cancelOut).
                setCancelAble(cancancel);
        return mCircularPrograssDialog;
    }

    public void dimiss() {
        if (null != mCircularPrograssDialog) {
            mCircularPrograssDialog.dismiss();
            mCircularPrograssDialog = null;
        }
        if (null != mDotPrograssDialog) {
            mDotPrograssDialog.dismiss();
            mDotPrograssDialog = null;
        }
        if (null != mContext) {
            mContext = null;
        }
    }

    /**
     * Same as dimiss(), except that the stored context is cleared only when isContext is true, so
     * a caller can keep it for a later dialog.
     */
    public void dimiss(boolean isContext) {
        if (null != mCircularPrograssDialog) {
            mCircularPrograssDialog.dismiss();
            mCircularPrograssDialog = null;
        }
        if (null != mDotPrograssDialog) {
            mDotPrograssDialog.dismiss();
            mDotPrograssDialog = null;
        }
        if (null != mContext && isContext) {
            mContext = null;
        }
    }

}
