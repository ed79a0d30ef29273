/*
 * Holds references to a product label and two status containers, one for waiting and one for
 * serving at once, from adapter_evvovel_product_delay_production. inflate takes an optional parent
 * and an attach flag. bind verifies the three child ids in order before calling the constructor,
 * and throws with the name of the first one absent.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_evvovel_product_delay_production. */
public final class AdapterEvvovelProductDelayProductionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView productTv;

  @NonNull
  public final LinearLayout waitStatusLl;

  @NonNull
  public final LinearLayout serveAtOnceStatusLl;

  private AdapterEvvovelProductDelayProductionBinding(@NonNull LinearLayout rootView, @NonNull TextView productTv,
      @NonNull LinearLayout waitStatusLl, @NonNull LinearLayout serveAtOnceStatusLl) {
    this.rootView = rootView;
    this.productTv = productTv;
    this.waitStatusLl = waitStatusLl;
    this.serveAtOnceStatusLl = serveAtOnceStatusLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEvvovelProductDelayProductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent as the inflate root lets the layout's root get LayoutParams from it. The
    // false flag keeps the inflater from attaching it; attaching, if asked for, happens on the
    // next line instead.
    View root = inflater.inflate(R.layout.adapter_evvovel_product_delay_production, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterEvvovelProductDelayProductionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.product_tv;
      TextView productTv = ViewBindings.findChildViewById(rootView, id);
      if (productTv == null) {
        break missingId;
      }
      id = R.id.wait_status_ll;
      LinearLayout waitStatusLl = ViewBindings.findChildViewById(rootView, id);
      if (waitStatusLl == null) {
        break missingId;
      }
      id = R.id.serve_at_once_status_ll;
      LinearLayout serveAtOnceStatusLl = ViewBindings.findChildViewById(rootView, id);
      if (serveAtOnceStatusLl == null) {
        break missingId;
      }
      // waitStatusLl and serveAtOnceStatusLl are both LinearLayouts, so only the argument order
      // keeps them from being swapped. The compiler would not catch an exchange.
      return new AdapterEvvovelProductDelayProductionBinding((LinearLayout) rootView, productTv, waitStatusLl,
          serveAtOnceStatusLl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
