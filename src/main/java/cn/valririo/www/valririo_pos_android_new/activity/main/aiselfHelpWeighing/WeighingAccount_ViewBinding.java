/*
 * Binds the account page's views and clicks to a WeighingAccount. The constructor finds each
 * required view in the source root and casts it into the target's field. For the five clickable
 * views it keeps a reference and sets a listener that forwards the clicked view to target.onClick,
 * whose switch dispatches by id. The about_ll view is only assigned. unbind undoes all of this,
 * nulls the target and refuses a second call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WeighingAccount_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private WeighingAccount target;

  /**
   * Kept so unbind can detach this listener even after the target's field has been nulled.
   */
  private View viewAccountTv;

  private View viewLogout;

  private View viewSync;

  private View viewDataSync;

  private View viewDataUpload;

  @UiThread
  public WeighingAccount_ViewBinding(WeighingAccount target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the layout lacks the id, so the layout and
    // the fragment's fields must stay in step.
    view = Utils.findRequiredView(source, R.id.account_tv, "field 'accountTv' and method 'onClick'");
    target.accountTv = Utils.castView(view, R.id.account_tv, "field 'accountTv'", TextView.class);
    viewAccountTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'onClick'");
    target.logout = Utils.castView(view, R.id.logout, "field 'logout'", Button.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync, "field 'sync' and method 'onClick'");
    target.sync = Utils.castView(view, R.id.sync, "field 'sync'", Button.class);
    viewSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_sync, "field 'data_sync' and method 'onClick'");
    target.data_sync = Utils.castView(view, R.id.data_sync, "field 'data_sync'", Button.class);
    viewDataSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // about_ll has no click handler, so no view reference is kept for unbind.
    target.aboutLl = Utils.findRequiredViewAsType(source, R.id.about_ll, "field 'aboutLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.data_upload, "field 'data_upload' and method 'onClick'");
    target.data_upload = Utils.castView(view, R.id.data_upload, "field 'data_upload'", Button.class);
    viewDataUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeighingAccount target = this.target;
    // A second unbind throws here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views after its view is destroyed.
    target.accountTv = null;
    target.logout = null;
    target.sync = null;
    target.data_sync = null;
    target.aboutLl = null;
    target.data_upload = null;

    // Removing each listener drops the reference from the view back to the fragment through
    // target.onClick.
    viewAccountTv.setOnClickListener(null);
    viewAccountTv = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewSync.setOnClickListener(null);
    viewSync = null;
    viewDataSync.setOnClickListener(null);
    viewDataSync = null;
    viewDataUpload.setOnClickListener(null);
    viewDataUpload = null;
  }
}
