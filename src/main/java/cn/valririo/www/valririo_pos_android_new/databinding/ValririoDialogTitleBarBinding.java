/*
 * Binds the close button and title text of the dialog title bar layout. That layout has no root of
 * its own, so bind takes the view the layout was merged into. It finds close_ib and title_tv among
 * that view's descendants and throws if either is absent.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of valririo_dialog_title_bar (a merge layout, so bound to its parent). */
public final class ValririoDialogTitleBarBinding implements ViewBinding {
  /**
   * The view the caller passed to bind, not a view built from this layout; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton closeIb;

  @NonNull
  public final TextView titleTv;

  private ValririoDialogTitleBarBinding(@NonNull View rootView, @NonNull ImageButton closeIb,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.closeIb = closeIb;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * ValririoDialogTitleBar inflates this layout into itself, so passing such a bar here finds both
   * ids among its children.
   */
  @NonNull
  public static ValririoDialogTitleBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_ib;
      ImageButton closeIb = ViewBindings.findChildViewById(rootView, id);
      if (closeIb == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // No cast is needed, since the root is kept as a plain View.
      return new ValririoDialogTitleBarBinding(rootView, closeIb, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
