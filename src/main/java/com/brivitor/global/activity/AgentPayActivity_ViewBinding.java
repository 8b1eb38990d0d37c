/*
 * Connects AgentPayActivity's annotated fields and click handler to its layout through the Butter
 * Knife Unbinder contract. Each lookup uses Utils, which throws when the id is missing or the view
 * has the wrong type, with a message naming the field. The clickable views are kept in fields so
 * unbind can detach their listeners after clearing the activity's view fields.
 */
package com.brivitor.global.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivitor.global.R;

import brivitor.netlibrary.widget.RippleView;

/**
 * Binds the activity's views by id and routes the four tab and button clicks to onViewClicked.
 * unbind reverses all of it.
 */
public class AgentPayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AgentPayActivity target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View backView;
  private View tvFreeTryView;
  private View tvCodeInChargeView;
  private View submitTvView;

  @UiThread
  public AgentPayActivity_ViewBinding(AgentPayActivity target) {
    // Uses the window's decor view as the search root, so an id anywhere in the content layout is
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgentPayActivity_ViewBinding(final AgentPayActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method, so a missing id produces an error
    // that points at both.
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onViewClicked'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
    backView = view;
    // Butter Knife's debouncing listener drops rapid repeated clicks before they reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are only looked up and cast to their field type.
    target.mToolBarTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mToolBarTv'", TextView.class);
    target.mGoodsImv = Utils.findRequiredViewAsType(source, R.id.tv_shop_introduction, "field 'mGoodsImv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_free_try, "field 'mFreeTrialTv' and method 'onViewClicked'");
    target.mFreeTrialTv = Utils.castView(view, R.id.tv_free_try, "field 'mFreeTrialTv'", TextView.class);
    tvFreeTryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_code_in_charge, "field 'mExchangeCodeTv' and method 'onViewClicked'");
    target.mExchangeCodeTv = Utils.castView(view, R.id.tv_code_in_charge, "field 'mExchangeCodeTv'", TextView.class);
    tvCodeInChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_tv, "field 'mBuySubmitTv' and method 'onViewClicked'");
    target.mBuySubmitTv = Utils.castView(view, R.id.submit_tv, "field 'mBuySubmitTv'", RippleView.class);
    submitTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgentPayActivity target = this.target;
    // A second unbind call fails here instead of clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mToolBarTv = null;
    target.mGoodsImv = null;
    target.mFreeTrialTv = null;
    target.mExchangeCodeTv = null;
    target.mBuySubmitTv = null;

    // Removing the listeners stops the views from holding the activity through the anonymous click
    // handlers.
    backView.setOnClickListener(null);
    backView = null;
    tvFreeTryView.setOnClickListener(null);
    tvFreeTryView = null;
    tvCodeInChargeView.setOnClickListener(null);
    tvCodeInChargeView = null;
    submitTvView.setOnClickListener(null);
    submitTvView = null;
  }
}
