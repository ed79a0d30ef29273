/*
 * Holds direct references to the views of the fragment_outbound_product_add layout, so callers do
 * not have to look them up by id again. Callers get an instance from inflate, which inflates the
 * layout and passes the result to bind, or from bind alone on a view tree that is already
 * inflated. bind resolves each required child and then either builds the instance or throws. The
 * root LinearLayout is exposed both through getRoot and as contentLayout.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

import com.android.volley.toolbox.NetworkImageView;

public final class FragmentOutboundProductAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout keyboardLl;

  @NonNull
  public final AppCompatTextView nameTv;

  @NonNull
  public final NetworkImageView pictureIv;

  @NonNull
  public final AppCompatTextView qtyTv;

  @NonNull
  public final ValririoDialogTitleBar titleRl;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null. nameTv and qtyTv have the same type, so swapping them at the call
   * site would still compile.
   */
  private FragmentOutboundProductAddBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout keyboardLl, @NonNull AppCompatTextView nameTv,
      @NonNull NetworkImageView pictureIv, @NonNull AppCompatTextView qtyTv,
      @NonNull LinearLayout contentLayout, @NonNull ValririoDialogTitleBar titleRl) {
    this.rootView = rootView;
    this.keyboardLl = keyboardLl;
    this.nameTv = nameTv;
    this.pictureIv = pictureIv;
    this.qtyTv = qtyTv;
    this.contentLayout = contentLayout;
    this.titleRl = titleRl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutboundProductAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation runs with attachToParent forced to false, so the parent only supplies layout
    // parameters, and attachment happens below through addView. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_outbound_product_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutboundProductAddBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before it searches, so a break out of this labeled block leaves id
    // holding the first view that was not found. The views are checked in the order keyboard_ll,
    // name_tv, picture_iv, qty_tv, title_rl.
    missingId: {
      id = R.id.keyboard_ll;
      FrameLayout keyboardLl = ViewBindings.findChildViewById(rootView, id);
      if (keyboardLl == null) {
        break missingId;
      }

      id = R.id.name_tv;
      AppCompatTextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.picture_iv;
      NetworkImageView pictureIv = ViewBindings.findChildViewById(rootView, id);
      if (pictureIv == null) {
        break missingId;
      }

      id = R.id.qty_tv;
      AppCompatTextView qtyTv = ViewBindings.findChildViewById(rootView, id);
      if (qtyTv == null) {
        break missingId;
      }

      // The root itself serves as contentLayout, so contentLayout and getRoot() return the same
      // object. The cast throws ClassCastException if the inflated root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.title_rl;
      ValririoDialogTitleBar titleRl = ViewBindings.findChildViewById(rootView, id);
      if (titleRl == null) {
        break missingId;
      }

      return new FragmentOutboundProductAddBinding((LinearLayout) rootView, keyboardLl, nameTv,
          pictureIv, qtyTv, contentLayout, titleRl);
    }
    // The failing id is turned into its resource name for the message. For example, a layout
    // without qty_tv produces a message ending in a name of the form <package>:id/qty_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
