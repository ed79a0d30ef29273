/*
 * Binds WeighingSettingActivity's view fields to views in the given layout and routes clicks on
 * the back, help, return and Bluetooth views to target.onClick through DebouncingOnClickListener,
 * after the parent binding has run. unbind clears those fields and listeners, then the parent's;
 * calling it twice throws IllegalStateException.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity_ViewBinding;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import me.grantland.widget.AutofitTextView;

public class WeighingSettingActivity_ViewBinding extends SettingActivity_ViewBinding {
  /**
   * Non-null while bound; set to null by unbind, which is how a second unbind is detected.
   */
  private WeighingSettingActivity target;

  /**
   * The four clickable views are kept so unbind can remove their click listeners.
   */
  private View backTvView;

  private View helpTvView;

  private View returnTvView;

  private View bluetoothTvView;

  @UiThread
  public WeighingSettingActivity_ViewBinding(final WeighingSettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, using the description string
    // in its message; castView then checks the view type.
    view = Utils.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
    target.backTv = Utils.castView(view, R.id.back_tv, "field 'backTv'", TextView.class);
    backTvView = view;
    // The debouncing listener suppresses rapid repeat clicks shared across all bound views before
    // calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.menuList = Utils.findRequiredViewAsType(source, R.id.menu_list, "field 'menuList'", ListView.class);
    target.menuLl = Utils.findRequiredViewAsType(source, R.id.menu_ll, "field 'menuLl'", LinearLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", AutofitTextView.class);
    view = Utils.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
    target.helpTv = Utils.castView(view, R.id.help_tv, "field 'helpTv'", TextView.class);
    helpTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.contentLl = Utils.findRequiredViewAsType(source, R.id.content_ll, "field 'contentLl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.return_tv, "field 'returnTv' and method 'onClick'");
    target.returnTv = Utils.castView(view, R.id.return_tv, "field 'returnTv'", TextView.class);
    returnTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetooth_tv, "field 'bluetoothEnter' and method 'onClick'");
    target.bluetoothEnter = Utils.castView(view, R.id.bluetooth_tv, "field 'bluetoothEnter'", TextView.class);
    bluetoothTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WeighingSettingActivity target = this.target;
    // The target is detached first, then every field and listener cleared, and the parent binding
    // unbound last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backTv = null;
    target.menuList = null;
    target.menuLl = null;
    target.titleTv = null;
    target.helpTv = null;
    target.contentLl = null;
    target.returnTv = null;
    target.bluetoothEnter = null;

    backTvView.setOnClickListener(null);
    backTvView = null;
    helpTvView.setOnClickListener(null);
    helpTvView = null;
    returnTvView.setOnClickListener(null);
    returnTvView = null;
    bluetoothTvView.setOnClickListener(null);
    bluetoothTvView = null;

    super.unbind();
  }
}
