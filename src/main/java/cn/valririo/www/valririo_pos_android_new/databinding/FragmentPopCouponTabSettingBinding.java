/*
 * Binds the fragment_pop_coupon_tab_setting layout. inflate builds the view tree and hands it to
 * bind, which casts the root to a FrameLayout and finds the coupon-tab RecyclerView and the
 * ValririoDialogTitleBar before it constructs the instance. A missing child stops construction
 * with a NullPointerException that names the id.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

public final class FragmentPopCouponTabSettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout outerLayout;

  @NonNull
  public final RecyclerView couponTabRv;

  @NonNull
  public final ValririoDialogTitleBar titleBar;

  private FragmentPopCouponTabSettingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout outerLayout, @NonNull RecyclerView couponTabRv,
      @NonNull ValririoDialogTitleBar titleBar) {
    this.rootView = rootView;
    this.outerLayout = outerLayout;
    this.couponTabRv = couponTabRv;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPopCouponTabSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps inflation and attachment as separate
    // steps. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pop_coupon_tab_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPopCouponTabSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is not looked up by id but cast directly, so outerLayout is the same object as
      // rootView. A root that is not a FrameLayout fails with ClassCastException before any child
      // lookup.
      FrameLayout outerLayout = (FrameLayout) rootView;

      id = R.id.coupon_tab_rv;
      RecyclerView couponTabRv = ViewBindings.findChildViewById(rootView, id);
      if (couponTabRv == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ValririoDialogTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentPopCouponTabSettingBinding((FrameLayout) rootView, outerLayout,
          couponTabRv, titleBar);
    }
    // This line is reached only through a break. At that point id holds coupon_tab_rv or
    // title_bar, whichever was checked and found missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
