/*
 * Binds the fragment_popup_add_product_attribute layout: name, price and quantity edit texts, add
 * and subtract image views, OK and Cancel buttons, a price title and a symbol text, and a
 * ValririoDialogTitleBar. Both inflate overloads end in bind. bind resolves the ten required
 * children one by one and then constructs the instance, and the first child that cannot be found
 * aborts with a NullPointerException naming it. The root LinearLayout also serves as containerLl.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

public final class FragmentPopupAddProductAttributeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView addIv;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final LinearLayout containerLl;

  @NonNull
  public final AppCompatEditText nameEt;

  @NonNull
  public final Button okBtn;

  @NonNull
  public final AppCompatEditText priceEt;

  @NonNull
  public final TextView priceTitleName;

  @NonNull
  public final AppCompatEditText qtyEt;

  @NonNull
  public final AppCompatImageView subtractIv;

  @NonNull
  public final TextView symbolTv;

  @NonNull
  public final ValririoDialogTitleBar titleRl;

  /**
   * Three AppCompatEditText parameters, two Button parameters and two AppCompatImageView
   * parameters are positional and share types. The argument order in bind must match this list
   * exactly, or fields silently get the wrong views.
   */
  private FragmentPopupAddProductAttributeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView addIv, @NonNull Button cancelBtn,
      @NonNull AppCompatEditText nameEt,
      @NonNull Button okBtn, @NonNull AppCompatEditText priceEt, @NonNull TextView priceTitleName,
      @NonNull AppCompatEditText qtyEt, @NonNull LinearLayout containerLl,
      @NonNull AppCompatImageView subtractIv,
      @NonNull TextView symbolTv, @NonNull ValririoDialogTitleBar titleRl) {
    this.rootView = rootView;
    this.addIv = addIv;
    this.cancelBtn = cancelBtn;
    this.nameEt = nameEt;
    this.okBtn = okBtn;
    this.priceEt = priceEt;
    this.priceTitleName = priceTitleName;
    this.qtyEt = qtyEt;
    this.containerLl = containerLl;
    this.subtractIv = subtractIv;
    this.symbolTv = symbolTv;
    this.titleRl = titleRl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPopupAddProductAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience overload passes no parent, so the inflated root gets no parent layout
    // parameters and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPopupAddProductAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false during inflation, and attachment is done by addView below.
    // This call throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_popup_add_product_attribute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPopupAddProductAttributeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a check breaks out, id names the first missing view
    // in this order: add_iv, cancel_btn, name_et, ok_btn, price_et, price_title_name, qty_et,
    // subtract_iv, symbol_tv, title_rl.
    missingId: {
      id = R.id.add_iv;
      AppCompatImageView addIv = ViewBindings.findChildViewById(rootView, id);
      if (addIv == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.name_et;
      AppCompatEditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.price_et;
      AppCompatEditText priceEt = ViewBindings.findChildViewById(rootView, id);
      if (priceEt == null) {
        break missingId;
      }

      id = R.id.price_title_name;
      TextView priceTitleName = ViewBindings.findChildViewById(rootView, id);
      if (priceTitleName == null) {
        break missingId;
      }

      id = R.id.qty_et;
      AppCompatEditText qtyEt = ViewBindings.findChildViewById(rootView, id);
      if (qtyEt == null) {
        break missingId;
      }

      // containerLl is the root cast to LinearLayout, not a child lookup, and the cast throws
      // ClassCastException if the layout's root is some other type.
      LinearLayout containerLl = (LinearLayout) rootView;

      id = R.id.subtract_iv;
      AppCompatImageView subtractIv = ViewBindings.findChildViewById(rootView, id);
      if (subtractIv == null) {
        break missingId;
      }

      id = R.id.symbol_tv;
      TextView symbolTv = ViewBindings.findChildViewById(rootView, id);
      if (symbolTv == null) {
        break missingId;
      }

      id = R.id.title_rl;
      ValririoDialogTitleBar titleRl = ViewBindings.findChildViewById(rootView, id);
      if (titleRl == null) {
        break missingId;
      }

      // containerLl is passed twice, once as rootView and once as containerLl, so getRoot() and
      // the containerLl field refer to the same view.
      return new FragmentPopupAddProductAttributeBinding(containerLl, addIv, cancelBtn,
          nameEt, okBtn, priceEt, priceTitleName, qtyEt, containerLl, subtractIv, symbolTv, titleRl
      );
    }
    // The int id is converted to its resource entry name for the message. For example, a missing
    // symbol_tv yields a message ending in <package>:id/symbol_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
