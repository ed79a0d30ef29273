/*
 * Implements ViewBinding by returning its LinearLayout field rootView from getRoot, the only
 * method the class declares.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 打印成功Fragment ViewBinding
 */
public final class FragmentPrintSuccessBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
