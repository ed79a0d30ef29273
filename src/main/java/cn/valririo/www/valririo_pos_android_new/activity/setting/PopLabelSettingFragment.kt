/*
 * Edits three label-printer offsets in one dialog. Each field is prefilled from AppSettings2 by
 * addField, and the order of the addField calls sets the order on screen. On OK the fields are
 * read back, and each number is written to AppSettings2 and to the matching AppConfig field. The
 * event is posted only after both writes, so a subscriber reacting to it finds both stores already
 * updated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.settings.AppSettings2
import cn.valririo.www.app.AppConfig
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Sets the label printer's offsets: top margin, left margin and line spacing. OK stores the three
 * (a field that is not a whole number keeps its value) and posts a SettingEvent of type 19.
 */
class PopLabelSettingFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        val topEt = addField(layout, R.string.label_printer_top_margin, AppSettings2.getLableTopMargin())
        val leftEt = addField(layout, R.string.label_printer_left_margin, AppSettings2.getLableLeftMargin())
        val spaceEt = addField(layout, R.string.label_printer_text_space, AppSettings2.getLableTextSpace())
        return AlertDialog.Builder(requireContext())
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val top = topEt.text.toString().trim().toIntOrNull() ?: AppSettings2.getLableTopMargin()
                // As with the top margin, the text is trimmed before parsing: " -3 " gives -3,
                // while "", "-" or "2.5" give null and the stored value is kept.
                val left = leftEt.text.toString().trim().toIntOrNull() ?: AppSettings2.getLableLeftMargin()
                val space = spaceEt.text.toString().trim().toIntOrNull() ?: AppSettings2.getLableTextSpace()
                AppSettings2.setLableTopMargin(top)
                AppSettings2.setLableLeftMargin(left)
                AppSettings2.setLableTextSpace(space)
                // The same three numbers go into AppConfig as well as AppSettings2, so code
                // reading either one gets the new offsets.
                AppConfig.topMarginConfig = top
                AppConfig.leftMarginConfig = left
                AppConfig.textSpaceConfig = space
                val event = SettingEvent()
                event.type = 19
                BusProvider.getInstance().post(event)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .create()
    }

    /**
     * Appends a caption and then a number field below the views already in the layout, and returns
     * the field so the OK handler can read it.
     */
    private fun addField(layout: LinearLayout, labelRes: Int, value: Int): EditText {
        val label = TextView(layout.context)
        label.setText(labelRes)
        val field = EditText(layout.context)
        // The signed flag lets a minus sign be typed, so negative offsets are possible. There is
        // no decimal flag, which matches the whole-number parse on OK.
        field.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        field.setText(value.toString())
        layout.addView(label)
        layout.addView(field)
        return field
    }

    companion object {
        fun newInstance(): PopLabelSettingFragment = PopLabelSettingFragment()
    }
}
