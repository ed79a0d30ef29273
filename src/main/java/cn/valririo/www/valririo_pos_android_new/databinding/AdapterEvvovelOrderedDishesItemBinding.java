/*
 * Holds typed references to one row of the ordered-dishes list: a picture, name, sign, price and
 * quantity views, a tag container and a nested ListView. inflate builds
 * adapter_evvovel_ordered_dishes_item and hands the root to bind. bind checks every child id and
 * then calls the private constructor, which only stores the references. Each handle is final and
 * non-null once construction succeeds, so callers never repeat findViewById.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.valririo.www.view.PredicateLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_evvovel_ordered_dishes_item. */
public final class AdapterEvvovelOrderedDishesItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pictureIv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView signTv1;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final TextView qtyTv;

  /**
   * Declared as the project's PredicateLayout. findChildViewById is generic, so the cast happens
   * where bind assigns the result. A view under plu_tag_pl that is not a PredicateLayout fails
   * there with ClassCastException, not with the missing-view message.
   */
  @NonNull
  public final PredicateLayout pluTagPl;

  @NonNull
  public final ListView groupProductLs;

  private AdapterEvvovelOrderedDishesItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView pictureIv, @NonNull TextView nameTv, @NonNull TextView signTv1, @NonNull TextView priceTv, @NonNull TextView qtyTv, @NonNull PredicateLayout pluTagPl, @NonNull ListView groupProductLs) {
    this.rootView = rootView;
    this.pictureIv = pictureIv;
    this.nameTv = nameTv;
    this.signTv1 = signTv1;
    this.priceTv = priceTv;
    this.qtyTv = qtyTv;
    this.pluTagPl = pluTagPl;
    this.groupProductLs = groupProductLs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEvvovelOrderedDishesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the returned root is detached. Its
    // layout_ attributes produce no LayoutParams until the caller adds it to a container.
    return bind(inflater.inflate(R.layout.adapter_evvovel_ordered_dishes_item, null, false));
  }

  @NonNull
  public static AdapterEvvovelOrderedDishesItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below. id is
    // reassigned before every lookup, so after a break it names the first view that was not found,
    // and later ids are never checked.
    missingId: {
      id = R.id.picture_iv;
      ImageView pictureIv = ViewBindings.findChildViewById(rootView, id);
      if (pictureIv == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.sign_tv_1;
      TextView signTv1 = ViewBindings.findChildViewById(rootView, id);
      if (signTv1 == null) {
        break missingId;
      }

      id = R.id.price_tv;
      TextView priceTv = ViewBindings.findChildViewById(rootView, id);
      if (priceTv == null) {
        break missingId;
      }

      id = R.id.qty_tv;
      TextView qtyTv = ViewBindings.findChildViewById(rootView, id);
      if (qtyTv == null) {
        break missingId;
      }

      id = R.id.plu_tag_pl;
      PredicateLayout pluTagPl = ViewBindings.findChildViewById(rootView, id);
      if (pluTagPl == null) {
        break missingId;
      }

      id = R.id.group_product_ls;
      ListView groupProductLs = ViewBindings.findChildViewById(rootView, id);
      if (groupProductLs == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast assumes the layout's root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new AdapterEvvovelOrderedDishesItemBinding((LinearLayout) rootView, pictureIv, nameTv, signTv1, priceTv, qtyTv, pluTagPl, groupProductLs);
    }
    // Turns the failing id into its full resource name. For example, if picture_iv, name_tv and
    // sign_tv_1 are found but price_tv is not, id still holds R.id.price_tv and the exception
    // names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
