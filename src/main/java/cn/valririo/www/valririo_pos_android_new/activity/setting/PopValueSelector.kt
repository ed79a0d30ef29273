package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Picks one of a list of values. The pick is posted as a SettingEvent whose type is the request code
 * given to newInstance and whose valueInt/valueString are the index and the value; a listener hears it too.
 */
class PopValueSelector : BaseDialogFragment() {

    interface ValueSelectorListener {
        fun onSelected(position: Int, value: String)

        fun onCancel() {
        }
    }

    private var listener: ValueSelectorListener? = null
    private var titleRes = 0
    private var hints: Array<String>? = null

    fun setListener(listener: ValueSelectorListener?) {
        this.listener = listener
    }

    fun setTitle(resId: Int) {
        titleRes = resId
    }

    /** A line of explanation under each value (same order as the values). */
    fun setHints(hints: Array<String>?) {
        this.hints = hints
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val values = args.getStringArray(KEY_VALUES) ?: emptyArray()
        val builder = AlertDialog.Builder(requireContext())
        when {
            title != null -> builder.setTitle(title)
            titleRes != 0 -> builder.setTitle(titleRes)
        }
        val shown = Array(values.size) { i -> hints?.getOrNull(i)?.let { values[i] + "\n" + it } ?: values[i] }
        builder.setSingleChoiceItems(shown, args.getInt(KEY_SELECTED, -1)) { _, which -> select(args.getInt(KEY_TYPE), which, values[which]) }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        return builder.create()
    }

    private fun select(type: Int, position: Int, value: String) {
        val event = SettingEvent()
        event.type = type
        event.valueInt = position
        event.valueString = value
        BusProvider.getInstance().post(event)
        listener?.onSelected(position, value)
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_VALUES = "values"
        private const val KEY_SELECTED = "selected"

        /** selectedIndex: the value ticked when the list opens (-1: none). */
        fun newInstance(type: Int, values: Array<String>, selectedIndex: Int): PopValueSelector {
            val selector = PopValueSelector()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            args.putStringArray(KEY_VALUES, values)
            args.putInt(KEY_SELECTED, selectedIndex)
            selector.arguments = args
            return selector
        }

        /** Ticks the entry equal to value (none if no entry is). */
        fun newInstanceWithValue(type: Int, values: Array<String>, value: String?): PopValueSelector =
            newInstance(type, values, values.indexOf(value))
    }
}
