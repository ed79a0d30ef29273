/*
 * Binds the title row of the ordered-dishes list: a LinearLayout holding a time text view and an
 * amount text view. inflate builds it against an optional parent and attaches it only on request.
 * bind looks up time_tv and then amount_tv, and throws a NullPointerException naming the first one
 * it cannot find.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_evvovel_customer_ordering_ordered_dishes_title. */
public final class AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView timeTv;

  @NonNull
  public final AppCompatTextView amountTv;

  private AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView timeTv, @NonNull AppCompatTextView amountTv) {
    this.rootView = rootView;
    this.timeTv = timeTv;
    this.amountTv = amountTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, not by the inflater, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_evvovel_customer_ordering_ordered_dishes_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding bind(@NonNull View rootView) {
    // Holds the id under lookup. If time_tv is found but amount_tv is not, id is R.id.amount_tv
    // when the block is left, and the message names amount_tv.
    int id;
    missingId: {
      id = R.id.time_tv;
      AppCompatTextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.amount_tv;
      AppCompatTextView amountTv = ViewBindings.findChildViewById(rootView, id);
      if (amountTv == null) {
        break missingId;
      }

      return new AdapterEvvovelCustomerOrderingOrderedDishesTitleBinding((LinearLayout) rootView, timeTv, amountTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
