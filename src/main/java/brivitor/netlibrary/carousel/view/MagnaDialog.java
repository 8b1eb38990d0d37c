/*
 * Wraps an Android Dialog whose content view comes from a DialogViewHolder built for a layout ID,
 * and lets a subclass fill that holder in convert. The constructor creates the holder, dialog and
 * window once, and every later method acts on those same objects. Most methods change the window's
 * animation, gravity, dim or size, or pass a listener or flag to the dialog. They return this, so
 * calls can be chained before showDialog puts the dialog on screen.
 */
package brivitor.netlibrary.carousel.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import brivitor.netlibrary.R;

/**
 * 抽象封装的 Dialog，并且支持不同角度的弹出显示
 */

public abstract  class MagnaDialog {
    /**
     * Supplies the root view that becomes the dialog content, and is the object passed to convert.
     */
    private DialogViewHolder dialogViewHolder;
    private Dialog mDialog;
    private View mRootView;
    /**
     * Taken from the dialog after its content is set; all the animation, gravity, dim and size
     * methods go through it.
     */
    private Window mDialogWindow;

    /**
     * 自定义的Dialog对话框。根据给定的资源文件生成的布局，并且拥有独一份的共用的Holder
     * @param context  上下文
     * @param layoutId  布局文件ID
     */
    public MagnaDialog(Context context, int layoutId) {
        this.dialogViewHolder=DialogViewHolder.get(context,layoutId);
        this.mRootView=dialogViewHolder.getConvertView();
        this.mDialog = new Dialog(context, R.style.dialog);
        this.mDialog.setContentView(mRootView);
        this.mDialogWindow = this.mDialog.getWindow();
        // convert runs inside this superclass constructor, so a subclass's own field initializers
        // and constructor body have not run yet when it is called.
        convert(dialogViewHolder);
    }

    /**
     * 抽象方法，给  DialogViewHolder  设置一些全局的 view 属性
     * @param dialogViewHolder   自定义、复用，多态的对话框视图包裹
     */
    public abstract void convert(DialogViewHolder dialogViewHolder);

