/*
 * Shows the signed-in account and the app version in one TextView built in code.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Account and about in one page: the signed-in account and the app's version. */
public class AccountNew extends SettingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        // With no account object, the label is followed by an empty string instead of failing.
        String account = AppState.valririoAccount == null ? "" : AppState.valririoAccount.getAccount();
        // The label and account sit on the first line, and the app name and version on the second.
        text.setText(getString(R.string.current_account_str) + account + "\n" + getString(R.string.app_name) + " " + ManagerApp.appVersion);
        rootView = text;
        afterViewBound();
        return rootView;
    }
}
