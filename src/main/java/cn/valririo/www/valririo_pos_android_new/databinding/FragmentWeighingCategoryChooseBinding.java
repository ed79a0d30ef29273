/*
 * Binds the fragment_weighing_category_choose layout: bind finds a RecyclerView, two TextViews and
 * a LinearLayout under a LinearLayout root and passes them to the private constructor, so a caller
 * gets a binding only once all four exist. If any lookup fails, bind throws a NullPointerException
 * naming the first absent id; getRoot returns the root view that was passed in.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of fragment_weighing_category_choose. */
public final class FragmentWeighingCategoryChooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView categoryRv;

  @NonNull
  public final TextView closeTv;

  @NonNull
  public final TextView saveTv;

  @NonNull
  public final LinearLayout searchHideCtgProductLl;

  private FragmentWeighingCategoryChooseBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView categoryRv, @NonNull TextView closeTv, @NonNull TextView saveTv, @NonNull LinearLayout searchHideCtgProductLl) {
    this.rootView = rootView;
    this.categoryRv = categoryRv;
    this.closeTv = closeTv;
    this.saveTv = saveTv;
    this.searchHideCtgProductLl = searchHideCtgProductLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeighingCategoryChooseBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order categoryRv, closeTv, saveTv, search_hide_ctg_product_ll, and each
    // break leaves id set to the failing one; a layout missing both closeTv and saveTv therefore
    // reports closeTv.
    missingId: {
      id = R.id.categoryRv;
      RecyclerView categoryRv = ViewBindings.findChildViewById(rootView, id);
      if (categoryRv == null) {
        break missingId;
      }

      id = R.id.closeTv;
      TextView closeTv = ViewBindings.findChildViewById(rootView, id);
      if (closeTv == null) {
        break missingId;
      }

      id = R.id.saveTv;
      TextView saveTv = ViewBindings.findChildViewById(rootView, id);
      if (saveTv == null) {
        break missingId;
      }

      id = R.id.search_hide_ctg_product_ll;
      LinearLayout searchHideCtgProductLl = ViewBindings.findChildViewById(rootView, id);
      if (searchHideCtgProductLl == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the cast requires the layout's top view
      // to be a LinearLayout.
      return new FragmentWeighingCategoryChooseBinding((LinearLayout) rootView, categoryRv, closeTv, saveTv, searchHideCtgProductLl);
    }
    // Converts the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
