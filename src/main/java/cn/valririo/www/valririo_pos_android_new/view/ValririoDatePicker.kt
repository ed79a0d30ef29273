/*
 * Shows a dialog with an optional title, a DatePicker and OK and Cancel buttons, all built in
 * code. newInstance stores the start date text and a mode in the arguments. onCreateView reads
 * both: parse turns the text into year, month and day, falling back to today. Mode 0 caps the
 * picker at the current time. OK and Cancel each dismiss the dialog first, then call the listener
 * if one is set.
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
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import datepicker.DateValue
import java.util.Calendar

/**
 * Picks a date, starting at the given "yyyy-M-d" (today when it can't be read). Mode 0 allows no
 * date after today.
 */
class ValririoDatePicker : BaseDialogFragment() {

    /**
     * OK reports through onDateSelected with a month counted from 1; Cancel reports through
     * onCancel.
     */
    interface OnDateSelectListener {
        fun onDateSelected(dateValue: DateValue)
        fun onCancel()
    }

    /**
     * 0 means no title; any other value is used as a string resource id. This value and the
     * listener live only in fields, so they must be set before the view is created.
     */
    private var titleRes = 0
    private var listener: OnDateSelectListener? = null

    fun setTitleRes(resId: Int) {
        titleRes = resId
    }

    fun setOnDateSelectListener(listener: OnDateSelectListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val titleTv = TextView(context)
        if (titleRes != 0) titleTv.setText(titleRes)
        root.addView(titleTv)
        val picker = DatePicker(context)
        // requireArguments throws when the fragment was not made through newInstance, because then
        // it has no arguments.
        val start = parse(requireArguments().getString("date"))
        // parse counts months from 1 and DatePicker counts from 0, so a parsed month 3 starts the
        // picker at index 2.
        picker.init(start[0], start[1] - 1, start[2], null)
        // Any mode other than 0, including the default 1 from newInstance, leaves dates after
        // today selectable.
        if (requireArguments().getInt("mode") == 0) picker.maxDate = System.currentTimeMillis()
        root.addView(picker)
        val okBtn = Button(context)
        okBtn.setText(android.R.string.ok)
        okBtn.setOnClickListener {
            // Dismissing first does not lose the choice, because the lambda still holds the picker
            // and reads it afterwards.
            dismissAllowingStateLoss()
            // Converts the picker's 0-based month back to 1-based, so index 2 is reported as month
            // 3.
            listener?.onDateSelected(DateValue(picker.year, picker.month + 1, picker.dayOfMonth))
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
        /** {year, month from 1, day} of a "yyyy-M-d" text, or of today. */
        fun parse(date: String?): IntArray {
            val c = Calendar.getInstance()
            val today = intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
            // Only the first 10 trimmed characters are split, so a "yyyy-MM-dd HH:mm" text parses
            // as its date part. A null text returns today.
            val parts = date?.trim()?.take(10)?.split("-") ?: return today
            if (parts.size != 3) return today
            // This return leaves parse itself, not just the lambda, so any part that is not a
            // number makes the whole result today.
            val ymd = parts.map { it.toIntOrNull() ?: return today }
            // Months outside 1..12 or days outside 1..31 give today. The year is not
            // range-checked.
            return if (ymd[1] in 1..12 && ymd[2] in 1..31) ymd.toIntArray() else today
        }

        @JvmStatic
        @JvmOverloads
        fun newInstance(date: String?, mode: Int = 1): ValririoDatePicker {
            val picker = ValririoDatePicker()
            val args = Bundle()
            args.putString("date", date)
            args.putInt("mode", mode)
            picker.arguments = args
            return picker
        }
    }
}
