/*
 * Binds main_sale_list, the LinearLayout holding the customer row, the sale ListView, the nested
 * cart summary and the hang, clear, detail and checkout controls. bind casts the root, and the
 * constructor fills each field with findViewById in the order the fields are declared. The cart
 * summary is not a plain view: its container is looked up and handed to MainCartRlBinding.bind, so
 * callers reach the cart's quantity and discount texts through mainCartRlContainer.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import com.android.volley.toolbox.NetworkImageView;

/** Typed handles to the views of main_sale_list (customer row, sale lines, cart totals and buttons). */
public final class MainSaleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customerRl;

  /**
   * A Volley NetworkImageView, which can load its picture from a URL through Volley's ImageLoader.
   */
  @NonNull
  public final NetworkImageView customerIv;

  @NonNull
  public final TextView customerNameTv;

  @NonNull
  public final TextView switchTv;

  @NonNull
  public final ListView saleLs;

  /**
   * A nested binding rather than a view; it is built from a child of rootView, so its views belong
   * to this same layout.
   */
  @NonNull
  public final MainCartRlBinding mainCartRlContainer;

  @NonNull
  public final LinearLayout getHangLl;

  @NonNull
  public final View funDv;

  @NonNull
  public final LinearLayout clearLl;

  @NonNull
  public final ImageView detailListIv;

  @NonNull
  public final TextView hangTv;

  @NonNull
  public final TextView checkoutTv;

  private MainSaleListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.customerRl = rootView.findViewById(R.id.customer_rl);
    this.customerIv = rootView.findViewById(R.id.customer_iv);
    this.customerNameTv = rootView.findViewById(R.id.customer_name_tv);
    this.switchTv = rootView.findViewById(R.id.switch_tv);
    this.saleLs = rootView.findViewById(R.id.sale_ls);
    // MainCartRlBinding.bind casts this container to LinearLayout, so main_cart_rl_container must
    // be a LinearLayout in this layout or construction fails with ClassCastException.
    this.mainCartRlContainer = MainCartRlBinding.bind(rootView.findViewById(R.id.main_cart_rl_container));
    this.getHangLl = rootView.findViewById(R.id.get_hang_ll);
    this.funDv = rootView.findViewById(R.id.fun_dv);
    this.clearLl = rootView.findViewById(R.id.clear_ll);
    this.detailListIv = rootView.findViewById(R.id.detail_list_iv);
    this.hangTv = rootView.findViewById(R.id.hang_tv);
    this.checkoutTv = rootView.findViewById(R.id.checkout_tv);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSaleListBinding bind(@NonNull View rootView) {
    return new MainSaleListBinding((LinearLayout) rootView);
  }
}
