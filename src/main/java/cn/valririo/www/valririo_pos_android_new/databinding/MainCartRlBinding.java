/*
 * Binds main_cart_rl, a LinearLayout holding quantity and discount texts; bind casts the root, and
 * the constructor fills both fields with findViewById lookups below it.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of main_cart_rl (the cart's count and discount lines). */
public final class MainCartRlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView qtyTv;

  @NonNull
  public final TextView discountTv;

  private MainCartRlBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.qtyTv = rootView.findViewById(R.id.qty_tv);
    this.discountTv = rootView.findViewById(R.id.discount_tv);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainCartRlBinding bind(@NonNull View rootView) {
    // MainSaleListBinding builds this binding by passing the view it finds under
    // main_cart_rl_container.
    return new MainCartRlBinding((LinearLayout) rootView);
  }
}
