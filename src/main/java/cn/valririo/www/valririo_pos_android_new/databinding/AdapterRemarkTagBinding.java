/*
 * Binds a layout whose only view is its root TextView. bind does no id lookup, so it never reports
 * a missing view.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_remark_tag. */
public final class AdapterRemarkTagBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tagTv;

  private AdapterRemarkTagBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
    // tagTv and rootView are the same object, so text set through either field shows on the one
    // view.
    this.tagTv = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRemarkTagBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.adapter_remark_tag, null, false));
  }

  @NonNull
  public static AdapterRemarkTagBinding bind(@NonNull View rootView) {
    // A root that is not a TextView throws ClassCastException here.
    return new AdapterRemarkTagBinding((TextView) rootView);
  }
}
