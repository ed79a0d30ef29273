package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;

/** Shows the picked end of the free range; the query runs when Search is pressed. */
class EndTimeListener implements ValririoDateTimePicker.OnDateTimeSelectListener {
    final NewDailyStatementActivity activity;

    EndTimeListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSelected(String dateTime) {
        activity.binding.endTimeTv.setText(dateTime);
    }

    @Override
    public void onCancel() {
    }
}
