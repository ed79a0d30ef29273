package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * getRoot narrows the ViewBinding root type to RelativeLayout, so callers skip a cast.
 */
public final class WeighingTemporaryPriceTitleBarBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
