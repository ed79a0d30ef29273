/*
 * Everything the dialog shows comes from the arguments bundle that newInstance fills, so the same
 * content is rebuilt when the fragment is recreated. onCreateDialog reads the title, labels and
 * starting values back by the KEY_ constants, and addField turns each label and value pair into a
 * caption and a field. On OK the type is passed through unchanged and both texts are sent trimmed
 * but not parsed, so a subscriber for that type must convert them itself.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Asks for two numbers under one title, each with its label. OK posts a SettingEvent whose type is
 * the one given to newInstance: valueString the first number, valueString2 the second.
 */
class PopTextDoubleInput : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val firstEt = addField(layout, args.getString(KEY_LABEL1), args.getString(KEY_VALUE1))
        val secondEt = addField(layout, args.getString(KEY_LABEL2), args.getString(KEY_VALUE2))
        return AlertDialog.Builder(context)
            .setTitle(args.getString(KEY_TITLE))
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val event = SettingEvent()
                event.type = args.getInt(KEY_TYPE)
                // Example: " 1.5 " arrives as "1.5", and an empty field arrives as an empty
                // string, not null.
                event.valueString = firstEt.text.toString().trim()
                event.valueString2 = secondEt.text.toString().trim()
                BusProvider.getInstance().post(event)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .create()
    }

    private fun addField(layout: LinearLayout, label: String?, value: String?): EditText {
        val labelTv = TextView(layout.context)
        labelTv.text = label
        val valueEt = EditText(layout.context)
        // The decimal flag allows a point. Without the signed flag, a minus sign cannot be typed.
        valueEt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // A null starting value leaves the field empty.
        valueEt.setText(value)
        layout.addView(labelTv)
        layout.addView(valueEt)
        return valueEt
    }

    /**
     * These keys are the only link between newInstance and onCreateDialog. If one is renamed on
     * just one side, its getter finds nothing and returns null, or 0 for the type.
     */
    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_TITLE = "title"
        private const val KEY_LABEL1 = "label1"
        private const val KEY_LABEL2 = "label2"
        private const val KEY_VALUE1 = "value1"
        private const val KEY_VALUE2 = "value2"

        /**
         * Stores every argument in the bundle. value1 and value2 may be null, which leaves the
         * matching field empty.
         */
        fun newInstance(type: Int, title: String, label1: String, label2: String, value1: String?, value2: String?): PopTextDoubleInput {
            val input = PopTextDoubleInput()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            args.putString(KEY_TITLE, title)
            args.putString(KEY_LABEL1, label1)
            args.putString(KEY_LABEL2, label2)
            args.putString(KEY_VALUE1, value1)
            args.putString(KEY_VALUE2, value2)
            input.arguments = args
            return input
        }
    }
}
