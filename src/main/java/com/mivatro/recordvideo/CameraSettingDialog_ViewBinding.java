/*
 * Connects CameraSettingDialog to its inflated layout. The constructor looks up sixteen views by
 * id and casts twelve of them to TextView into the dialog's fields. It gives every one of the
 * sixteen a debouncing click listener that calls the dialog's onClick with the clicked view. It
 * also keeps its own reference to each view, so unbind can detach the listeners, including on the
 * four rows that have no dialog field, and can null the dialog's fields. unbind works once; a
 * second call throws.
 */
package com.mivatro.recordvideo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.shikuang.vlog.R;

public class CameraSettingDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private CameraSettingDialog target;

  /**
   * Held apart from the dialog's field so unbind can still reach the view after that field is
   * nulled.
   */
  private View p4KView;

  private View p1080View;

  private View p720View;

  private View p540View;

  private View p480View;

  private View bitHView;

  private View bitMView;

  private View bitLView;

  private View frame30View;

  private View frame25View;

  private View gridlineOpenView;

  private View gridlineCloseView;

  private View llAboutUsView;

  private View llFeedbackView;

  private View llSettingsView;

  private View llTcqView;

  /**
   * Expects the UI thread, with source being the view inflated from dialog_camera_set, which is
   * what showOtherDialog passes through ButterKnife.bind.
   */
  @UiThread
  public CameraSettingDialog_ViewBinding(CameraSettingDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing from the layout, and
    // castView does the same if the view isn't a TextView.
    view = Utils.findRequiredView(source, R.id.tv_record_resolution_4k, "field 'p4K' and method 'onClick'");
    target.p4K = Utils.castView(view, R.id.tv_record_resolution_4k, "field 'p4K'", TextView.class);
    p4KView = view;
    // The debouncing listener ignores a click that comes while an earlier debounced click is still
    // being handled, so near-simultaneous taps don't run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every binding routes to the same onClick, which tells the rows apart by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_resolution_1080P, "field 'p1080' and method 'onClick'");
    target.p1080 = Utils.castView(view, R.id.tv_record_resolution_1080P, "field 'p1080'", TextView.class);
    p1080View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_resolution_720P, "field 'p720' and method 'onClick'");
    target.p720 = Utils.castView(view, R.id.tv_record_resolution_720P, "field 'p720'", TextView.class);
    p720View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_resolution_540P, "field 'p540' and method 'onClick'");
    target.p540 = Utils.castView(view, R.id.tv_record_resolution_540P, "field 'p540'", TextView.class);
    p540View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_resolution_480P, "field 'p480' and method 'onClick'");
    target.p480 = Utils.castView(view, R.id.tv_record_resolution_480P, "field 'p480'", TextView.class);
    p480View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_bitrate_high, "field 'bitH' and method 'onClick'");
    target.bitH = Utils.castView(view, R.id.tv_record_bitrate_high, "field 'bitH'", TextView.class);
    bitHView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_bitrate_medium, "field 'bitM' and method 'onClick'");
    target.bitM = Utils.castView(view, R.id.tv_record_bitrate_medium, "field 'bitM'", TextView.class);
    bitMView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_bitrate_low, "field 'bitL' and method 'onClick'");
    target.bitL = Utils.castView(view, R.id.tv_record_bitrate_low, "field 'bitL'", TextView.class);
    bitLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_frame_rate_30, "field 'frame30' and method 'onClick'");
    target.frame30 = Utils.castView(view, R.id.tv_record_frame_rate_30, "field 'frame30'", TextView.class);
    frame30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_frame_rate_25, "field 'frame25' and method 'onClick'");
    target.frame25 = Utils.castView(view, R.id.tv_record_frame_rate_25, "field 'frame25'", TextView.class);
    frame25View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_gridlines_open, "field 'gridlineOpen' and method 'onClick'");
    target.gridlineOpen = Utils.castView(view, R.id.tv_record_gridlines_open, "field 'gridlineOpen'", TextView.class);
    gridlineOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record_gridlines_close, "field 'gridlineClose' and method 'onClick'");
    target.gridlineClose = Utils.castView(view, R.id.tv_record_gridlines_close, "field 'gridlineClose'", TextView.class);
    gridlineCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The four navigation rows bind only the click method, so no dialog field is assigned and only
    // this class holds the view.
    view = Utils.findRequiredView(source, R.id.ll_about_us, "method 'onClick'");
    llAboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_feedback, "method 'onClick'");
    llFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings, "method 'onClick'");
    llSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tcq, "method 'onClick'");
    llTcqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Releases the dialog's views and listeners; CallSuper requires any override to call this method
   * too.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraSettingDialog target = this.target;
    // Guards against a second unbind, since every reference below is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the twelve fields assigned in the constructor are cleared here.
    target.p4K = null;
    target.p1080 = null;
    target.p720 = null;
    target.p540 = null;
    target.p480 = null;
    target.bitH = null;
    target.bitM = null;
    target.bitL = null;
    target.frame30 = null;
    target.frame25 = null;
    target.gridlineOpen = null;
    target.gridlineClose = null;

    // Detaching each listener drops its reference back to the dialog, so the views no longer keep
    // the dialog reachable.
    p4KView.setOnClickListener(null);
    p4KView = null;
    p1080View.setOnClickListener(null);
    p1080View = null;
    p720View.setOnClickListener(null);
    p720View = null;
    p540View.setOnClickListener(null);
    p540View = null;
    p480View.setOnClickListener(null);
    p480View = null;
    bitHView.setOnClickListener(null);
    bitHView = null;
    bitMView.setOnClickListener(null);
    bitMView = null;
    bitLView.setOnClickListener(null);
    bitLView = null;
    frame30View.setOnClickListener(null);
    frame30View = null;
    frame25View.setOnClickListener(null);
    frame25View = null;
    gridlineOpenView.setOnClickListener(null);
    gridlineOpenView = null;
    gridlineCloseView.setOnClickListener(null);
    gridlineCloseView = null;
    llAboutUsView.setOnClickListener(null);
    llAboutUsView = null;
    llFeedbackView.setOnClickListener(null);
    llFeedbackView = null;
    llSettingsView.setOnClickListener(null);
    llSettingsView = null;
    llTcqView.setOnClickListener(null);
    llTcqView = null;
  }
}
