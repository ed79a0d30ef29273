/*
 * Shows a dialog built in code from an SdkVersion, with its title, release notes and one button
 * stacked vertically. The button opens the version's address in whatever app handles it, then
 * closes the dialog.
 */
package update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.vo.SdkVersion;

/** Tells of a new version (title and what is new); its button opens the download address. */
public class VersionUpdateDialog extends Dialog {

    private final SdkVersion version;

    public VersionUpdateDialog(Context context, int themeResId, SdkVersion version) {
        super(context, themeResId);
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(getContext());
        titleTv.setText(version.getTitle());
        TextView newsTv = new TextView(getContext());
        newsTv.setText(version.getNews());
        Button okBtn = new Button(getContext());
        // When the version gives no button text (null or empty), the platform's standard ok label
        // is used.
        okBtn.setText(TextUtils.isEmpty(version.getOkBtnTv()) ? getContext().getString(android.R.string.ok) : version.getOkBtnTv());
        okBtn.setOnClickListener(v -> {
            // Without an address, the button only dismisses the dialog.
            if (!TextUtils.isEmpty(version.getUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl()));
                // The dialog's context need not be an activity, and starting an activity from a
                // non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
            dismiss();
        });
        layout.addView(titleTv);
        layout.addView(newsTv);
        layout.addView(okBtn);
        setContentView(layout);
    }
}
