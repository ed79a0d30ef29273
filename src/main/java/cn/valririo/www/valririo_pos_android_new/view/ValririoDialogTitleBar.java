package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog's title bar showing the dialog's title. */
public class ValririoDialogTitleBar extends LinearLayout {
    private final TextView titleTv;

    public ValririoDialogTitleBar(Context context) {
        this(context, null);
    }

    public ValririoDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        titleTv = new TextView(context);
        addView(titleTv);
    }

    public void setTitleName(String name) {
        titleTv.setText(name);
    }
}
