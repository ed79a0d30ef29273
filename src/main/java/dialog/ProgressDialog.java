/*
 * Asks whether to download new model files, listing each file with its last-modified time. Confirm
 * dismisses the dialog and calls the listener's onConfirm. Cancel dismisses it and reports an
 * error carrying the cancel text.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.aimodel.AiModelUpdater;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * Lists the model files to download with their server times. Confirm hands over to the listener,
 * which runs the download; cancel (when allowed) ends the update with an error.
 */
public class ProgressDialog extends Dialog {

    private final Button cancelBtn;

    public ProgressDialog(Context context, List<AiModelFile> fileList, boolean allowCancel, int themeResId, final AiModelUpdater.ModelUpdateListener listener) {
        super(context, themeResId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The text is the prompt followed by one line per file, with the name and time separated
        // by two spaces.
        StringBuilder text = new StringBuilder(context.getString(R.string.confirm_update_model));
        for (AiModelFile file : fileList) {
            text.append('\n').append(file.getFileName()).append("  ").append(file.getLastModifiedTime());
        }
        TextView filesTv = new TextView(context);
        filesTv.setText(text);
        root.addView(filesTv);
        Button confirmBtn = new Button(context);
        confirmBtn.setText(R.string.weighing_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closing when the listener starts
                // the download.
                dismiss();
                listener.onConfirm();
            }
        });
        root.addView(confirmBtn);
        cancelBtn = new Button(context);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.error(context.getString(R.string.cancel));
            }
        });
        root.addView(cancelBtn);
        setContentView(root);
        // This must come after cancelBtn is built, since setAllowCancel changes its visibility.
        setAllowCancel(allowCancel);
    }

    public void setAllowCancel(boolean allowCancel) {
        // Back presses and outside touches are turned off whatever allowCancel is; allowCancel
        // only shows or hides the cancel button.
        setCancelable(false);
        cancelBtn.setVisibility(allowCancel ? View.VISIBLE : View.GONE);
    }
}
