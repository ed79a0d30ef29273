/*
 * Links WeighingScaleLogs' content text view by id from the inflated layout. unbind clears it, and
 * a second call throws.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WeighingScaleLogs_ViewBinding implements Unbinder {
    private WeighingScaleLogs target;

    @UiThread
    public WeighingScaleLogs_ViewBinding(WeighingScaleLogs target, View source) {
        this.target = target;

        // Fails at once if the layout has no content_tv or it is not a TextView.
        target.contentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WeighingScaleLogs target = this.target;
        // The target is nulled first, so a repeated unbind hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentTv = null;
    }
}
