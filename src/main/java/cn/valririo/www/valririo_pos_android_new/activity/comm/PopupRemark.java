/*
 * Shows a full fragment form for typing a remark, seeded from the arguments bundle. Its title,
 * hint, required flag, max length and mode come from setters, which must be called before the view
 * is created. Confirm trims the text, checks it against the required flag and passes it to the
 * listener without closing the popup. Cancel goes through the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * A remark (reason) typed over the screen, starting from the given text. Confirm hands it to the
 * listener, which closes the popup when it accepts it; cancel closes it.
 */
public class PopupRemark extends BaseFragment {

    /**
     * Bundle key for the starting remark; of all the settings, only this value travels in the
     * arguments.
     */
    private static final String ARG_REMARK = "remark";

    public interface RemarkListener {
        void onRemark(String remark);
    }

    private RemarkListener remarkListener;
    private String title;
    private String hint;
    private boolean required;
    private int maxLength;
    private int mode;

    public static PopupRemark newInstance(String remark) {
        PopupRemark fragment = new PopupRemark();
        Bundle args = new Bundle();
        args.putString(ARG_REMARK, remark);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRemarkListener(RemarkListener remarkListener) {
        this.remarkListener = remarkListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /** An empty remark is refused. */
    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** The kind of remark the caller asks for (kept with the popup; the form is the same for all). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comm_popup_remark, container, false);
        // Without a title, the layout's own title text stays.
        if (title != null) {
            ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        }
        EditText inputEt = view.findViewById(R.id.input_et);
        inputEt.setHint(hint);
        // Zero or a negative max length sets no filter, so the length is unlimited.
        if (maxLength > 0) {
            inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // The length filter is set before the text, so the seeded remark passes through it and
        // anything longer than maxLength is cut to fit.
        inputEt.setText(getArguments() == null ? null : getArguments().getString(ARG_REMARK));
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            // Only surrounding whitespace is removed; a remark of spaces alone becomes empty and
            // is refused when required.
            String remark = inputEt.getText().toString().trim();
            if (required && TextUtils.isEmpty(remark)) {
                showToast(R.string.remark_required);
                return;
            }
            // The popup stays on screen here; closing it is left to the listener.
            if (remarkListener != null) {
                remarkListener.onRemark(remark);
            }
        });
        // Cancel calls the activity's back handling, so the popup closes the way the back key
        // would close it.
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> requireActivity().onBackPressed());
        return view;
    }
}
