/*
 * Shows a dialog with an optional title, a DatePicker, a 24-hour TimePicker and OK and Cancel
 * buttons, all built in code. The start text stored by newInstance is parsed in two parts.
 * ValririoDatePicker.parse reads the date, and the characters after the date are read as hour and
 * minute. Each part falls back to the current date or time on its own. OK dismisses the dialog and
 * reports the picked values as zero-padded "yyyy-MM-dd HH:mm" text; Cancel dismisses and calls
 * onCancel.
 */
package cn.valririo.www.valririo_pos_android_new.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import java.util.Calendar
import java.util.Locale

/** Picks a date and time, starting at the given "yyyy-MM-dd HH:mm[:ss]"; answers "yyyy-MM-dd HH:mm". */
class ValririoDateTimePicker : BaseDialogFragment() {

    interface OnDateTimeSelectListener {
        fun onDateTimeSelected(dateTime: String)
        fun onCancel()
    }

    /**
     * 0 leaves the title empty; the value and the listener live only in fields, so they must be
     * set before the view is created.
     */
    private var titleRes = 0
    private var listener: OnDateTimeSelectListener? = null

    fun setTitle(resId: Int) {
        titleRes = resId
    }

    fun setOnDateTimeSelectListener(listener: OnDateTimeSelectListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val start = requireArguments().getString("dateTime")
        // Reuses the date picker's parser, which reads only the first 10 characters and returns
        // today on any parse failure.
        val ymd = ValririoDatePicker.parse(start)
        // drop(11) skips the "yyyy-MM-dd " prefix, and take(5) keeps "HH:mm". For example, "…-dd
        // 09:45:30" becomes "09:45" and then [9, 45]; mapNotNull drops any part that is not a
        // number.
        val hm = start?.trim()?.drop(11)?.take(5)?.split(":")?.mapNotNull { it.toIntOrNull() }
        val now = Calendar.getInstance()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val titleTv = TextView(context)
        if (titleRes != 0) titleTv.setText(titleRes)
        root.addView(titleTv)
        val datePicker = DatePicker(context)
        // Same 1-to-0 month shift as the date picker: parsed month 3 becomes index 2.
        datePicker.init(ymd[0], ymd[1] - 1, ymd[2], null)
        root.addView(datePicker)
        val timePicker = TimePicker(context)
        timePicker.setIs24HourView(true)
        // Both numbers must be present and in range, so a "25:00" text falls back to the current
        // hour and minute together.
        val valid = hm != null && hm.size == 2 && hm[0] in 0..23 && hm[1] in 0..59
        timePicker.hour = if (valid) hm!![0] else now.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = if (valid) hm!![1] else now.get(Calendar.MINUTE)
        root.addView(timePicker)
        val okBtn = Button(context)
        okBtn.setText(android.R.string.ok)
        okBtn.setOnClickListener {
            dismissAllowingStateLoss()
            // Locale.US keeps the digits ASCII. Month index 2, hour 9 and minute 5 come out as
            // "-03-" and "09:05".
            listener?.onDateTimeSelected(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                datePicker.year, datePicker.month + 1, datePicker.dayOfMonth, timePicker.hour, timePicker.minute))
        }
        root.addView(okBtn)
        val cancelBtn = Button(context)
        cancelBtn.setText(android.R.string.cancel)
        cancelBtn.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        root.addView(cancelBtn)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(dateTime: String?): ValririoDateTimePicker {
            val picker = ValririoDateTimePicker()
            val args = Bundle()
            args.putString("dateTime", dateTime)
            picker.arguments = args
            return picker
        }
    }
}
