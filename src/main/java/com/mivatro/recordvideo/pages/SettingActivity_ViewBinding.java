/*
 * Wires SettingActivity's view fields and its serial-number click to the inflated layout, and
 * undoes that wiring in unbind. Each findRequired call fails at bind time if the id is missing or
 * the view has another type.
 */
package com.mivatro.recordvideo.pages;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.shikuang.vlog.R;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingActivity target;

  private View llSnView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the root in which the ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvSN = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tvSN'", TextView.class);
    target.tvGjVersion = Utils.findRequiredViewAsType(source, R.id.tv_gujian_version, "field 'tvGjVersion'", TextView.class);
    target.tvJzMode = Utils.findRequiredViewAsType(source, R.id.tv_jz_mode, "field 'tvJzMode'", TextView.class);
    target.tvZcMode = Utils.findRequiredViewAsType(source, R.id.tv_zc_mode, "field 'tvZcMode'", TextView.class);
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.tb_switch, "field 'toggleButton'", ToggleButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_sn, "method 'onSnClick'");
    llSnView = view;
    // The debouncing listener drops further taps until the current one is handled, so one tap
    // sends one getInfo request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSnClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSN = null;
    target.tvGjVersion = null;
    target.tvJzMode = null;
    target.tvZcMode = null;
    target.toggleButton = null;

    // The listener holds target, so it is detached to keep the view from holding on to the
    // activity.
    llSnView.setOnClickListener(null);
    llSnView = null;

    // Superclass bindings are released last, after this level's fields.
    super.unbind();
  }
}
