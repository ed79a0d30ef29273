/*
 * Binds layout_weighing_dialog_title: bind finds the single title TextView under a LinearLayout
 * root, throws a NullPointerException naming title_tv when it is absent, and otherwise wraps both
 * views.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of layout_weighing_dialog_title, the title row of the weighing dialogs. */
public final class LayoutWeighingDialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleTv;

  private LayoutWeighingDialogTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeighingDialogTitleBinding bind(@NonNull View rootView) {
    TextView titleTv = ViewBindings.findChildViewById(rootView, R.id.title_tv);
    if (titleTv == null) {
      // With only one child there is no labeled block; the message names title_tv directly through
      // its resource name.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.title_tv)));
    }
    // The root is cast only after the child lookup succeeds, so an absent title is reported before
    // a wrong root type.
    return new LayoutWeighingDialogTitleBinding((LinearLayout) rootView, titleTv);
  }
}
