/*
 * Shows the string passed to newInstance, kept in the arguments, as a message with one OK button.
 * A null string shows an empty message.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/** Shows the scale barcode format the cloud settings use; it cannot be changed here. */
class PopWeightCodeShow : BaseDialogFragment() {

    private var titleRes = 0

    fun setTitle(resId: Int) {
        titleRes = resId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(KEY_CODE_TYPE).orEmpty())
            .setPositiveButton(android.R.string.ok, null)
        // titleRes is read only here, so setTitle must be called before the dialog is created.
        if (titleRes != 0) builder.setTitle(titleRes)
        return builder.create()
    }

    companion object {
        private const val KEY_CODE_TYPE = "codeType"

        fun newInstance(codeType: String?): PopWeightCodeShow {
            val fragment = PopWeightCodeShow()
            fragment.arguments = Bundle().apply { putString(KEY_CODE_TYPE, codeType) }
            return fragment
        }
    }
}
