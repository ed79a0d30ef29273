package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Title bar of the app's dialogs: the title and a close button (close_ib) that the dialog binds. */
public class ValririoDialogTitleBar extends RelativeLayout {
    private final TextView titleTv;

    public ValririoDialogTitleBar(Context context) {
        this(context, null);
    }

    public ValririoDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.valririo_dialog_title_bar, this, true);
        titleTv = findViewById(R.id.title_tv);
    }

    public void setTitleName(String name) {
        titleTv.setText(name);
    }
}
