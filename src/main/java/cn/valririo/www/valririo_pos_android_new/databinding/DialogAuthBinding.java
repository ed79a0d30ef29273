/*
 * Collects the views of the auth dialog: a WeighingTemporaryPriceTitleBar, a mode container,
 * job-number and password EditTexts and an OK button. bind is the only factory here, so the caller
 * must already hold an inflated tree with these ids. bind checks the five ids in order and throws,
 * naming the first one missing, or returns the binding.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingTemporaryPriceTitleBar;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of dialog_auth. */
public final class DialogAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as WeighingTemporaryPriceTitleBar. A view under title_bar that is not of that class
   * throws ClassCastException when bind assigns it, instead of the missing-view exception.
   */
  @NonNull
  public final WeighingTemporaryPriceTitleBar titleBar;

  @NonNull
  public final LinearLayout authModeContainer;

  @NonNull
  public final EditText jobNumberTv;

  @NonNull
  public final EditText passwordTv;

  @NonNull
  public final Button okBtn;

  private DialogAuthBinding(@NonNull LinearLayout rootView, @NonNull WeighingTemporaryPriceTitleBar titleBar, @NonNull LinearLayout authModeContainer, @NonNull EditText jobNumberTv, @NonNull EditText passwordTv, @NonNull Button okBtn) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.authModeContainer = authModeContainer;
    this.jobNumberTv = jobNumberTv;
    this.passwordTv = passwordTv;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_bar;
      WeighingTemporaryPriceTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.auth_mode_container;
      LinearLayout authModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (authModeContainer == null) {
        break missingId;
      }

      id = R.id.job_number_tv;
      EditText jobNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (jobNumberTv == null) {
        break missingId;
      }

      // The password field is looked up after job_number_tv, so a tree lacking both reports
      // job_number_tv.
      id = R.id.password_tv;
      EditText passwordTv = ViewBindings.findChildViewById(rootView, id);
      if (passwordTv == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      // All five lookups passed here. The root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new DialogAuthBinding((LinearLayout) rootView, titleBar, authModeContainer, jobNumberTv, passwordTv, okBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
