/*
 * Shows an AlertDialog with a date picker and a 24-hour time picker, preset from the date-time
 * string given to the constructor and turned back into a string when OK is pressed. The
 * constructor splits out the date part, and show() inflates and fills the view, builds the dialog
 * and attaches the buttons. The OK handler rewrites dateTime before calling onConfirm, so
 * getDateTime() already returns the chosen value inside that callback. The input must begin with a
 * dash-separated date and a space, followed by hour and minute separated by colons.
 */
package dialog;

import logging.AppLog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog {
    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Year, month and day strings taken from the text before the first space and split on '-'; the
     * month here is 1-based.
     */
    private String[] dateParts;
    private String dateTime;
    private Callback2 callback;

    public DateTimePickerDialog(Context context, String dateTime, Callback2 callback) {
        this.context = context;
        this.dateTime = dateTime;
        this.callback = callback;
        // If dateTime has no space, indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        dateParts = dateTime.substring(0, dateTime.indexOf(' ')).split("-");
    }

    /**
     * 递归查找NumberPicker控件
     * */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> result = new ArrayList<>();

        if (viewGroup == null) {
            return result;
        }

        // Direct NumberPicker children are collected, but the first LinearLayout child whose
        // subtree yields any picker ends the loop, and its list is returned in place of what this
        // level has gathered so far.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof NumberPicker) {
                result.add((NumberPicker) child);
            } else if (child instanceof LinearLayout) {
                List<NumberPicker> nestedResults = findNumberPickers((ViewGroup) child);
                if (nestedResults.size() > 0) {
                    return nestedResults;
                }
            }
        }

        return result;
    }

    /**
     * Starts from a Calendar set to the current moment and overwrites only year, month, day, hour
     * and minute from the pickers. It then formats the result as yyyy-MM-dd HH:mm:ss into dateTime
     * and always returns true.
     */
    private boolean readDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        // DatePicker months are zero-based like Calendar.MONTH, so no shift is needed here, unlike
        // the -1 in createView.
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTime = sdf.format(date.getTime());
        AppLog.i("getDatePickerValue...." + dateTime + "......");

        return true;
    }

    private View createView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_datepicker_single, null);
        timePicker = v.findViewById(R.id.start_time_picker);    // 时间
        datePicker = v.findViewById(R.id.date_picker);     // 日期
        timePicker.setIs24HourView(true);
        // 修改所有的NumberPicker
        styleAllPickers(timePicker);
        styleAllPickers(datePicker);

        AppLog.i("dev....." + dateTime + ".........");
        // The month is lowered by one because DatePicker counts January as 0; a date part with
        // month 03 passes 2 to updateDate.
        datePicker.updateDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
        // The hour is the text between the first space and the first colon, and the minute is the
        // second colon-separated field; a time part of 09:45:00 gives hour 9 and minute 45.
        timePicker.setCurrentHour(Integer.parseInt(dateTime.substring(dateTime.indexOf(' ') + 1, dateTime.indexOf(':'))));
        timePicker.setCurrentMinute(Integer.parseInt(dateTime.split(":")[1]));

        return v;
    }

    private void setButtons(View view) {
        // OK stores the picked value before onConfirm, so the callback can read it through
        // getDateTime(). Cancel leaves dateTime as it was.
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                readDateTime();
                callback.onConfirm();
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onCancel();
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setView(view);
    }


    private void styleNumberPicker(NumberPicker numberPicker) {
        // Each spinner gets a fixed width of 120 pixels with 10-pixel left and right margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 0);
        numberPicker.setLayoutParams(lp);
    }

    private void styleAllPickers(FrameLayout frameLayout) {
        List<NumberPicker> allNumberPickers = findNumberPickers(frameLayout);

        for (NumberPicker tempNumberPicker : allNumberPickers) {
            styleNumberPicker(tempNumberPicker);
        }
    }

    public void show() {
        View view = createView();
        // The builder must exist before setButtons adds the buttons and view to it. createView
        // runs first, so the pickers are already filled in when the dialog appears.
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("");

        setButtons(view);

        dialogBuilder.show();
    }

    public String getDateTime() {
        return dateTime;
    }

    public interface Callback2 {
        void onCancel();

        void onConfirm();
    }
}
