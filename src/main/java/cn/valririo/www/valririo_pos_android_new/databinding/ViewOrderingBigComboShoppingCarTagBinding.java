/*
 * Gives typed access to a layout whose root is a single TextView, which serves as both the root
 * and tagText. Either inflate overload parses the layout and passes the root to bind, which casts
 * it. The one-argument form inflates with no parent and does not attach.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public final class ViewOrderingBigComboShoppingCarTagBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tagText;

  private ViewOrderingBigComboShoppingCarTagBinding(@NonNull TextView rootView,
      @NonNull TextView tagText) {
    this.rootView = rootView;
    this.tagText = tagText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOrderingBigComboShoppingCarTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOrderingBigComboShoppingCarTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding afterwards hands bind the layout root itself
    // rather than the parent. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.view_ordering_big_combo_shopping_car_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOrderingBigComboShoppingCarTagBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view itself is the tag text view.
    TextView textView = (TextView) rootView;

    // Both fields refer to the same TextView object. The cast throws ClassCastException if the
    // layout root is any other view type.
    return new ViewOrderingBigComboShoppingCarTagBinding((TextView) rootView, textView);
  }
}
