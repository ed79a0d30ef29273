/*
 * Shows the weighing log in a text view, newest line first. onCreateView binds the view, shows the
 * host's return button, reads at most the last 200 lines into logLines, then joins them with
 * newlines, writes the text to the app log and shows it. When the file is empty or cannot be read,
 * the text view keeps its layout text.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import app.settings.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.weighing.WeighingSettings;

import logging.AppLog;

//称重日志
public class WeighingScaleLogs extends SettingFragment {
    @BindView(R.id.content_tv)
    TextView contentTv;

    /**
     * Filled by readLogFile, which appends to it and never clears it.
     */
    List<String> logLines = new ArrayList<>();

    /**
     * Keeps the last 200 lines of the weighing log, then reverses them so the newest is shown
     * first. On an error the lines read so far are kept.
     */
    private void readLogFile() {
        FileReader in = null;
        BufferedReader reader = null;

        try {
            in = new FileReader(StoragePaths.logDir + File.separator + WeighingSettings.logTag);
            reader = new BufferedReader(in);
            String line = "";

            while ((line = reader.readLine()) != null) {
                logLines.add(line);
                if (logLines.size() > 200) {
                    logLines.remove(0);
                }
            }
            int count = logLines.size();
            if (count > 0)
                Collections.reverse(logLines);//反转列表

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is guarded by a null check, because either reader may be unset if opening
            // the file failed.
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cast requires the host activity to be a SettingActivity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weighing_scale_logs, container, false);

        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturn();
        initData();
        readLogFile();

        // The text is only set when at least one line was read.
        if (logLines.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (String line : logLines) {
                sb.append(line);
                sb.append("\n");
            }
            AppLog.i("ylz---->" + sb.toString());
            contentTv.setText(sb.toString());
        }
        return rootView;
    }

    /**
     * Empty hook called before the log is read; subclasses may override it.
     */
    protected void initData() {
    }

}
