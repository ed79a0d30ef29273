package base;

import android.content.res.Resources;

/** The device screen's size in pixels. */
public class ScreenInfo {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;
}
