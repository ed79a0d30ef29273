/*
 * Binds main_ctg_product_ll, a LinearLayout root holding a category ListView and a product
 * GridView; bind casts the root, and the constructor looks both children up with findViewById.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of main_ctg_product_ll (category list and product grid). */
public final class MainCtgProductLlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView ctgLs;

  @NonNull
  public final GridView productGv;

  private MainCtgProductLlBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // findViewById searches the whole subtree below the root, so the list and grid may sit at any
    // depth of the layout.
    this.ctgLs = rootView.findViewById(R.id.ctg_ls);
    this.productGv = rootView.findViewById(R.id.product_gv);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainCtgProductLlBinding bind(@NonNull View rootView) {
    return new MainCtgProductLlBinding((LinearLayout) rootView);
  }
}
