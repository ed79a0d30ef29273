/*
 * The dialog draws on two sources. The bundle from newInstance holds the event type, starting
 * text, uid and input kind, and it survives recreation. The listener, title and hint are plain
 * fields set through the setters. onCreateDialog builds one single-line EditText from both
 * sources. The OK button hands the text to confirm, which posts the event and then calls the
 * listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Asks for one line of text. On OK the text is posted as a SettingEvent whose type and uid are the
 * ones given to newInstance (valueString: the text), and a listener hears it too.
 * inputType: 0 any text, 1 a number, 2 an address (digits and dots).
 */
class PopTextInput : BaseDialogFragment() {

    interface TextInputListener {
        fun onInput(result: String)
    }

    private var inputListener: TextInputListener? = null
    private var titleRes = 0
    private var hint: CharSequence? = null

    fun setInputListener(listener: TextInputListener?) {
        inputListener = listener
    }

    /**
     * Has the same effect as setTitleRes.
     */
    fun setTitle(resId: Int) {
        titleRes = resId
    }

    fun setTitleRes(resId: Int) {
        titleRes = resId
    }

    fun setTitleText(text: String?) {
        // title is not declared in this class, so it is the inherited property. onCreateDialog
        // uses it ahead of titleRes.
        title = text
    }

    fun setHint(hint: CharSequence?) {
        this.hint = hint
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext())
        when (args.getInt(KEY_INPUT_TYPE)) {
            1 -> input.inputType = InputType.TYPE_CLASS_NUMBER
            2 -> input.keyListener = DigitsKeyListener.getInstance("0123456789.")
            else -> input.inputType = InputType.TYPE_CLASS_TEXT
        }
        input.setSingleLine()
        input.setText(args.getString(KEY_VALUE))
        // Puts the cursor after the prefilled text so that typing appends to it. With no starting
        // value the length is 0.
        input.setSelection(input.text.length)
        input.hint = hint
        val builder = AlertDialog.Builder(requireContext()).setView(input)
        // A non-null title takes priority over titleRes. With neither set, the dialog has no
        // title.
        when {
            title != null -> builder.setTitle(title)
            titleRes != 0 -> builder.setTitle(titleRes)
        }
        // The text is passed untrimmed, so spaces typed around it reach both the event and the
        // listener.
        builder.setPositiveButton(android.R.string.ok) { _, _ -> confirm(args, input.text.toString()) }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        return builder.create()
    }

    private fun confirm(args: Bundle, text: String) {
        val event = SettingEvent()
        event.type = args.getInt(KEY_TYPE)
        // The uid is 0 when newInstance was called without one.
        event.uid = args.getLong(KEY_UID)
        event.valueString = text
        BusProvider.getInstance().post(event)
        inputListener?.onInput(text)
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_VALUE = "value"
        private const val KEY_UID = "uid"
        private const val KEY_INPUT_TYPE = "inputType"

        @JvmOverloads
        fun newInstance(type: Int, value: String?, uid: Long = 0L, inputType: Int = 0): PopTextInput {
            val input = PopTextInput()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            args.putString(KEY_VALUE, value)
            args.putLong(KEY_UID, uid)
            args.putInt(KEY_INPUT_TYPE, inputType)
            input.arguments = args
            return input
        }
    }
}
