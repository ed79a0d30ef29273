package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A check box read and set through isChecked-style accessors; a disabled one ignores taps. */
public class ValririoCheckBox extends CheckBox {

    public ValririoCheckBox(Context context) {
        super(context);
    }

    public ValririoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getIsChecked() {
        return isChecked();
    }

    public void setIsChecked(boolean checked) {
        setChecked(checked);
    }

    public void setEnable(boolean enabled) {
        setEnabled(enabled);
    }
}
