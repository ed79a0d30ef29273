/*
 * Connects QuickConfigFragment's step labels and Last/Next buttons to its layout. The constructor
 * looks each view up by id, stores it in the fragment's fields and routes both buttons' clicks to
 * onClick, and unbind undoes all of that. The two button views are also kept here so unbind can
 * detach their listeners.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class QuickConfigFragment_ViewBinding implements Unbinder {
  private QuickConfigFragment target;

  private View lastBtnView;
  private View nextBtnView;

  @UiThread
  public QuickConfigFragment_ViewBinding(final QuickConfigFragment target, View source) {
    this.target = target;

    View view;
    target.step_one = Utils.findRequiredViewAsType(source, R.id.step_one, "field 'step_one'", TextView.class);
    target.step_two = Utils.findRequiredViewAsType(source, R.id.step_two, "field 'step_two'", TextView.class);
    target.step_three = Utils.findRequiredViewAsType(source, R.id.step_three, "field 'step_three'", TextView.class);
    // The view is looked up as a plain View first, so the same reference can be cast into the
    // field and also receive the listener. A missing id makes ButterKnife throw an error carrying
    // the quoted description.
    view = Utils.findRequiredView(source, R.id.last_btn, "field 'last_btn' and method 'onClick'");
    target.last_btn = Utils.castView(view, R.id.last_btn, "field 'last_btn'", Button.class);
    lastBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'next_btn' and method 'onClick'");
    target.next_btn = Utils.castView(view, R.id.next_btn, "field 'next_btn'", Button.class);
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickConfigFragment target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.step_one = null;
    target.step_two = null;
    target.step_three = null;
    target.last_btn = null;
    target.next_btn = null;

    lastBtnView.setOnClickListener(null);
    lastBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
