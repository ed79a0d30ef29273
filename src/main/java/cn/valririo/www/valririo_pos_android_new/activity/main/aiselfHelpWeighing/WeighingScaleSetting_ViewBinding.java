/*
 * Connects WeighingScaleSetting's annotated fields and its click handler to views in the root
 * layout. The constructor looks up each required view by id, casts it and assigns it to the
 * target. It also attaches a debouncing click listener to the unit, protocol and logs rows, and
 * each listener forwards to target.onClick. References to those three rows are kept so that unbind
 * can detach their listeners. unbind clears every field and listener, and it may be called only
 * once.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WeighingScaleSetting_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private WeighingScaleSetting target;

  private View unitLayoutView;

  private View protocolLayoutView;

  private View logsLayoutView;

  @UiThread
  public WeighingScaleSetting_ViewBinding(final WeighingScaleSetting target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is absent or the view has another type, and the string names the
    // field in that failure message.
    target.weighingScaleProtocoRv = Utils.findRequiredViewAsType(source, R.id.weighing_scale_protoco_rv, "field 'weighingScaleProtocoRv'", RecyclerView.class);
    target.local_address_tv = Utils.findRequiredViewAsType(source, R.id.local_address_tv, "field 'local_address_tv'", TextView.class);
    target.address_port_tv = Utils.findRequiredViewAsType(source, R.id.address_port_tv, "field 'address_port_tv'", TextView.class);
    target.weighingScaleUnitTv = Utils.findRequiredViewAsType(source, R.id.weighing_scale_unit_tv, "field 'weighingScaleUnitTv'", TextView.class);
    // The unit row is both a bound field and a click source, so it is found once, then cast and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.weighing_scale_unit_ll, "field 'weighingScaleUnitLl' and method 'onClick'");
    target.weighingScaleUnitLl = Utils.castView(view, R.id.weighing_scale_unit_ll, "field 'weighingScaleUnitLl'", LinearLayout.class);
    unitLayoutView = view;
    // The debouncing listener drops rapid repeat taps before calling onClick, which dispatches on
    // the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.weighing_scale_protoco_ll, "method 'onClick'");
    protocolLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.weighing_scale_logs_ll, "method 'onClick'");
    logsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeighingScaleSetting target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weighingScaleProtocoRv = null;
    target.local_address_tv = null;
    target.address_port_tv = null;
    target.weighingScaleUnitTv = null;
    target.weighingScaleUnitLl = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    unitLayoutView.setOnClickListener(null);
    unitLayoutView = null;
    protocolLayoutView.setOnClickListener(null);
    protocolLayoutView = null;
    logsLayoutView.setOnClickListener(null);
    logsLayoutView = null;
  }
}
