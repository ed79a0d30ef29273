/*
 * Converts dp to whole pixels by the display's density, rounding to nearest.
 */
package cn.valririo.www.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
