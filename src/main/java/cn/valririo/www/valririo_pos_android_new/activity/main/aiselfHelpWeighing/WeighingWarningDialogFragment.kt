/*
 * Shows a modal warning message with OK, cancel and close controls. The content view is built once
 * in onCreateDialog and the window is sized in onResume. The message comes from the "msg" argument
 * that newInstance stores. Each control ignores clicks that ClickGuard rejects, then dismisses the
 * dialog and notifies the inherited callback: OK calls onConfirm with null, cancel calls onCancel,
 * and close calls onClose. Button captions are replaced only when okText or cancelText is
 * non-empty; otherwise the layout's own captions stay.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.ClickGuard
import views.ViewIds

class WeighingWarningDialogFragment : BaseDialogFragment() {

    /**
     * Caption for the OK button; when null or empty, the layout's caption is kept.
     */
    private var okText: String? = null

    private var cancelText: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // requireArguments throws if the fragment has no arguments, so instances should come from
        // newInstance.
        val msg = requireArguments().getString("msg")
        val view = this!!.layoutInflater!!.inflate(R.layout.dialog_weighing_warning, null, false)
        // A null or empty message leaves the layout's default text in place.
        if (msg != null && msg.isNotEmpty()) {
            val msgTv = view!!.findViewById<TextView>(ViewIds.msg_tv)
            msgTv.text = msg
        }

        if (!okText.isNullOrEmpty()) {
            val okBtn = view!!.findViewById<Button>(ViewIds.ok_btn)
            okBtn.text = okText
        }

        if (!cancelText.isNullOrEmpty()) {
            val cancelBtn = view!!.findViewById<Button>(ViewIds.cancel_btn)
            cancelBtn.text = cancelText
        }

        view!!.findViewById<Button>(ViewIds.cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                // Dismisses first and notifies the callback afterwards; allowing state loss keeps
                // the dismiss from throwing once state has been saved.
                dismissAllowingStateLoss()
                callback?.onCancel()
            }
        })

        view!!.findViewById<Button>(ViewIds.ok_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                dismissAllowingStateLoss()
                // Confirmation carries no payload, so null is passed.
                callback?.onConfirm(null)
            }
        })
        view!!.findViewById<ImageView>(ViewIds.close_ib).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                dismissAllowingStateLoss()
                callback?.onClose()
            }
        })

        dialog!!.setContentView(view)
        return dialog
    }

    companion object {
        /**
         * The message is stored under the same "msg" key that onCreateDialog reads. Because it is
         * in the fragment arguments, the platform restores it when the fragment is recreated.
         */
        fun newInstance(msg: String): WeighingWarningDialogFragment {
            val args = Bundle()
            args.putString("msg", msg)
            val fragment = WeighingWarningDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Fixes the width to the dialog_weighing_warning dimension and lets the height wrap the
        // content. This is repeated on every resume, when the dialog window exists.
        val window = dialog!!.window!!
        window.setLayout(getDimensionPx(R.dimen.dialog_weighing_warning), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
