/*
 * Binds WaitOnlinePayScannerActivity's views from a source view and sends clicks on the close and
 * scan-mode views to the activity's onClick through debouncing listeners. The constructor fills
 * the target's fields. unbind clears those fields and removes the two click listeners, and it can
 * succeed only once.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WaitOnlinePayScannerActivity_ViewBinding implements Unbinder {
  private WaitOnlinePayScannerActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the target's own
   * fields are cleared.
   */
  private View closeLlView;

  private View scanModeIbView;

  @UiThread
  public WaitOnlinePayScannerActivity_ViewBinding(WaitOnlinePayScannerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, and ButterKnife fails the binding if the id is missing or the view
    // has another type.
    target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
    target.inputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'inputEt'", TextView.class);
    target.keyboardLl = Utils.findRequiredViewAsType(source, R.id.keyboard_ll, "field 'keyboardLl'", LinearLayout.class);
    // The description names both the field and the method, so a lookup failure reports both uses
    // of the view.
    view = Utils.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onClick'");
    target.closeLl = Utils.castView(view, R.id.close_ll, "field 'closeLl'", LinearLayout.class);
    closeLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rootRl = Utils.findRequiredViewAsType(source, R.id.root_rl, "field 'rootRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.scan_mode_ib, "field 'scanModeIb' and method 'onClick'");
    target.scanModeIb = Utils.castView(view, R.id.scan_mode_ib, "field 'scanModeIb'", ImageButton.class);
    scanModeIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cameraLl = Utils.findRequiredViewAsType(source, R.id.camera_ll, "field 'cameraLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitOnlinePayScannerActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hintTv = null;
    target.inputEt = null;
    target.keyboardLl = null;
    target.closeLl = null;
    target.rootRl = null;
    target.scanModeIb = null;
    target.cameraLl = null;

    closeLlView.setOnClickListener(null);
    closeLlView = null;
    scanModeIbView.setOnClickListener(null);
    scanModeIbView = null;
  }
}
