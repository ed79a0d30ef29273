/*
 * Builds a text field and a check box from the rule and mode that create stored in the arguments,
 * and stacks them in a vertical layout. On OK both are turned back into one event. The mode
 * travels as an int but is shown as a box: any starting mode other than 1 opens unchecked and,
 * unless the box is ticked, comes back as 0.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Edits the unique-barcode rule and its mode (1: the rule is matched in mode one). OK posts a
 * SettingEvent of type 67: valueString the rule, valueInt the mode.
 */
class PopUniqueCodeRuleSelector : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        val ruleEt = EditText(context)
        ruleEt.setSingleLine()
        ruleEt.setText(args.getString(KEY_RULE))
        val modeCb = CheckBox(context)
        modeCb.setText(R.string.unique_code_rule_mode_one)
        modeCb.isChecked = args.getInt(KEY_MODE) == 1
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(ruleEt)
        layout.addView(modeCb)
        return AlertDialog.Builder(context)
            .setTitle(R.string.unique_code_rule)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val event = SettingEvent()
                event.type = 67
                // The rule is trimmed, and an empty field posts an empty string.
                event.valueString = ruleEt.text.toString().trim()
                event.valueInt = if (modeCb.isChecked) 1 else 0
                BusProvider.getInstance().post(event)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .create()
    }

    /**
     * Because the companion is named FACTORY, Java callers write
     * PopUniqueCodeRuleSelector.FACTORY.create(...).
     */
    companion object FACTORY {
        private const val KEY_RULE = "rule"
        private const val KEY_MODE = "mode"

        /**
         * rule may be null, which leaves the field empty.
         */
        fun create(rule: String?, mode: Int): PopUniqueCodeRuleSelector {
            val selector = PopUniqueCodeRuleSelector()
            val args = Bundle()
            args.putString(KEY_RULE, rule)
            args.putInt(KEY_MODE, mode)
            selector.arguments = args
            return selector
        }
    }
}
