package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** A screen's title bar: the back button (back_tv), then the page name and the module name. */
public class ValririoTitleBar extends LinearLayout {
    private final TextView pageNameTv;
    private final TextView modelNameTv;

    public ValririoTitleBar(Context context) {
        this(context, null);
    }

    public ValririoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView backTv = new TextView(context);
        backTv.setId(R.id.back_tv);
        backTv.setText("<");
        addView(backTv);
        pageNameTv = new TextView(context);
        addView(pageNameTv);
        modelNameTv = new TextView(context);
        addView(modelNameTv);
    }

    public void setPageName(int resId) {
        pageNameTv.setText(resId);
    }

    public void setModelName(int resId) {
        modelNameTv.setText(resId);
    }
}
