/*
 * Shows the app name and version on one line and the terminal code on the next, in a single
 * TextView built in code with no layout file.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The about page: the app's name, version and this terminal's code. */
public class About extends SettingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(getString(R.string.app_name) + " " + ManagerApp.appVersion + "\n" + ManagerApp.terminalCode);
        // rootView is assigned before afterViewBound runs, the same order the other settings pages
        // here keep.
        rootView = text;
        afterViewBound();
        return rootView;
    }
}
