/*
 * Binds ServiceOptionsActivity's views in ButterKnife's generated style. The constructor finds
 * each view by id under the root view, casts it into the activity's field, and gives the five
 * clickable views a debouncing listener that forwards to onViewClicked. The two "faster" labels
 * are bound without listeners. unbind nulls those fields and detaches the listeners, and it may
 * run only once per binding.
 */
package com.brivitor.global.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivitor.global.R;

import brivitor.netlibrary.widget.RippleView;

public class ServiceOptionsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings are already released.
   */
  private ServiceOptionsActivity target;

  /**
   * Kept apart from the target's fields so unbind can still detach this listener after those
   * fields are nulled.
   */
  private View viewEngineRoomHw;

  private View viewEngineRoomTw;

  private View viewRbHw;

  private View viewRbTw;

  private View viewBtnNext;

  @UiThread
  public ServiceOptionsActivity_ViewBinding(ServiceOptionsActivity target) {
    // Uses the window's decor view as the root, so the content view must be set first;
    // ServiceOptionsActivity calls setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceOptionsActivity_ViewBinding(final ServiceOptionsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.layout_engine_room_hw, "field 'mEngineRoomHWLayout' and method 'onViewClicked'");
    target.mEngineRoomHWLayout = Utils.castView(view, R.id.layout_engine_room_hw, "field 'mEngineRoomHWLayout'", LinearLayout.class);
    viewEngineRoomHw = view;
    // The debouncing listener ignores a click that arrives too soon after one it has just
    // forwarded, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_engine_room_tw, "field 'mEngineRoomTWLayout' and method 'onViewClicked'");
    target.mEngineRoomTWLayout = Utils.castView(view, R.id.layout_engine_room_tw, "field 'mEngineRoomTWLayout'", LinearLayout.class);
    viewEngineRoomTw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_hw, "field 'mLosCb' and method 'onViewClicked'");
    target.mLosCb = Utils.castView(view, R.id.rb_hw, "field 'mLosCb'", CheckBox.class);
    viewRbHw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_tw, "field 'mTwCb' and method 'onViewClicked'");
    target.mTwCb = Utils.castView(view, R.id.rb_tw, "field 'mTwCb'", CheckBox.class);
    viewRbTw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mSubmitTv' and method 'onViewClicked'");
    target.mSubmitTv = Utils.castView(view, R.id.btn_next, "field 'mSubmitTv'", RippleView.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Display-only labels, so they are found and cast in one step with no click handler.
    target.mFasterHWTv = Utils.findRequiredViewAsType(source, R.id.tv_faster_hw_tv, "field 'mFasterHWTv'", TextView.class);
    target.mFasterTWTv = Utils.findRequiredViewAsType(source, R.id.tv_faster_tw_tv, "field 'mFasterTWTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceOptionsActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEngineRoomHWLayout = null;
    target.mEngineRoomTWLayout = null;
    target.mLosCb = null;
    target.mTwCb = null;
    target.mSubmitTv = null;
    target.mFasterHWTv = null;
    target.mFasterTWTv = null;

    // Removing the listeners drops their references to the activity, since each anonymous listener
    // holds the final target.
    viewEngineRoomHw.setOnClickListener(null);
    viewEngineRoomHw = null;
    viewEngineRoomTw.setOnClickListener(null);
    viewEngineRoomTw = null;
    viewRbHw.setOnClickListener(null);
    viewRbHw = null;
    viewRbTw.setOnClickListener(null);
    viewRbTw = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
