package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;

/** Shows the picked start of the free range; the query runs when Search is pressed. */
class StartTimeListener implements ValririoDateTimePicker.OnDateTimeSelectListener {
    final NewDailyStatementActivity activity;

    StartTimeListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSelected(String dateTime) {
        activity.binding.startTimeTv.setText(dateTime);
    }

    @Override
    public void onCancel() {
    }
}
