package cn.valririo.www.util;

import android.view.View;

/** The views of the payment page that a payment handler updates. */
public interface ActivityUi {

    View findView(int id);
}
