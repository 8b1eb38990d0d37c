/*
 * Looks up each view of ThirdBindEmailActivity by id inside a root view, casts it to its field's
 * type and stores it in the activity. The two clickable views also get debounced listeners that
 * forward to onViewClicked. The constructor must run after the activity's layout is set, because
 * every lookup is required and fails for an absent id. unbind() undoes the work: it clears the
 * activity's fields and detaches both listeners, and a second call throws.
 */
package com.brivitor.global.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivitor.global.R;

import brivitor.netlibrary.widget.RippleView;

/**
 * Binds the views of ThirdBindEmailActivity by id and routes clicks on next_tv and
 * tv_send_code_againt to onViewClicked. The two click views are kept so unbind() can detach
 * their listeners.
 */
public class ThirdBindEmailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind() and checked there as the already-unbound flag.
   */
  private ThirdBindEmailActivity target;

  private View nextTvView;

  private View sendCodeAgaintView;

  @UiThread
  public ThirdBindEmailActivity_ViewBinding(ThirdBindEmailActivity target) {
    // With no root given, the window's decor view is searched, so every id must be in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThirdBindEmailActivity_ViewBinding(final ThirdBindEmailActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView throws IllegalStateException naming the description string
    // when the id is absent, so a layout without next_tv fails here rather than later through a
    // null field.
    view = Utils.findRequiredView(source, R.id.next_tv, "field 'mSubmitTv' and method 'onViewClicked'");
    target.mSubmitTv = Utils.castView(view, R.id.next_tv, "field 'mSubmitTv'", RippleView.class);
    // Kept so unbind() can remove this view's listener after the activity's field has been
    // cleared.
    nextTvView = view;
    // The debouncing listener drops rapid repeated clicks, so one burst of taps reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mBrivitorTipTv = Utils.findRequiredViewAsType(source, R.id.tv_brivitor_tip, "field 'mBrivitorTipTv'", TextView.class);
    target.mEmailEv = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEv'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'mPasswordEt'", EditText.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_code_againt, "field 'mSendCodeAgaintTv' and method 'onViewClicked'");
    target.mSendCodeAgaintTv = Utils.castView(view, R.id.tv_send_code_againt, "field 'mSendCodeAgaintTv'", TextView.class);
    sendCodeAgaintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mBindExplanationLayout = Utils.findRequiredViewAsType(source, R.id.layout_bind_explanation, "field 'mBindExplanationLayout'", LinearLayout.class);
    target.mVerificationLayout = Utils.findRequiredViewAsType(source, R.id.layout_verification_code, "field 'mVerificationLayout'", LinearLayout.class);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.layout_password, "field 'mPasswordLayout'", LinearLayout.class);
    target.mEmailLineV = Utils.findRequiredView(source, R.id.line_email_v, "field 'mEmailLineV'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ThirdBindEmailActivity target = this.target;
    // The first unbind set target to null, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubmitTv = null;
    target.mBrivitorTipTv = null;
    target.mEmailEv = null;
    target.mPasswordEt = null;
    target.mCodeEt = null;
    target.mSendCodeAgaintTv = null;
    target.mBindExplanationLayout = null;
    target.mVerificationLayout = null;
    target.mPasswordLayout = null;
    target.mEmailLineV = null;

    // Each anonymous listener captures target, so detaching them stops these views from holding
    // the activity.
    nextTvView.setOnClickListener(null);
    nextTvView = null;
    sendCodeAgaintView.setOnClickListener(null);
    sendCodeAgaintView = null;
  }
}
