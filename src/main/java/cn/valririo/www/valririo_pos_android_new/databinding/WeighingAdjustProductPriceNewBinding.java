/*
 * Implements ViewBinding for a layout rooted at a LinearLayout, with getRoot returning the view
 * held in the rootView field.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WeighingAdjustProductPriceNewBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
