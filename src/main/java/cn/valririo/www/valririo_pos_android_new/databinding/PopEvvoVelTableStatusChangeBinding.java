/*
 * Gives typed access to the eight views of a popup layout: a message text, two check boxes each
 * paired with a text, and two buttons. inflate builds the layout with no parent and passes its
 * root to bind. bind looks up each view by id in a fixed order and throws on the first one it
 * cannot find. As a result, a returned instance always holds every view. getRoot hands the
 * LinearLayout root to whoever shows it.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of pop_evvo_vel_table_status_change. */
public final class PopEvvoVelTableStatusChangeBinding implements ViewBinding {
  /**
   * The layout's top view, exposed through getRoot after bind has cast it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final TextView changeTitleTv;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView changeContentTv;

  @NonNull
  public final CheckBox curCheckbox;

  @NonNull
  public final TextView curContentTv;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final Button okBtn;

  /**
   * Private, so the only way in is bind, which has already checked every argument for null.
   */
  private PopEvvoVelTableStatusChangeBinding(@NonNull LinearLayout rootView, @NonNull TextView msgTv, @NonNull TextView changeTitleTv, @NonNull CheckBox checkbox, @NonNull TextView changeContentTv, @NonNull CheckBox curCheckbox, @NonNull TextView curContentTv, @NonNull Button confirmBtn, @NonNull Button okBtn) {
    this.rootView = rootView;
    this.msgTv = msgTv;
    this.changeTitleTv = changeTitleTv;
    this.checkbox = checkbox;
    this.changeContentTv = changeContentTv;
    this.curCheckbox = curCheckbox;
    this.curContentTv = curContentTv;
    this.confirmBtn = confirmBtn;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopEvvoVelTableStatusChangeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from, so the root's own
    // layout_ size attributes from the XML are not applied. The caller decides the size when it
    // places the view.
    return bind(inflater.inflate(R.layout.pop_evvo_vel_table_status_change, null, false));
  }

  @NonNull
  public static PopEvvoVelTableStatusChangeBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labeled block, skipping the return. id still holds the
    // failed id for the error message.
    missingId: {
      id = R.id.msg_tv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.change_title_tv;
      TextView changeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (changeTitleTv == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.change_content_tv;
      TextView changeContentTv = ViewBindings.findChildViewById(rootView, id);
      if (changeContentTv == null) {
        break missingId;
      }

      id = R.id.cur_checkbox;
      CheckBox curCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (curCheckbox == null) {
        break missingId;
      }

      id = R.id.cur_content_tv;
      TextView curContentTv = ViewBindings.findChildViewById(rootView, id);
      if (curContentTv == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout.
      return new PopEvvoVelTableStatusChangeBinding((LinearLayout) rootView, msgTv, changeTitleTv, checkbox, changeContentTv, curCheckbox, curContentTv, confirmBtn, okBtn);
    }
    // Turns the failed id into its "package:type/entry" resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
