/*
 * Binds the ordering layout. The bar and the search list are found directly. The two included
 * sub-layouts are each wrapped by their own binding class, so their children are reached through
 * mainCtgProductContainer and mainSaleListContainer. All lookups happen in the constructor; bind
 * only casts the root to LinearLayout and constructs.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderBar;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of activity_evvovel_take_order (the table ordering screen). */
public final class ActivityEvvovelTakeOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EvvoVelTakeOrderBar barCl;

  @NonNull
  public final RecyclerView searchRv;

  @NonNull
  public final MainCtgProductLlBinding mainCtgProductContainer;

  @NonNull
  public final MainSaleListBinding mainSaleListContainer;

  private ActivityEvvovelTakeOrderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.barCl = rootView.findViewById(R.id.bar_cl);
    this.searchRv = rootView.findViewById(R.id.search_rv);
    // The roots of the included layouts are passed to MainCtgProductLlBinding.bind and
    // MainSaleListBinding.bind, which resolve the views inside each include.
    this.mainCtgProductContainer = MainCtgProductLlBinding.bind(rootView.findViewById(R.id.main_ctg_product_container));
    this.mainSaleListContainer = MainSaleListBinding.bind(rootView.findViewById(R.id.main_sale_list_container));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEvvovelTakeOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches the returned root.
    return bind(inflater.inflate(R.layout.activity_evvovel_take_order, null, false));
  }

  @NonNull
  public static ActivityEvvovelTakeOrderBinding bind(@NonNull View rootView) {
    return new ActivityEvvovelTakeOrderBinding((LinearLayout) rootView);
  }
}
