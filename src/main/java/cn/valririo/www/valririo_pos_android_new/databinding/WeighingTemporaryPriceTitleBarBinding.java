/*
 * Wraps a RelativeLayout root in a ViewBinding: bind casts the given view, and the private
 * constructor stores it for getRoot.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WeighingTemporaryPriceTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private WeighingTemporaryPriceTitleBarBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeighingTemporaryPriceTitleBarBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException when rootView is not a RelativeLayout. No child lookups
    // happen, so any RelativeLayout is accepted.
    return new WeighingTemporaryPriceTitleBarBinding((RelativeLayout) rootView);
  }
}
