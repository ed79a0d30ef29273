/*
 * Binds the network-status dialog: a title area, a status text and a close button. The title area
 * is found as a plain View and wrapped in its own LayoutWeighingDialogTitleBinding. Callers
 * therefore reach it as a nested binding through titleLayout.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of dialog_weighing_network_status. */
public final class DialogWeighingNetworkStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutWeighingDialogTitleBinding titleLayout;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final Button closeBtn;

  private DialogWeighingNetworkStatusBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutWeighingDialogTitleBinding titleLayout, @NonNull TextView statusTv,
      @NonNull Button closeBtn) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.statusTv = statusTv;
    this.closeBtn = closeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWeighingNetworkStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.dialog_weighing_network_status, null, false));
  }

  @NonNull
  public static DialogWeighingNetworkStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_layout;
      // Kept as a plain View because only its presence is checked at this point; the nested
      // binding is built from it later.
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.close_btn;
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // The nested bind runs only after status_tv and close_btn were found, so a missing outer id
      // is reported before anything inside the title layout is examined.
      return new DialogWeighingNetworkStatusBinding((LinearLayout) rootView,
          LayoutWeighingDialogTitleBinding.bind(titleLayout), statusTv, closeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
