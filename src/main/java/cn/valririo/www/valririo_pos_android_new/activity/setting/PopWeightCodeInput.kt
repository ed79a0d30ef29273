/*
 * The field starts from AppConfig.weightCode. OK writes the trimmed text back to that field, saves
 * it with SpUtils under "weight_code", and then calls the callback, so the callback runs after
 * both places hold the new code.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.voice.SpUtils
import cn.valririo.www.app.AppConfig
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/** Types the weight code (the leading digits of the scale's barcodes); it is kept and the callback told. */
class PopWeightCodeInput : BaseDialogFragment() {

    interface Callback {
        fun onInputDone()
    }

    private var callback: Callback? = null
    private var titleRes = 0

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setTitle(resId: Int) {
        titleRes = resId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        // Number-class input, so the keyboard offers digits only. An empty field is saved as an
        // empty string.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setText(AppConfig.weightCode)
        val builder = AlertDialog.Builder(requireContext()).setView(input)
        if (titleRes != 0) builder.setTitle(titleRes)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            AppConfig.weightCode = input.text.toString().trim()
            SpUtils.putString2("weight_code", AppConfig.weightCode)
            callback?.onInputDone()
        }
        // Cancel leaves AppConfig and the saved value as they were and does not call the callback.
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        return builder.create()
    }

    companion object {
        fun newInstance(): PopWeightCodeInput = PopWeightCodeInput()
    }
}
