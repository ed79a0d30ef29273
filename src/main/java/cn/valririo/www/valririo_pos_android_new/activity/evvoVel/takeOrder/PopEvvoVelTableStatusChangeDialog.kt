/*
 * Shows a dialog reporting that the table's order changed at a given time, and lets the user keep
 * either the changed remark or the remark in the current selling state. setTableStatus must be
 * called before the dialog is created, because onCreateDialog reads the incoming status to fill
 * the time, the changed remark and the current remark. The two checkboxes act as exclusive
 * choices, with the current state preselected. okBtn dismisses and reports the choice through
 * callback onResult under the extra "data". confirmBtn only dismisses and calls onConfirm.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.app.AppState
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.PopEvvoVelTableStatusChangeBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtil
import java.util.HashMap

/**
 * 账单状态发生改变
 */
class PopEvvoVelTableStatusChangeDialog : BaseDialogFragment() {
    private lateinit var binding: PopEvvoVelTableStatusChangeBinding
    /**
     * Declared lateinit, so creating the dialog before setTableStatus throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var changeTableStatus: TableStatus
    private var viewCache: HashMap<Any, Any>? = null

    fun setTableStatus(tableStatus: TableStatus) {
        this.changeTableStatus = tableStatus
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        binding = PopEvvoVelTableStatusChangeBinding.inflate(LayoutInflater.from(activity))
        // The update time is formatted as, for example, 14:05:09, and the same string goes into
        // both the message and the title.
        val sTime = DateUtil.formatDateTime(changeTableStatus.updatedDateTime, "HH:mm:ss")
        binding!!.msgTv.text = getString(R.string.table_status_has_changed, sTime)
        binding!!.changeTitleTv.text = getString(R.string.table_status_at_time, sTime)
        //是否备注发生变化
        var isRemarkChanged = false
        // A remark counts as changed only if the incoming remark is non-null and differs from the
        // state's remark. A null incoming remark never counts, and then changeContentTv is left as
        // the layout sets it.
        if (changeTableStatus.remark != null && !changeTableStatus.remark!!.equals(AppState.sellingManager.state.remark)) {
            isRemarkChanged = true
        }
        val changeContent = StringBuilder()
        //有变化
        if (isRemarkChanged) {
            changeContent.append(getString(R.string.chinese_food_order_remark)).append(": ").append(changeTableStatus.remark)
            binding!!.changeContentTv.text = changeContent.toString()
        }

        //当前订单状态
        val curContent = StringBuilder()
        curContent.append(getString(R.string.chinese_food_order_remark))
        curContent.append(": ")
        val curRemark = AppState.sellingManager.state.remark
        // A null current remark is shown with the null_str text, so the line never ends with a
        // bare colon.
        if (curRemark != null) curContent.append(curRemark)
        else curContent.append(getString(R.string.null_str))

        binding!!.curContentTv.text = curContent.toString()

        //默认选择当前订单状态
        binding!!.curCheckbox.isChecked = true

        // Checking either box unchecks the other. Unchecking a box does not check the other one,
        // so both can end up off.
        binding!!.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) binding!!.curCheckbox.isChecked = false
        }
        binding!!.curCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) binding!!.checkbox.isChecked = false
        }
        binding!!.confirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //防止快速点击
                if (ClickGuard.isFastClick()) return
                // The dialog is dismissed before the callback runs. dismissAllowingStateLoss still
                // dismisses after the host's state has been saved, where dismiss would throw.
                dismissAllowingStateLoss()
                callback?.onConfirm()
            }
        })
        binding!!.okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //防止快速点击
                if (ClickGuard.isFastClick()) return
                dismissAllowingStateLoss()
                val data = Intent()
                // The value is 0 when checkbox is checked. It is 1 when curCheckbox is checked,
                // and also when neither box is checked.
                data.putExtra("data", if (binding!!.checkbox.isChecked) 0 else 1)
                callback?.onResult(data)
            }
        })
        dialog.setContentView(binding!!.root)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog!!
        val window = dialog.window!!
        // Width comes from the icon_warning_dialog_width dimension, and height wraps the content.
        // This runs in onResume, when the shown dialog's window exists.
        window.setLayout(getDimensionPx(R.dimen.icon_warning_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * newInstance returns a bare instance, so the caller must still call setTableStatus and set
     * the callback.
     */
    companion object Factory {
        fun newInstance(): PopEvvoVelTableStatusChangeDialog {
            return PopEvvoVelTableStatusChangeDialog()
        }
    }
}
