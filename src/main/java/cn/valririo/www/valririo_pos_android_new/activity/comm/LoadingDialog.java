/*
 * Keeps a non-cancellable dialog with a message up while the request with a given tag runs, and
 * talks to the request side only through Otto events. It registers on the bus in onStart and
 * unregisters in onDestroy. While registered, status 3 for its tag updates the text, and status 1
 * or 2 closes the dialog and posts an answer carrying the same tag. A delayed main-thread task
 * reveals the cancel button. The handler is emptied on destroy, so no pending reveal runs
 * afterwards.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.squareup.otto.Subscribe;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * Shown while the request with this tag runs. The request side posts a LoadingEvent with the tag and
 * a status (1 success, 2 failure, 3 a message while still waiting); the dialog shows the message,
 * closes, and answers with a LoadingEvent whose callBackCode is that status. After cancelAfterSeconds
 * (0: never) a cancel button appears; pressing it answers with actionCode 1.
 */
public class LoadingDialog extends BaseDialogFragment {

    private static final String ARG_TAG = "tag";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_STYLE = "style";
    private static final String ARG_CANCEL_AFTER = "cancelAfter";

    /**
     * The main looper makes the delayed reveal run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView msgTv;
    private View cancelBtn;
    /**
     * Keeps onStart from registering again when the fragment restarts; the bus is only left in
     * onDestroy.
     */
    private boolean registered;

    public static LoadingDialog newInstance(String tag, String message) {
        return newInstance(tag, message, 0, 0);
    }

    /** style: the spinner style the screen asks for (the minimal layout has one spinner for all). */
    public static LoadingDialog newInstance(String tag, String message, int style, int cancelAfterSeconds) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_STYLE, style);
        args.putInt(ARG_CANCEL_AFTER, cancelAfterSeconds);
        dialog.setArguments(args);
        // Back press and outside touches don't close it; only a finishing event, the cancel button
        // or code close it.
        dialog.setCancelable(false);
        return dialog;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_loading, null, false);
        msgTv = view.findViewById(R.id.msg_tv);
        msgTv.setText(requireArguments().getString(ARG_MESSAGE));
        cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> {
            // The dialog may still be registered when its own answer is posted, which is why
            // onLoadingEvent skips events whose actionCode or callBackCode is set.
            LoadingEvent event = answer();
            event.setActionCode(1);
            dismissAllowingStateLoss();
            BusProvider.getInstance().post(event);
        });
        int cancelAfter = requireArguments().getInt(ARG_CANCEL_AFTER);
        if (cancelAfter > 0) {
            // Example: cancelAfterSeconds 10 shows the button after 10000 ms, while 0 or a
            // negative value never shows it. Multiplying by a long keeps large values from
            // overflowing int.
            handler.postDelayed(() -> cancelBtn.setVisibility(View.VISIBLE), cancelAfter * 1000L);
        }
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // A null tag matches no event, so such a dialog is never closed by the bus.
        String tag = requireArguments().getString(ARG_TAG);
        // Answers (callBackCode or actionCode set) are for the screen, not for this dialog.
        if (tag == null || !tag.equals(event.getTag()) || event.getCallBackCode() != 0 || event.getActionCode() != 0) {
            return;
        }
        // Status 3 with an empty message leaves the current text.
        if (event.getStatus() == 3) {
            if (!TextUtils.isEmpty(event.getMsg())) {
                msgTv.setText(event.getMsg());
            }
            return;
        }
        // Any status other than 1, 2 or 3 is ignored.
        if (event.getStatus() == 1 || event.getStatus() == 2) {
            if (event.getStatus() == 2) {
                // Only a failure shows its message as a toast, but the answer carries the message
                // either way.
                showToast(event.getMsg());
            }
            LoadingEvent answer = answer();
            answer.setCallBackCode(event.getStatus());
            answer.setMsg(event.getMsg());
            dismissAllowingStateLoss();
            BusProvider.getInstance().post(answer);
        }
    }

    private LoadingEvent answer() {
        LoadingEvent event = new LoadingEvent();
        event.setTag(requireArguments().getString(ARG_TAG));
        return event;
    }
}
