/*
 * Binds the fragment_setting_weighing_device layout: bind looks up two required children under a
 * ScrollView root and returns a binding that holds them with that root, or throws naming the first
 * id it could not find.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of fragment_setting_weighing_device. */
public final class FragmentSettingWeighingDeviceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout scaleSettingLl;

  @NonNull
  public final TextView scaleSettingSummaryTv;

  private FragmentSettingWeighingDeviceBinding(@NonNull ScrollView rootView, @NonNull LinearLayout scaleSettingLl, @NonNull TextView scaleSettingSummaryTv) {
    this.rootView = rootView;
    this.scaleSettingLl = scaleSettingLl;
    this.scaleSettingSummaryTv = scaleSettingSummaryTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingWeighingDeviceBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path. id always holds the id
    // being tried, so after a break it names the view that was absent. Lookups run in field order,
    // so scale_setting_ll is reported first if both children are missing.
    missingId: {
      id = R.id.scale_setting_ll;
      LinearLayout scaleSettingLl = ViewBindings.findChildViewById(rootView, id);
      if (scaleSettingLl == null) {
        break missingId;
      }

      id = R.id.scale_setting_summary_tv;
      TextView scaleSettingSummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (scaleSettingSummaryTv == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root is cast to ScrollView, so a layout with
      // another top view type throws ClassCastException here.
      return new FragmentSettingWeighingDeviceBinding((ScrollView) rootView, scaleSettingLl, scaleSettingSummaryTv);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
