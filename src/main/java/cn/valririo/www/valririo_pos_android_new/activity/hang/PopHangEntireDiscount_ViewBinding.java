/*
 * Connects the discount fragment to its layout: the constructor looks up each required view from
 * the source view, casts it into the matching target field, and attaches click listeners that
 * forward to target.onClick. The clickable views are also kept here so that unbind can detach
 * their listeners and clear every field it set on the target.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class PopHangEntireDiscount_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks this binding as already released.
   */
  private PopHangEntireDiscount target;

  private View rootLlView;

  private View discountRlView;

  private View amountRlView;

  /**
   * Kept only here because the target has no field for the close button, yet its listener still
   * has to be removed.
   */
  private View closeIbView;

  @UiThread
  public PopHangEntireDiscount_ViewBinding(PopHangEntireDiscount target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error reported when the layout lacks this view, so a
    // missing id fails at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
    target.rootLl = Utils.castView(view, R.id.root_ll, "field 'rootLl'", LinearLayout.class);
    rootLlView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.discount_rl, "field 'discount_rl' and method 'onClick'");
    target.discount_rl = Utils.castView(view, R.id.discount_rl, "field 'discount_rl'", RelativeLayout.class);
    discountRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.amount_rl, "field 'amount_rl' and method 'onClick'");
    target.amount_rl = Utils.castView(view, R.id.amount_rl, "field 'amount_rl'", RelativeLayout.class);
    amountRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.discount_tv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'discount_tv'", AppCompatTextView.class);
    target.percent_symbol_tv = Utils.findRequiredViewAsType(source, R.id.percent_symbol_tv, "field 'percent_symbol_tv'", AppCompatTextView.class);
    target.keyboardLl = Utils.findRequiredViewAsType(source, R.id.keyboard_ll, "field 'keyboardLl'", FrameLayout.class);
    // Looked up only to attach the click handler; nothing is assigned on the target.
    view = Utils.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    closeIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PopHangEntireDiscount target = this.target;
    // A second unbind call fails here because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLl = null;
    target.discount_rl = null;
    target.amount_rl = null;
    target.discount_tv = null;
    target.percent_symbol_tv = null;
    target.keyboardLl = null;

    // Removing each listener before dropping the reference stops later clicks from reaching a
    // fragment whose views are gone.
    rootLlView.setOnClickListener(null);
    rootLlView = null;
    discountRlView.setOnClickListener(null);
    discountRlView = null;
    amountRlView.setOnClickListener(null);
    amountRlView = null;
    closeIbView.setOnClickListener(null);
    closeIbView = null;
  }
}
