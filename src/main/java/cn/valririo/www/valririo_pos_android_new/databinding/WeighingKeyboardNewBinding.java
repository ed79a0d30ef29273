/*
 * Implements ViewBinding for a LinearLayout-rooted layout; getRoot hands back whatever view the
 * rootView field holds.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WeighingKeyboardNewBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
