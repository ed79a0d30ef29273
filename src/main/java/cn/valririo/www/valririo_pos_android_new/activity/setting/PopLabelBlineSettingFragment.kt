/*
 * Edits two whole-number label settings, the B-line height and offset, in an AlertDialog whose
 * fields are prefilled from AppConfig. OK passes both texts to save, which parses them, writes
 * them to AppSettings2 and AppConfig, and posts a SettingEvent of type 75 with no value. Cancel
 * just closes the dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.settings.AppSettings2
import cn.valririo.www.app.AppConfig
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/**
 * Sets the B-line (the black mark between labels) of the price labels (labelType 0): its height and
 * its offset in mm. OK stores both and posts a SettingEvent of type 75.
 */
class PopLabelBlineSettingFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val heightEt = EditText(context)
        val offsetEt = EditText(context)
        // Number input allows digits only, so a minus sign cannot be typed.
        heightEt.inputType = InputType.TYPE_CLASS_NUMBER
        offsetEt.inputType = InputType.TYPE_CLASS_NUMBER
        heightEt.setHint(R.string.label_bline_height)
        offsetEt.setHint(R.string.label_bline_offset)
        heightEt.setText(AppConfig.priceLabelBlineHeight.toString())
        offsetEt.setText(AppConfig.priceLabelBlineOffset.toString())
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(heightEt)
        layout.addView(offsetEt)
        return AlertDialog.Builder(context)
            .setTitle(R.string.label_bline)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ -> save(heightEt.text.toString(), offsetEt.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .create()
    }

    private fun save(heightText: String, offsetText: String) {
        // Empty or non-numeric input leaves the stored values as they were.
        val height = heightText.trim().toIntOrNull() ?: return
        val offset = offsetText.trim().toIntOrNull() ?: return
        AppSettings2.setPriceLabelBlineHeight(height)
        // The offset is stored through the margin setter in AppSettings2 but kept as
        // priceLabelBlineOffset in AppConfig.
        AppSettings2.setPriceLabelBlineMargin(offset)
        // AppConfig is updated before the event goes out, so anything handling type 75 reads the
        // new values.
        AppConfig.priceLabelBlineHeight = height
        AppConfig.priceLabelBlineOffset = offset
        val event = SettingEvent()
        event.type = 75
        BusProvider.getInstance().post(event)
    }

    companion object {
        fun create(labelType: Int): PopLabelBlineSettingFragment {
            val fragment = PopLabelBlineSettingFragment()
            val args = Bundle()
            args.putInt("labelType", labelType)
            fragment.arguments = args
            return fragment
        }
    }
}
