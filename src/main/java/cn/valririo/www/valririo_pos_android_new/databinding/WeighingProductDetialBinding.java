/*
 * Implements ViewBinding for a RelativeLayout-rooted layout, with getRoot returning the view held
 * in rootView.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WeighingProductDetialBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
