/*
 * Binds the two views of the wait-swing-card layout under a LinearLayout root. bind searches for
 * close_ib and then swing_card_iv inside a labeled block. A miss breaks out with id still holding
 * the missing id, and the code after the block turns it into a NullPointerException message.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of activity_wait_swing_card. */
public final class ActivityWaitSwingCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeIb;

  @NonNull
  public final ImageView swingCardIv;

  private ActivityWaitSwingCardBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeIb,
      @NonNull ImageView swingCardIv) {
    this.rootView = rootView;
    this.closeIb = closeIb;
    this.swingCardIv = swingCardIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaitSwingCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent; the caller attaches the returned root.
    return bind(inflater.inflate(R.layout.activity_wait_swing_card, null, false));
  }

  @NonNull
  public static ActivityWaitSwingCardBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view. For example, if
    // close_ib is found but swing_card_iv is not, the message names swing_card_iv.
    int id;
    missingId: {
      id = R.id.close_ib;
      ImageButton closeIb = ViewBindings.findChildViewById(rootView, id);
      if (closeIb == null) {
        break missingId;
      }

      id = R.id.swing_card_iv;
      ImageView swingCardIv = ViewBindings.findChildViewById(rootView, id);
      if (swingCardIv == null) {
        break missingId;
      }

      return new ActivityWaitSwingCardBinding((LinearLayout) rootView, closeIb, swingCardIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
