/*
 * values, selected and the listener live in plain fields set by newInstance and the setters, not
 * in an arguments bundle. onCreateDialog turns them into a checked array, and the list updates
 * that array as boxes change. On OK the listener gets the values whose slots are true, in the
 * order of values.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.mo.SelectValue
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/** Ticks any number of a list of values (those given as selected start ticked); OK hands the ticked ones to the listener. */
class PopValueMultiSelector : BaseDialogFragment() {

    fun interface OnSelectListener {
        fun onSelected(selectedVal: ArrayList<SelectValue>)
    }

    private var values: List<SelectValue> = emptyList()
    private var selected: List<SelectValue> = emptyList()
    private var listener: OnSelectListener? = null
    private var titleRes = 0

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    fun setTitleRes(resId: Int) {
        titleRes = resId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Matching is by uid, not by object. Example: a selected entry with the same uid as
        // values[2] ticks slot 2, and a selected uid missing from values ticks nothing.
        val checked = BooleanArray(values.size) { i -> selected.any { it.uid == values[i].uid } }
        val builder = AlertDialog.Builder(requireContext())
        if (titleRes != 0) {
            builder.setTitle(titleRes)
        }
        // This callback only records each change in checked; nothing is sent until OK.
        builder.setMultiChoiceItems(values.map { it.value }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            listener?.onSelected(ArrayList(values.filterIndexed { i, _ -> checked[i] }))
        }
        // With no click handler, Cancel just closes the dialog and the listener is not called.
        builder.setNegativeButton(android.R.string.cancel, null)
        return builder.create()
    }

    companion object {
        fun newInstance(values: List<SelectValue>, selected: List<SelectValue>?): PopValueMultiSelector {
            val selector = PopValueMultiSelector()
            selector.values = values
            selector.selected = selected ?: emptyList()
            return selector
        }
    }
}
