/*
 * Shows a single-choice dialog of two sync modes and reports the pick to the base dialog's
 * callback. OK sends an Intent whose boolean extra "coverage" is true only for the second mode,
 * and Cancel calls onCancel.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** Asks how a study list taken from another device is learned: added to this one's, or in its place ("coverage"). */
public class PopStudyListSyncMode extends BaseDialogFragment {

    /**
     * Index of the picked mode: 0 is append, which is shown checked by default, and 1 is coverage.
     */
    private int choice = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of this array sets what choice means, so the coverage mode must stay second.
        String[] modes = {getString(R.string.study_list_sync_append), getString(R.string.study_list_sync_coverage)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.synchronous_model)
                .setSingleChoiceItems(modes, choice, (dialog, which) -> choice = which)
                .setPositiveButton(R.string.weighing_confirm, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm(new Intent().putExtra("coverage", choice == 1));
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }
}
