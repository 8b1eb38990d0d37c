/*
 * Draws a bitmap through a matrix and forwards every key and touch event to one
 * PlayerEventHandler. The bitmap and matrix are held by setters and drawn only when both are set.
 */
package com.brivitor.global.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class PlayerView extends View {
	private Matrix mPlayMatrix;
	private Bitmap mRenderBitmap;
	/** 事件处理 */
	private PlayerEventHandler playerEventHandler;

	public PlayerView(Context context) {
		super(context);
		// Focusable so the view can receive the key events it forwards.
		setFocusable(true);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public void setPlayerEventHandler(PlayerEventHandler playerEventHandler) {
		this.playerEventHandler = playerEventHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if (this.playerEventHandler != null) {
			// Passes the hardware scan code, not the keyCode argument, and returns true whether or
			// not a handler is set.
			this.playerEventHandler.setOnKeyDown(event.getScanCode(), event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.playerEventHandler != null) {
			this.playerEventHandler.setOnKeyUp(event.getScanCode(), event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {

		if (this.playerEventHandler != null) {
			this.playerEventHandler.setOnTouchEvent(event);
		}
		return true;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// Without a super.draw call, background, foreground and scrollbars are never painted.
		if (getPlayBitmap() != null && getPlayMatrix() != null) {
			canvas.drawBitmap(getPlayBitmap(), getPlayMatrix(), null);
		}
	}
	
	/**
	 * Assigning the bitmap or matrix does not redraw by itself; the view must be invalidated to
	 * show the change.
	 */
	public void setPlayBitmap(Bitmap renderBitmap) {
		this.mRenderBitmap = renderBitmap;
	}

	public Bitmap getPlayBitmap() {
		return mRenderBitmap;
	}
	
	public void setPlayMatrix(Matrix playMatrix) {
		this.mPlayMatrix = playMatrix;
	}

	public Matrix getPlayMatrix() {
		return mPlayMatrix;
	}

	/**
	 * 键盘和触屏事件处理者
	 */
	public interface PlayerEventHandler {
		void setOnKeyDown(int keycode, KeyEvent event);

		void setOnKeyUp(int keycode, KeyEvent event);

		/**
		 * 触屏事件
		 */
		void setOnTouchEvent(MotionEvent motionEvent);
	}
}
