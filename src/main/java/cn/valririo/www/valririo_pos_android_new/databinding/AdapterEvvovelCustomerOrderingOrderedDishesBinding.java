/*
 * Binds one ordered-dish row: four text views plus a nested ListView, all under a LinearLayout
 * root. inflate builds the row against an optional parent and attaches it only when asked. bind
 * finds the five views in a fixed order inside a labeled block and throws a NullPointerException
 * naming the first one missing; otherwise it returns a binding holding them all.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_evvovel_customer_ordering_ordered_dishes. */
public final class AdapterEvvovelCustomerOrderingOrderedDishesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView nameTv;

  @NonNull
  public final AppCompatTextView qtyTv;

  @NonNull
  public final AppCompatTextView subtotalTv;

  @NonNull
  public final AppCompatTextView tagTv;

  @NonNull
  public final ListView groupProductLs;

  private AdapterEvvovelCustomerOrderingOrderedDishesBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView nameTv, @NonNull AppCompatTextView qtyTv, @NonNull AppCompatTextView subtotalTv, @NonNull AppCompatTextView tagTv, @NonNull ListView groupProductLs) {
    this.rootView = rootView;
    this.nameTv = nameTv;
    this.qtyTv = qtyTv;
    this.subtotalTv = subtotalTv;
    this.tagTv = tagTv;
    this.groupProductLs = groupProductLs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEvvovelCustomerOrderingOrderedDishesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout attributes with attach set to false, so attaching happens only
    // in the addView below. parent must therefore be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_evvovel_customer_ordering_ordered_dishes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterEvvovelCustomerOrderingOrderedDishesBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so on a break it names the missing view. For example,
    // with tag_tv absent, the first three views are found, id is R.id.tag_tv, and group_product_ls
    // is never searched.
    int id;
    missingId: {
      id = R.id.name_tv;
      AppCompatTextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.qty_tv;
      AppCompatTextView qtyTv = ViewBindings.findChildViewById(rootView, id);
      if (qtyTv == null) {
        break missingId;
      }

      id = R.id.subtotal_tv;
      AppCompatTextView subtotalTv = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTv == null) {
        break missingId;
      }

      id = R.id.tag_tv;
      AppCompatTextView tagTv = ViewBindings.findChildViewById(rootView, id);
      if (tagTv == null) {
        break missingId;
      }

      id = R.id.group_product_ls;
      ListView groupProductLs = ViewBindings.findChildViewById(rootView, id);
      if (groupProductLs == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a LinearLayout.
      return new AdapterEvvovelCustomerOrderingOrderedDishesBinding((LinearLayout) rootView, nameTv, qtyTv, subtotalTv, tagTv, groupProductLs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
