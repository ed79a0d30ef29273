/*
 * Date-picker callback for business-date mode: it formats the chosen date, shows it in the
 * activity's business-date view and re-runs the summary query.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;

import java.util.Locale;

import datepicker.DateValue;

class StartDateListener implements ValririoDatePicker.OnDateSelectListener {
    final NewDailyStatementActivity activity;

    StartDateListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DateValue selectedDate) {
        int[] ymd = selectedDate.getDateParts();
        // Each part is zero-padded, so month 3 and day 5 become 03 and 05, and the year is padded
        // to four digits.
        String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", ymd[0], ymd[1], ymd[2]);
        activity.binding.businessDateTv.setText(date);
        // The query runs straight away with the new date.
        activity.searchSummaries();
    }

    @Override
    public void onCancel() {
    }
}
