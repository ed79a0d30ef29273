/*
 * Gives typed access to the views of the checkout discount-input popup layout. inflate builds the
 * layout and hands its root to bind. bind looks up fourteen required child views by id and stores
 * them, with the root, in one instance whose fields never change. bind stops at the first id it
 * cannot find and throws, so an instance exists only when every view was found.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

/** Typed handles to the views of pop_checkout_discount_input. */
public final class PopCheckoutDiscountInputBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and handed out through getRoot; bind casts it to
   * LinearLayout before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The app's dialog title bar; its text is set through its own setTitleName.
   */
  @NonNull
  public final ValririoDialogTitleBar titleBar;

  @NonNull
  public final TextView currencyTv;

  @NonNull
  public final TextView beforeMoneyTv;

  @NonNull
  public final LinearLayout discountLl;

  @NonNull
  public final TextView discountTv;

  @NonNull
  public final LinearLayout subLl;

  @NonNull
  public final TextView currencyTv2;

  @NonNull
  public final TextView subMoneyTv;

  @NonNull
  public final LinearLayout afterMoneyLl;

  @NonNull
  public final TextView afterMoneyTv;

  @NonNull
  public final TextView afterMoneySubTv;

  @NonNull
  public final TextView extPayInfoTv;

  /**
   * Bound with no adapter or layout manager, so it shows no rows until the caller sets both.
   */
  @NonNull
  public final RecyclerView discountRv;

  @NonNull
  public final FrameLayout keyboardFl;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private PopCheckoutDiscountInputBinding(@NonNull LinearLayout rootView,
      @NonNull ValririoDialogTitleBar titleBar,
      @NonNull TextView currencyTv,
      @NonNull TextView beforeMoneyTv,
      @NonNull LinearLayout discountLl,
      @NonNull TextView discountTv,
      @NonNull LinearLayout subLl,
      @NonNull TextView currencyTv2,
      @NonNull TextView subMoneyTv,
      @NonNull LinearLayout afterMoneyLl,
      @NonNull TextView afterMoneyTv,
      @NonNull TextView afterMoneySubTv,
      @NonNull TextView extPayInfoTv,
      @NonNull RecyclerView discountRv,
      @NonNull FrameLayout keyboardFl) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.currencyTv = currencyTv;
    this.beforeMoneyTv = beforeMoneyTv;
    this.discountLl = discountLl;
    this.discountTv = discountTv;
    this.subLl = subLl;
    this.currencyTv2 = currencyTv2;
    this.subMoneyTv = subMoneyTv;
    this.afterMoneyLl = afterMoneyLl;
    this.afterMoneyTv = afterMoneyTv;
    this.afterMoneySubTv = afterMoneySubTv;
    this.extPayInfoTv = extPayInfoTv;
    this.discountRv = discountRv;
    this.keyboardFl = keyboardFl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopCheckoutDiscountInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater turn the root's layout_ attributes into LayoutParams of the
    // parent's type. attachToRoot is false so the result is the layout's own root rather than the
    // parent, and adding it is left to the next step.
    View root = inflater.inflate(R.layout.pop_checkout_discount_input, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopCheckoutDiscountInputBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the id whose lookup
    // failed.
    int id;
    // Each lookup leaves this labeled block on null, which skips the return and falls through to
    // the throw below. The first missing view in this order is the one reported.
    missingId: {
      id = R.id.title_bar;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // matches.
      ValririoDialogTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.currency_tv;
      TextView currencyTv = ViewBindings.findChildViewById(rootView, id);
      if (currencyTv == null) {
        break missingId;
      }

      id = R.id.before_money_tv;
      TextView beforeMoneyTv = ViewBindings.findChildViewById(rootView, id);
      if (beforeMoneyTv == null) {
        break missingId;
      }

      id = R.id.discount_ll;
      LinearLayout discountLl = ViewBindings.findChildViewById(rootView, id);
      if (discountLl == null) {
        break missingId;
      }

      id = R.id.discount_tv;
      TextView discountTv = ViewBindings.findChildViewById(rootView, id);
      if (discountTv == null) {
        break missingId;
      }

      id = R.id.sub_ll;
      LinearLayout subLl = ViewBindings.findChildViewById(rootView, id);
      if (subLl == null) {
        break missingId;
      }

      id = R.id.currency_tv2;
      TextView currencyTv2 = ViewBindings.findChildViewById(rootView, id);
      if (currencyTv2 == null) {
        break missingId;
      }

      id = R.id.sub_money_tv;
      TextView subMoneyTv = ViewBindings.findChildViewById(rootView, id);
      if (subMoneyTv == null) {
        break missingId;
      }

      id = R.id.after_money_ll;
      LinearLayout afterMoneyLl = ViewBindings.findChildViewById(rootView, id);
      if (afterMoneyLl == null) {
        break missingId;
      }

      id = R.id.after_money_tv;
      TextView afterMoneyTv = ViewBindings.findChildViewById(rootView, id);
      if (afterMoneyTv == null) {
        break missingId;
      }

      id = R.id.after_money_sub_tv;
      TextView afterMoneySubTv = ViewBindings.findChildViewById(rootView, id);
      if (afterMoneySubTv == null) {
        break missingId;
      }

      id = R.id.ext_pay_info_tv;
      TextView extPayInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (extPayInfoTv == null) {
        break missingId;
      }

      id = R.id.discount_rv;
      RecyclerView discountRv = ViewBindings.findChildViewById(rootView, id);
      if (discountRv == null) {
        break missingId;
      }

      id = R.id.keyboard_fl;
      FrameLayout keyboardFl = ViewBindings.findChildViewById(rootView, id);
      if (keyboardFl == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; binding any other view type
      // throws ClassCastException here.
      return new PopCheckoutDiscountInputBinding((LinearLayout) rootView, titleBar, currencyTv, beforeMoneyTv, discountLl, discountTv, subLl, currencyTv2, subMoneyTv, afterMoneyLl, afterMoneyTv, afterMoneySubTv, extPayInfoTv, discountRv, keyboardFl);
    }
    // getResourceName gives the "package:type/entry" form of the failed id, so the message names
    // the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
