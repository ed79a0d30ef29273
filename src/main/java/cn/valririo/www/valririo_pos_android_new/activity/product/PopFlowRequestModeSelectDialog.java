/*
 * Asks whether a flow request goes on through the web template or by adding items directly. Each
 * button reports the choice through the callback inherited from BaseDialogFragment. No cancel
 * listener is set, so dismissing the dialog another way reports nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * How to go on with a flow request: through the web template (confirm) or by adding the items on
 * this screen (negative).
 */
public class PopFlowRequestModeSelectDialog extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the inherited title when one is set, otherwise the string resource.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title != null ? title : getString(R.string.flow_request_mode_title))
                .setMessage(R.string.flow_request_mode_message)
                .setPositiveButton(R.string.flow_request_mode_template, (dialog, which) -> {
                    if (callback != null) {
                        // The template choice is reported as onConfirm with a null argument.
                        callback.onConfirm(null);
                    }
                })
                .setNegativeButton(R.string.flow_request_mode_direct, (dialog, which) -> {
                    if (callback != null) {
                        // Both buttons do nothing when no callback is set.
                        callback.onNegative();
                    }
                })
                .create();
    }
}