    /**
     * Static helper that touches no instance; the caller adds buttons and creates the dialog from
     * the returned builder.
     */
    public static AlertDialog.Builder createNormalDialogBuilder(Context context, String title, String msg) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg);
    }

    /**
     * 显示Dialog
     */
    public MagnaDialog showDialog() {
        // Skips showing a dialog that is already visible; this overload keeps whatever window
        // animation was set earlier.
        if (mDialog != null&&!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }
    /**
     * 弹出框阴影背景的亮暗程度
     */
    public MagnaDialog backgroundLight(double light) {
        //如果是[0,1]的范围，就更改value
        if ( !(light<0)&& !(light>1)) {
            // 获取dialog窗口的属性
            WindowManager.LayoutParams layoutParams = mDialogWindow.getAttributes();
            // Only values from 0 to 1 inclusive reach this line, so 0.5 sets dimAmount to 0.5f,
            // while 1.5 or -0.2 leave the attributes untouched and still return this.
            layoutParams.dimAmount = (float) light;
            // Writing the params back with setAttributes is what makes the window apply the new
            // dim value.
            mDialogWindow.setAttributes(layoutParams);
        }
        return this;
    }

    /**
     * 设置底部进出的动画
     */
    @SuppressLint("NewApi")
    public MagnaDialog fromBottomToMiddle() {
        this.mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
        return this;
    }

    /**
     * 从底部弹入，到底部弹出
     */
    public MagnaDialog fromBottom() {
        fromBottomToMiddle();
        // Gravity is set after the shared animation call and combines the bottom edge with
        // horizontal centering.
        this.mDialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return this;
    }

    /**
     * 使用底部进出动画，背景变暗，靠左垂直居中显示
     */
    public MagnaDialog fromLeftToMiddle() {
        this.mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
        // Unlike fromBottom, the left and right variants also add the dim-behind flag, so the
        // content behind the dialog is dimmed.
        this.mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.mDialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return this;
    }

    /**
     * 使用底部进出动画，背景变暗，靠右显示
     */
    public MagnaDialog fromRightToMiddle() {
        this.mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
        this.mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // No vertical gravity bits are set here, only the right edge.
        this.mDialogWindow.setGravity(Gravity.RIGHT);
        return this;
    }

    /**
     * 靠顶部水平居中显示
     */
    public MagnaDialog fromTop() {
        // Reuses fromTopToMiddle for the animation and dim flag, then pins the window to the top
        // edge, centered horizontally.
        fromTopToMiddle();
        this.mDialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return this;
    }

    /**
     * 使用底部进出动画，背景变暗
     */
    public MagnaDialog fromTopToMiddle() {
        this.mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
        this.mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    /**
     * 通过指定的动画进行显示
     * @param animStyleId Dialog 的入场出场动画
     */
    public MagnaDialog showDialog(@StyleRes int animStyleId) {
        this.mDialogWindow.setWindowAnimations(animStyleId);
        // Unlike showDialog(), this overload and the boolean one call show without checking
        // whether the dialog is already visible.
        this.mDialog.show();
        return this;
    }


    /**
     * 使用底部进入、底部弹出的动画显示
     * @param isBottomInBottomOut 未使用
     */
    public MagnaDialog showDialog(boolean isBottomInBottomOut) {
        this.mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
        this.mDialog.show();
        return this;
    }

    /**
     * 设置全屏属性，高和宽均设置为全屏
     */
    public MagnaDialog fullScreen() {
        // Edits the window's current attribute object in place and reports it through
        // onWindowAttributesChanged rather than setAttributes, as backgroundLight does; fullWidth,
        // fullHeight and setWidthAndHeight follow the same pattern.
        WindowManager.LayoutParams layoutParams = mDialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(layoutParams);
        return this;
    }

    /**
     * 设置对话框的按键监听事件
     * @param listener  按键监听的回调
     */
    public MagnaDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mDialog.setOnKeyListener(listener);
        return this;
    }

    /**
     * 横向全屏
     */
    public MagnaDialog fullWidth() {
        WindowManager.LayoutParams layoutParams = mDialogWindow.getAttributes();
        // Height is left as it was, so calling fullHeight afterwards gives the same result as
        // fullScreen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(layoutParams);
        return this;
    }

    /***
     * 纵向全屏
     */
    public MagnaDialog fullHeight() {
        WindowManager.LayoutParams layoutParams = mDialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(layoutParams);
        return this;
    }

    /**
     * 单独设置窗体的宽度和高度信息
     */
    public MagnaDialog setWidthAndHeight(int width, int height) {
        WindowManager.LayoutParams layoutParams = mDialogWindow.getAttributes();
        // Values are passed straight through unchecked, so MATCH_PARENT, WRAP_CONTENT or pixel
        // sizes are all accepted.
        layoutParams.width = width;
        layoutParams.height = height;
        mDialog.onWindowAttributesChanged(layoutParams);
        return this;
    }

    /**
     * 取消当前的弹窗的显示
     */
    public void cancelDialog() {
        // Same visibility check as dismiss, so calling either one on a hidden dialog does nothing.
        if (null!= mDialog&& mDialog.isShowing()) {
            dismiss();
        }
    }

    /**
     * 销毁当前的DialogView视图
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 增加并设置对话销毁的监听事件
     * @param listener 监听的回调
     */
    public MagnaDialog setDialogDismissListener(DialogInterface.OnDismissListener listener) {
        // Each setter passes its listener straight to the wrapped dialog, replacing any listener
        // of the same kind set earlier.
        mDialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * 增加并设置取消的监听事件
     * @param listener 监听的回调
     */
    public MagnaDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * 是否能够取消，能取消的意思就是点击"返回键"时，用户的操作
     */
    public MagnaDialog setCancelAble(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 是否允许在外部点击时取消对话框
     */
    public MagnaDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


}
