/*
 * Shows the guider picker: it builds PopupGuiderSelector with the ticked guiders and a
 * single-choice flag, attaches the listener and hands the popup to the activity.
 */
package select;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkGuider;

/** Opens the guider picker over the screen, with the current guiders ticked. */
public class GuiderSelector {
    private final BaseActivity activity;

    public GuiderSelector(BaseActivity activity) {
        this.activity = activity;
    }

    public void show(List<SdkGuider> selected, PopupGuiderSelector.OnSelectListener listener, boolean single) {
        // A null selection becomes an empty list, so the picker opens with nothing ticked.
        PopupGuiderSelector selector = PopupGuiderSelector.newInstance(
                selected == null ? new ArrayList<SdkGuider>() : selected, single);
        selector.setOnSelectListener(listener);
        activity.showFragment(selector);
    }
}
