/*
 * Gives typed access to a category row from adapter_weighing_choose_category: an add icon, a
 * container, a name label and a state icon. inflate takes a parent for layout parameters and an
 * attach flag. bind checks the four ids in declaration order. It either returns a binding over the
 * LinearLayout root or throws with the name of the first absent id.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_weighing_choose_category. */
public final class AdapterWeighingChooseCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addIv;

  @NonNull
  public final LinearLayout categoryLl;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final ImageView stateIv;

  private AdapterWeighingChooseCategoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView addIv, @NonNull LinearLayout categoryLl, @NonNull TextView nameTv, @NonNull ImageView stateIv) {
    this.rootView = rootView;
    this.addIv = addIv;
    this.categoryLl = categoryLl;
    this.nameTv = nameTv;
    this.stateIv = stateIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterWeighingChooseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper LayoutParams. A true
    // attachToParent with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.adapter_weighing_choose_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterWeighingChooseCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_iv;
      ImageView addIv = ViewBindings.findChildViewById(rootView, id);
      if (addIv == null) {
        break missingId;
      }

      id = R.id.category_ll;
      LinearLayout categoryLl = ViewBindings.findChildViewById(rootView, id);
      if (categoryLl == null) {
        break missingId;
      }

      // R.id.name_tv is a single app-wide constant that the ordered-dishes item binding also looks
      // up. The search is limited to this rootView's tree, so only this row's label is returned.
      id = R.id.name_tv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.state_iv;
      ImageView stateIv = ViewBindings.findChildViewById(rootView, id);
      if (stateIv == null) {
        break missingId;
      }

      // addIv and stateIv share the ImageView type, so their positions in this call must match the
      // constructor's parameters exactly.
      return new AdapterWeighingChooseCategoryBinding((LinearLayout) rootView, addIv, categoryLl, nameTv, stateIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
