/*
 * Shows a dialog with a network status message that can change while the dialog is open. The
 * message is kept in the fragment arguments under "networkMessage", so a dialog built by
 * onCreateDialog shows the latest text. The binding reference lets setNetworkMessage update the
 * visible view directly. onDestroyView clears the binding, so later updates only change the
 * arguments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.DialogWeighingNetworkStatusBinding

class WeighingNetworkStatusDialogFragment : BaseDialogFragment() {
    private var binding: DialogWeighingNetworkStatusBinding? = null

    fun setNetworkMessage(networkMessage: String) {
        // If arguments is null, which is the case when the dialog was not created through
        // newInstance, the message is not stored for a rebuilt dialog.
        arguments?.putString("networkMessage", networkMessage)
        binding?.statusTv?.text = networkMessage
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val dialogBinding = DialogWeighingNetworkStatusBinding.inflate(layoutInflater)
        binding = dialogBinding
        // The title bar and the close button both dismiss. Allowing state loss avoids an exception
        // if dismissal happens after the state has been saved.
        dialogBinding.titleLayout.root.setOnClickListener {
            dismissAllowingStateLoss()
        }
        dialogBinding.closeBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        dialogBinding.statusTv.text = arguments?.getString("networkMessage").orEmpty()
        dialog.setContentView(dialogBinding.root)
        return dialog
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The width is set in onResume, once the dialog window exists. It uses a fixed dimension
        // resource, and the height wraps the content.
        dialog?.window?.setLayout(getDimensionPx(R.dimen.dialog_weighing_warning), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        fun newInstance(networkMessage: String): WeighingNetworkStatusDialogFragment {
            return WeighingNetworkStatusDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("networkMessage", networkMessage)
                }
            }
        }
    }
}
