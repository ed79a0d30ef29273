/*
 * Binds the fragment_weighing_setting_general layout, whose ScrollView root holds a LinearLayout
 * of voice options and four ValririoCheckBox views. bind looks each child up in turn and returns a
 * binding only when all five are present. Otherwise it leaves the labeled block with the failing
 * id and throws a NullPointerException carrying that id's resource name. The binding holds only
 * references; reading or changing the check boxes is up to its callers.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoCheckBox;

/** Typed handles to the views of fragment_weighing_setting_general. */
public final class FragmentWeighingSettingGeneralBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout voiceOptionsLayout;

  @NonNull
  public final ValririoCheckBox voiceFlag1View;

  @NonNull
  public final ValririoCheckBox voiceFlag2View;

  @NonNull
  public final ValririoCheckBox voiceFlag4View;

  @NonNull
  public final ValririoCheckBox voiceFlag8View;

  private FragmentWeighingSettingGeneralBinding(@NonNull ScrollView rootView, @NonNull LinearLayout voiceOptionsLayout, @NonNull ValririoCheckBox voiceFlag1View, @NonNull ValririoCheckBox voiceFlag2View, @NonNull ValririoCheckBox voiceFlag4View, @NonNull ValririoCheckBox voiceFlag8View) {
    this.rootView = rootView;
    this.voiceOptionsLayout = voiceOptionsLayout;
    this.voiceFlag1View = voiceFlag1View;
    this.voiceFlag2View = voiceFlag2View;
    this.voiceFlag4View = voiceFlag4View;
    this.voiceFlag8View = voiceFlag8View;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeighingSettingGeneralBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so the shared throw after the block can report exactly
    // which view stopped binding; the order is voice_options_layout, then the voice_flag_1, 2, 4
    // and 8 views.
    missingId: {
      id = R.id.voice_options_layout;
      LinearLayout voiceOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceOptionsLayout == null) {
        break missingId;
      }

      id = R.id.voice_flag_1_view;
      // findChildViewById is generic, so the result takes the ValririoCheckBox type from this
      // assignment; a view with this id but of another class fails with ClassCastException instead
      // of the missing-view error.
      ValririoCheckBox voiceFlag1View = ViewBindings.findChildViewById(rootView, id);
      if (voiceFlag1View == null) {
        break missingId;
      }

      id = R.id.voice_flag_2_view;
      ValririoCheckBox voiceFlag2View = ViewBindings.findChildViewById(rootView, id);
      if (voiceFlag2View == null) {
        break missingId;
      }

      id = R.id.voice_flag_4_view;
      ValririoCheckBox voiceFlag4View = ViewBindings.findChildViewById(rootView, id);
      if (voiceFlag4View == null) {
        break missingId;
      }

      id = R.id.voice_flag_8_view;
      ValririoCheckBox voiceFlag8View = ViewBindings.findChildViewById(rootView, id);
      if (voiceFlag8View == null) {
        break missingId;
      }

      // All five children were found; only now is the root cast to ScrollView.
      return new FragmentWeighingSettingGeneralBinding((ScrollView) rootView, voiceOptionsLayout, voiceFlag1View, voiceFlag2View, voiceFlag4View, voiceFlag8View);
    }
    // Runs only after a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
