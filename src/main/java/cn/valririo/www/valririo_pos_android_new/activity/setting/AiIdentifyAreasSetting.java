/*
 * Edits two AppSettings2 values, a free-text area parameter and a help-line flag, through views
 * built in code. onCreateView loads the stored values, and invokeCallback writes them back before
 * passing on to SettingFragment's own callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.settings.AppSettings2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The camera area the AI recognizes in (its stored parameters) and whether its guide lines show; saved on leave. */
public class AiIdentifyAreasSetting extends SettingFragment {

    private EditText areaEt;
    private CheckBox helpLineCb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        areaEt = new EditText(inflater.getContext());
        // The area parameter is shown and saved as plain text with no format check.
        areaEt.setText(AppSettings2.getIdentifyAreaParam());
        helpLineCb = new CheckBox(inflater.getContext());
        helpLineCb.setText(R.string.identify_areas_setting);
        helpLineCb.setChecked(AppSettings2.isIdentifyAreaHelpLine());
        root.addView(areaEt);
        root.addView(helpLineCb);
        rootView = root;
        afterViewBound();
        return rootView;
    }

    @Override
    public void invokeCallback() {
        // Both views are created together in onCreateView, so this one check covers both. Before
        // the view exists nothing is saved, but the base callback still runs.
        if (areaEt != null) {
            AppSettings2.setIdentifyAreaParam(areaEt.getText().toString());
            AppSettings2.setIdentifyAreaHelpLine(helpLineCb.isChecked());
        }
        super.invokeCallback();
    }
}
