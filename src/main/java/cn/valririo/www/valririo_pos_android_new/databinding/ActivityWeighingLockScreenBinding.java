/*
 * Binds the weighing lock-screen layout, whose root is a FrameLayout, to three child views. bind
 * looks them up in the order dialog_auth, unlock_form, unlock_prompt and stops at the first one
 * missing, throwing a NullPointerException that names it. Otherwise it returns a binding holding
 * all three.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of activity_weighing_lock_screen. */
public final class ActivityWeighingLockScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed only as View, so any view class with the id dialog_auth satisfies the lookup; a caller
   * needing a specific type must cast.
   */
  @NonNull
  public final View dialogAuth;

  @NonNull
  public final LinearLayout unlockForm;

  @NonNull
  public final TextView unlockPrompt;

  private ActivityWeighingLockScreenBinding(@NonNull FrameLayout rootView, @NonNull View dialogAuth, @NonNull LinearLayout unlockForm, @NonNull TextView unlockPrompt) {
    this.rootView = rootView;
    this.dialogAuth = dialogAuth;
    this.unlockForm = unlockForm;
    this.unlockPrompt = unlockPrompt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeighingLockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_weighing_lock_screen, null, false));
  }

  @NonNull
  public static ActivityWeighingLockScreenBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the id that failed, which
    // getResourceName below turns into a readable name.
    int id;
    missingId: {
      id = R.id.dialog_auth;
      View dialogAuth = ViewBindings.findChildViewById(rootView, id);
      if (dialogAuth == null) {
        break missingId;
      }

      id = R.id.unlock_form;
      LinearLayout unlockForm = ViewBindings.findChildViewById(rootView, id);
      if (unlockForm == null) {
        break missingId;
      }

      id = R.id.unlock_prompt;
      TextView unlockPrompt = ViewBindings.findChildViewById(rootView, id);
      if (unlockPrompt == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a FrameLayout, which the return
      // type of getRoot requires.
      return new ActivityWeighingLockScreenBinding((FrameLayout) rootView, dialogAuth, unlockForm, unlockPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
