/*
 * Shows a drop-down menu below an anchor view whose two entries both close it and open the label
 * printer settings screen. The popup view and window are built on the first show and reused after
 * that. The showing flag stops a second show while the menu is open. The host activity is dimmed
 * to alpha 0.5 while the menu is shown and set back to 1 in the window's dismiss listener.
 */
package app.flowsearch;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.FloatingPopupWindow;

import navigation.ActivityNavigator;
import resource.ResourceHelper;

public class PackageLabelPopup implements View.OnClickListener {

    private MainActivity activity;
    private View popupView;
    private FloatingPopupWindow popupWindow;

    /**
     * Set by show and cleared by dismiss() and by the window's dismiss listener, so an outside
     * touch also clears it.
     */
    private boolean showing = false;

    public PackageLabelPopup(MainActivity activity) {
        this.activity = activity;
    }

    public void dismiss() {
        // dismiss() may be called when the menu was never shown; the null check covers the window
        // that does not exist before the first show.
        if (popupWindow != null && showing) {
            popupWindow.dismiss();
        }
        showing = false;
    }

    public void show(View anchor) {
        if (showing) {
            return;
        }

        if (popupView == null) {
            popupView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.pop_package_print_setting, null);
            TextView printerSettingTv = popupView.findViewById(R.id.printer_setting_tv);
            TextView labelModeTv = popupView.findViewById(R.id.label_mode_tv);

            printerSettingTv.setOnClickListener(this);
            labelModeTv.setOnClickListener(this);

            popupWindow = new FloatingPopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // This listener also runs when an outside touch closes the window, so the alpha is
            // restored here rather than in dismiss().
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showing = false;
                    activity.setBackgroundAlpha(1f);
                }
            });
        }

        // A background drawable together with outside touch lets a tap outside the menu close it;
        // both are set again on each show.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // The x offset puts the middle of a 200dp width under the anchor's middle; for example, an
        // anchor 600px wide at 2x density gives 300 - 200 = 100px.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2 - ResourceHelper.dpToPx(200) / 2, 0);
        showing = true;

        activity.setBackgroundAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        // Both entries take the same path: close the menu first, then open the settings screen.
        int id = v.getId();
        if (id == R.id.printer_setting_tv) {
            dismiss();
            ActivityNavigator.openLabelPrinterSettings(activity);
        } else if (id == R.id.label_mode_tv) {
            dismiss();
            ActivityNavigator.openLabelPrinterSettings(activity);
        }
    }
}
