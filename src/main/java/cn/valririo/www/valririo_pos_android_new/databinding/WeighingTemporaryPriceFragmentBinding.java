/*
 * Holds typed references to the views of the weighing_temporary_price_fragment layout, so callers
 * reach them as fields instead of through id lookups. inflate parses the layout, optionally adds
 * it to a parent, and passes the root to bind. bind looks up all forty children by id, in field
 * order, and calls the private constructor only when every one is found, so each field of a built
 * instance is non-null. A missing child ends bind with a NullPointerException naming that child's
 * resource. A root that holds every child but is not a FrameLayout ends it with a
 * ClassCastException.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingTemporaryPriceTitleBar;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public final class WeighingTemporaryPriceFragmentBinding implements ViewBinding {
  /**
   * The FrameLayout that bind received; getRoot returns it, and every other field was found
   * beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the first of the eight quick-discount text views, which run through discount98Tv. Like
   * every field below, it is never null in a built instance, because bind reaches the constructor
   * only after each lookup returns a view.
   */
  @NonNull
  public final AppCompatTextView discount50Tv;

  @NonNull
  public final AppCompatTextView discount70Tv;

  @NonNull
  public final AppCompatTextView discount80Tv;

  @NonNull
  public final AppCompatTextView discount85Tv;

  @NonNull
  public final AppCompatTextView discount88Tv;

  @NonNull
  public final AppCompatTextView discount90Tv;

  @NonNull
  public final AppCompatTextView discount95Tv;

  @NonNull
  public final AppCompatTextView discount98Tv;

  /**
   * discountActiveTv through discountValueTv are the five views under the discount_* ids. The
   * price_* and total_* groups further down repeat the same five roles: active, clear, input,
   * label and value.
   */
  @NonNull
  public final AppCompatTextView discountActiveTv;

  /**
   * discountClearIv, like priceClearIv and totalClearIv, is typed ImageView, so any ImageView
   * subclass under its id is accepted.
   */
  @NonNull
  public final ImageView discountClearIv;

  @NonNull
  public final LinearLayout discountInputLl;

  @NonNull
  public final AppCompatTextView discountLabelTv;

  @NonNull
  public final AppCompatTextView discountValueTv;

  /**
   * Typed as plain View, so bind accepts a view of any class under R.id.dismiss_view without a
   * cast failure.
   */
  @NonNull
  public final View dismissView;

  @NonNull
  public final AppCompatTextView inputHintTv;

  /**
   * num0 to num9, numDot and numOk are twelve AppCompatButton fields, filled from R.id.num_0
   * through R.id.num_ok.
   */
  @NonNull
  public final AppCompatButton num0;

  @NonNull
  public final AppCompatButton num1;

  @NonNull
  public final AppCompatButton num2;

  @NonNull
  public final AppCompatButton num3;

  @NonNull
  public final AppCompatButton num4;

  @NonNull
  public final AppCompatButton num5;

  @NonNull
  public final AppCompatButton num6;

  @NonNull
  public final AppCompatButton num7;

  @NonNull
  public final AppCompatButton num8;

  @NonNull
  public final AppCompatButton num9;

  @NonNull
  public final AppCompatButton numDot;

  @NonNull
  public final AppCompatButton numOk;

  /**
   * The price group mirrors the discount group field for field.
   */
  @NonNull
  public final AppCompatTextView priceActiveTv;

  @NonNull
  public final ImageView priceClearIv;

  @NonNull
  public final LinearLayout priceInputLl;

  @NonNull
  public final AppCompatTextView priceLabelTv;

  @NonNull
  public final AppCompatTextView priceValueTv;

  @NonNull
  public final LinearLayout quickDiscountLl;

  @NonNull
  public final AppCompatTextView referenceTv;

  /**
   * Declared as the WeighingTemporaryPriceTitleBar class, so the view under R.id.title_bar must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WeighingTemporaryPriceTitleBar titleBar;

  /**
   * The total group repeats the same five roles and closes the field list, matching the last
   * constructor parameter and the last lookup in bind.
   */
  @NonNull
  public final AppCompatTextView totalActiveTv;

  @NonNull
  public final ImageView totalClearIv;

  @NonNull
  public final LinearLayout totalInputLl;

  @NonNull
  public final AppCompatTextView totalLabelTv;

  @NonNull
  public final AppCompatTextView totalValueTv;

  /**
   * Private, so instances come only from bind. Parameters follow field order, and long runs share
   * one type, so swapping two neighbors in the call from bind would still compile but would bind
   * the wrong views.
   */
  private WeighingTemporaryPriceFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView discount50Tv, @NonNull AppCompatTextView discount70Tv,
      @NonNull AppCompatTextView discount80Tv, @NonNull AppCompatTextView discount85Tv,
      @NonNull AppCompatTextView discount88Tv, @NonNull AppCompatTextView discount90Tv,
      @NonNull AppCompatTextView discount95Tv, @NonNull AppCompatTextView discount98Tv,
      @NonNull AppCompatTextView discountActiveTv, @NonNull ImageView discountClearIv,
      @NonNull LinearLayout discountInputLl, @NonNull AppCompatTextView discountLabelTv,
      @NonNull AppCompatTextView discountValueTv, @NonNull View dismissView,
      @NonNull AppCompatTextView inputHintTv, @NonNull AppCompatButton num0,
      @NonNull AppCompatButton num1, @NonNull AppCompatButton num2, @NonNull AppCompatButton num3,
      @NonNull AppCompatButton num4, @NonNull AppCompatButton num5, @NonNull AppCompatButton num6,
      @NonNull AppCompatButton num7, @NonNull AppCompatButton num8, @NonNull AppCompatButton num9,
      @NonNull AppCompatButton numDot, @NonNull AppCompatButton numOk,
      @NonNull AppCompatTextView priceActiveTv, @NonNull ImageView priceClearIv,
      @NonNull LinearLayout priceInputLl, @NonNull AppCompatTextView priceLabelTv,
      @NonNull AppCompatTextView priceValueTv, @NonNull LinearLayout quickDiscountLl,
      @NonNull AppCompatTextView referenceTv, @NonNull WeighingTemporaryPriceTitleBar titleBar,
      @NonNull AppCompatTextView totalActiveTv, @NonNull ImageView totalClearIv,
      @NonNull LinearLayout totalInputLl, @NonNull AppCompatTextView totalLabelTv,
      @NonNull AppCompatTextView totalValueTv) {
    // These are plain reference assignments, so changes made through a field act directly on the
    // view in the hierarchy.
    this.rootView = rootView;
    this.discount50Tv = discount50Tv;
    this.discount70Tv = discount70Tv;
    this.discount80Tv = discount80Tv;
    this.discount85Tv = discount85Tv;
    this.discount88Tv = discount88Tv;
    this.discount90Tv = discount90Tv;
    this.discount95Tv = discount95Tv;
    this.discount98Tv = discount98Tv;
    this.discountActiveTv = discountActiveTv;
    this.discountClearIv = discountClearIv;
    this.discountInputLl = discountInputLl;
    this.discountLabelTv = discountLabelTv;
    this.discountValueTv = discountValueTv;
    this.dismissView = dismissView;
    this.inputHintTv = inputHintTv;
    this.num0 = num0;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num8 = num8;
    this.num9 = num9;
    this.numDot = numDot;
    this.numOk = numOk;
    this.priceActiveTv = priceActiveTv;
    this.priceClearIv = priceClearIv;
    this.priceInputLl = priceInputLl;
    this.priceLabelTv = priceLabelTv;
    this.priceValueTv = priceValueTv;
    this.quickDiscountLl = quickDiscountLl;
    this.referenceTv = referenceTv;
    this.titleBar = titleBar;
    this.totalActiveTv = totalActiveTv;
    this.totalClearIv = totalClearIv;
    this.totalInputLl = totalInputLl;
    this.totalLabelTv = totalLabelTv;
    this.totalValueTv = totalValueTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout on every call.
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static WeighingTemporaryPriceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for root
    // from the parent's type without adding it. It also keeps the returned view the layout root
    // that bind expects.
    View root = inflater.inflate(R.layout.weighing_temporary_price_fragment, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if a lookup then fails, the root is already inside
      // parent when the exception leaves.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches rootView's children and their descendants, but never rootView
   * itself. It returns null when rootView is not a ViewGroup, in which case the first lookup fails
   * and the error names discount_50_tv.
   */
  @NonNull
  public static WeighingTemporaryPriceFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // The labeled block acts as a forward jump. Any failed lookup breaks straight to the error
    // path below, with id still holding the view that was missing; only a complete pass reaches
    // the return. Example: if num_3 is absent, the lookups through num_2 succeed, id becomes
    // R.id.num_3, and the exception names that resource. Only the first missing view is
    // reported, even when several are absent.
    missingId: {
      id = R.id.discount_50_tv;
      // The generic result is cast to the local's type at assignment. A view with this id but a
      // different class therefore throws ClassCastException here, rather than taking the
      // missing-view path.
      AppCompatTextView discount50Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount50Tv == null) {
        break missingId;
      }

      id = R.id.discount_70_tv;
      AppCompatTextView discount70Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount70Tv == null) {
        break missingId;
      }

      id = R.id.discount_80_tv;
      AppCompatTextView discount80Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount80Tv == null) {
        break missingId;
      }

      id = R.id.discount_85_tv;
      AppCompatTextView discount85Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount85Tv == null) {
        break missingId;
      }

      id = R.id.discount_88_tv;
      AppCompatTextView discount88Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount88Tv == null) {
        break missingId;
      }

      id = R.id.discount_90_tv;
      AppCompatTextView discount90Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount90Tv == null) {
        break missingId;
      }

      id = R.id.discount_95_tv;
      AppCompatTextView discount95Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount95Tv == null) {
        break missingId;
      }

      id = R.id.discount_98_tv;
      AppCompatTextView discount98Tv = ViewBindings.findChildViewById(rootView, id);
      if (discount98Tv == null) {
        break missingId;
      }

      id = R.id.discount_active_tv;
      AppCompatTextView discountActiveTv = ViewBindings.findChildViewById(rootView, id);
      if (discountActiveTv == null) {
        break missingId;
      }

      id = R.id.discount_clear_iv;
      ImageView discountClearIv = ViewBindings.findChildViewById(rootView, id);
      if (discountClearIv == null) {
        break missingId;
      }

      id = R.id.discount_input_ll;
      LinearLayout discountInputLl = ViewBindings.findChildViewById(rootView, id);
      if (discountInputLl == null) {
        break missingId;
      }

      id = R.id.discount_label_tv;
      AppCompatTextView discountLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (discountLabelTv == null) {
        break missingId;
      }

      id = R.id.discount_value_tv;
      AppCompatTextView discountValueTv = ViewBindings.findChildViewById(rootView, id);
      if (discountValueTv == null) {
        break missingId;
      }

      id = R.id.dismiss_view;
      View dismissView = ViewBindings.findChildViewById(rootView, id);
      if (dismissView == null) {
        break missingId;
      }

      id = R.id.input_hint_tv;
      AppCompatTextView inputHintTv = ViewBindings.findChildViewById(rootView, id);
      if (inputHintTv == null) {
        break missingId;
      }

      // num_0 is the sixteenth lookup, so reaching it means all eight quick-discount views, the
      // five discount_* views, dismiss_view and input_hint_tv were found.
      id = R.id.num_0;
      AppCompatButton num0 = ViewBindings.findChildViewById(rootView, id);
      if (num0 == null) {
        break missingId;
      }

      id = R.id.num_1;
      AppCompatButton num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num_2;
      AppCompatButton num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num_3;
      AppCompatButton num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num_4;
      AppCompatButton num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num_5;
      AppCompatButton num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.num_6;
      AppCompatButton num6 = ViewBindings.findChildViewById(rootView, id);
      if (num6 == null) {
        break missingId;
      }

      id = R.id.num_7;
      AppCompatButton num7 = ViewBindings.findChildViewById(rootView, id);
      if (num7 == null) {
        break missingId;
      }

      id = R.id.num_8;
      AppCompatButton num8 = ViewBindings.findChildViewById(rootView, id);
      if (num8 == null) {
        break missingId;
      }

      id = R.id.num_9;
      AppCompatButton num9 = ViewBindings.findChildViewById(rootView, id);
      if (num9 == null) {
        break missingId;
      }

      id = R.id.num_dot;
      AppCompatButton numDot = ViewBindings.findChildViewById(rootView, id);
      if (numDot == null) {
        break missingId;
      }

      id = R.id.num_ok;
      AppCompatButton numOk = ViewBindings.findChildViewById(rootView, id);
      if (numOk == null) {
        break missingId;
      }

      // price_active_tv is the twenty-eighth lookup, coming right after the twelve keypad buttons.
      id = R.id.price_active_tv;
      AppCompatTextView priceActiveTv = ViewBindings.findChildViewById(rootView, id);
      if (priceActiveTv == null) {
        break missingId;
      }

      id = R.id.price_clear_iv;
      ImageView priceClearIv = ViewBindings.findChildViewById(rootView, id);
      if (priceClearIv == null) {
        break missingId;
      }

      id = R.id.price_input_ll;
      LinearLayout priceInputLl = ViewBindings.findChildViewById(rootView, id);
      if (priceInputLl == null) {
        break missingId;
      }

      id = R.id.price_label_tv;
      AppCompatTextView priceLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (priceLabelTv == null) {
        break missingId;
      }

      id = R.id.price_value_tv;
      AppCompatTextView priceValueTv = ViewBindings.findChildViewById(rootView, id);
      if (priceValueTv == null) {
        break missingId;
      }

      id = R.id.quick_discount_ll;
      LinearLayout quickDiscountLl = ViewBindings.findChildViewById(rootView, id);
      if (quickDiscountLl == null) {
        break missingId;
      }

      id = R.id.reference_tv;
      AppCompatTextView referenceTv = ViewBindings.findChildViewById(rootView, id);
      if (referenceTv == null) {
        break missingId;
      }

      id = R.id.title_bar;
      WeighingTemporaryPriceTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.total_active_tv;
      AppCompatTextView totalActiveTv = ViewBindings.findChildViewById(rootView, id);
      if (totalActiveTv == null) {
        break missingId;
      }

      id = R.id.total_clear_iv;
      ImageView totalClearIv = ViewBindings.findChildViewById(rootView, id);
      if (totalClearIv == null) {
        break missingId;
      }

      id = R.id.total_input_ll;
      LinearLayout totalInputLl = ViewBindings.findChildViewById(rootView, id);
      if (totalInputLl == null) {
        break missingId;
      }

      id = R.id.total_label_tv;
      AppCompatTextView totalLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (totalLabelTv == null) {
        break missingId;
      }

      // This is the fortieth and last lookup; passing it is the only way to reach the return
      // below.
      id = R.id.total_value_tv;
      AppCompatTextView totalValueTv = ViewBindings.findChildViewById(rootView, id);
      if (totalValueTv == null) {
        break missingId;
      }

      // The FrameLayout cast is checked only here, after all forty children were found. A
      // ViewGroup root of another type fails with ClassCastException instead of the missing-view
      // message.
      return new WeighingTemporaryPriceFragmentBinding((FrameLayout) rootView, discount50Tv,
          discount70Tv, discount80Tv, discount85Tv, discount88Tv, discount90Tv, discount95Tv,
          discount98Tv, discountActiveTv, discountClearIv, discountInputLl, discountLabelTv,
          discountValueTv, dismissView, inputHintTv, num0, num1, num2, num3, num4, num5, num6, num7,
          num8, num9, numDot, numOk, priceActiveTv, priceClearIv, priceInputLl, priceLabelTv,
          priceValueTv, quickDiscountLl, referenceTv, titleBar, totalActiveTv, totalClearIv,
          totalInputLl, totalLabelTv, totalValueTv);
    }
    // id still holds the resource id of the failed lookup. getResourceName turns it into the full
    // package:id/entry form, for example one ending in id/num_3, and throws
    // Resources.NotFoundException if the id cannot be resolved. The local may share the label's
    // name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carries the missing-child report, so callers handling layout errors
    // must expect that type here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
