/*
 * Implements ViewBinding over a LinearLayout root, and getRoot returns the view currently held in
 * rootView.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WeighingNumberKeyboard2Binding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
