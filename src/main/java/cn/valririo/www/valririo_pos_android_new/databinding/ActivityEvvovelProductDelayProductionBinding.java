/*
 * Gives typed access to the seven child views of the delay-production layout, whose root must be a
 * LinearLayout. inflate builds the layout with no parent and hands it to bind. bind looks up each
 * required id in a fixed order. It then either returns a binding holding all seven views or
 * throws, naming the first id it could not find.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;

/** Typed handles to the views of activity_evvovel_product_delay_production. */
public final class ActivityEvvovelProductDelayProductionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ValririoTitleBar titleBar;

  @NonNull
  public final LinearLayout waitSelectAllLl;

  @NonNull
  public final LinearLayout serveAtOnceSelectAllLl;

  @NonNull
  public final RecyclerView productRv;

  @NonNull
  public final TextView subtotalTv;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button confirmBtn;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityEvvovelProductDelayProductionBinding(@NonNull LinearLayout rootView, @NonNull ValririoTitleBar titleBar,
      @NonNull LinearLayout waitSelectAllLl, @NonNull LinearLayout serveAtOnceSelectAllLl, @NonNull RecyclerView productRv,
      @NonNull TextView subtotalTv, @NonNull Button cancelBtn, @NonNull Button confirmBtn) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.waitSelectAllLl = waitSelectAllLl;
    this.serveAtOnceSelectAllLl = serveAtOnceSelectAllLl;
    this.productRv = productRv;
    this.subtotalTv = subtotalTv;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEvvovelProductDelayProductionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the root unattached; the caller adds
    // getRoot() to a window or container.
    return bind(inflater.inflate(R.layout.activity_evvovel_product_delay_production, null, false));
  }

  @NonNull
  public static ActivityEvvovelProductDelayProductionBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so once a lookup fails and breaks out of the labeled block, it
    // still names the view that was missing.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss. For example, if title_bar exists but
      // wait_select_all_ll does not, id stays R.id.wait_select_all_ll and nothing after it is
      // searched.
      id = R.id.title_bar;
      ValririoTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      id = R.id.wait_select_all_ll;
      LinearLayout waitSelectAllLl = ViewBindings.findChildViewById(rootView, id);
      if (waitSelectAllLl == null) {
        break missingId;
      }
      id = R.id.serve_at_once_select_all_ll;
      LinearLayout serveAtOnceSelectAllLl = ViewBindings.findChildViewById(rootView, id);
      if (serveAtOnceSelectAllLl == null) {
        break missingId;
      }
      id = R.id.product_rv;
      RecyclerView productRv = ViewBindings.findChildViewById(rootView, id);
      if (productRv == null) {
        break missingId;
      }
      id = R.id.subtotal_tv;
      TextView subtotalTv = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTv == null) {
        break missingId;
      }
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }
      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }
      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityEvvovelProductDelayProductionBinding((LinearLayout) rootView, titleBar, waitSelectAllLl,
          serveAtOnceSelectAllLl, productRv, subtotalTv, cancelBtn, confirmBtn);
    }
    // getResourceName gives the package-qualified name of the missing id, so the message shows
    // which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
