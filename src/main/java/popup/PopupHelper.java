/*
 * Both staff pickers load the guiders from GuiderDao and keep only technicians or only guides.
 * They show the kept staff in an AlertDialog, as a tap list or as a multi-choice list with ticks
 * preset from the current selection, and pass the pick to the listener. The remark box is a
 * PopupRemark fragment shown through the activity.
 */
package popup;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.GuiderDao;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkGuider;

/** The line editor's pickers: guides or technicians of the store (ticked: the line's), and the remark box. */
public class PopupHelper {

    /** Guider type 1: a technician (service staff); the others are sales guides. */
    private static final int TYPE_TECHNICIAN = 1;

    /**
     * Gets the picked staff; in single mode a list of exactly one.
     */
    public interface GuiderListener {
        void onSelected(List<SdkGuider> guiders);
    }

    private final BaseActivity activity;

    public PopupHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void selectGuiders(List<SdkGuider> selected, GuiderListener listener, boolean single) {
        select(false, selected, listener, single);
    }

    /**
     * Without allowEmpty the listener is wrapped so that an empty pick (OK with nothing ticked) is
     * dropped. Guide picks pass empty lists through.
     */
    public void selectTechnicians(List<SdkGuider> selected, GuiderListener listener, boolean single, boolean allowEmpty) {
        select(true, selected, allowEmpty ? listener : guiders -> {
            if (!guiders.isEmpty()) {
                listener.onSelected(guiders);
            }
        }, single);
    }

    private void select(boolean technicians, List<SdkGuider> selected, GuiderListener listener, boolean single) {
        List<SdkGuider> staff = new ArrayList<>();
        for (SdkGuider guider : GuiderDao.getInstance().query(null, null)) {
            // A type-1 guider is kept only when technicians is true, any other type only when it
            // is false.
            if ((guider.getType() == TYPE_TECHNICIAN) == technicians) {
                staff.add(guider);
            }
        }
        String[] names = new String[staff.size()];
        boolean[] checked = new boolean[staff.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = staff.get(i).getName();
            // A row is ticked once any selected guider matches its uid; |= keeps the tick through
            // later non-matching entries.
            for (SdkGuider s : selected) {
                checked[i] |= s.getUid() == staff.get(i).getUid();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (single) {
            // A tap picks that one row at once, so preset ticks are not shown in this mode.
            builder.setItems(names, (dialog, which) -> {
                List<SdkGuider> picked = new ArrayList<>();
                picked.add(staff.get(which));
                listener.onSelected(picked);
            });
        } else {
            // The ticks change in the checked array as the user toggles, so OK reads their final
            // state. Closing the dialog without OK calls no listener.
            builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        List<SdkGuider> picked = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                picked.add(staff.get(i));
                            }
                        }
                        listener.onSelected(picked);
                    });
        }
        builder.show();
    }

    /** The line's remark in the remark box (mode: the box's kind). */
    public void showRemark(String remark, PopupRemark.RemarkListener listener, int mode) {
        PopupRemark popup = PopupRemark.newInstance(remark);
        popup.setMode(mode);
        popup.setRemarkListener(listener);
        activity.showFragment(popup);
    }
}
