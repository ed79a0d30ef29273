/*
 * Sorts order sources into the seven numbered categories of the history list, and gives each a
 * label from string resources plus a text and tag colour. toSourceCategory returns the category as
 * text, while the label and colour methods take it as an int. Any number outside 1 to 6 gets the
 * "other" label and a grey tag.
 */
package cn.valririo.www.util;

import android.graphics.Color;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * The order-source categories of the history list: 1 in store, 2 Meituan, 3 Eleme, 4 JD, 5 Douyin,
 * 6 own mini-app/platform, 7 any other platform; with the label and tag colours of each.
 */
public class SourceCategoryUtil {

    /** The category of a web order's source string ("MEITUAN_WAIMAI" …), or null when the source is empty. */
    public static String toSourceCategory(String orderSource) {
        // Blank text gives null, and 1 (in store) is never returned here.
        if (orderSource == null || orderSource.trim().isEmpty()) {
            return null;
        }
        // The checks are case-sensitive prefix tests in this order, so "ELEME_WAIMAI" gives "3"
        // and a lower-case "meituan" falls through to "7".
        if (orderSource.startsWith("MEITUAN")) {
            return "2";
        }
        if (orderSource.startsWith("ELE")) {
            return "3";
        }
        if (orderSource.startsWith("JD")) {
            return "4";
        }
        if (orderSource.startsWith("DOUYIN")) {
            return "5";
        }
        if (orderSource.startsWith("ZIYING")) {
            return "6";
        }
        return "7";
    }

    public static String getLabel(int category) {
        int resId;
        switch (category) {
            case 1: resId = R.string.instore; break;
            case 2: resId = R.string.order_source_meituan; break;
            case 3: resId = R.string.order_source_ele; break;
            case 4: resId = R.string.order_source_jingdong; break;
            case 5: resId = R.string.order_source_douyin; break;
            case 6: resId = R.string.order_source_ziying; break;
            default: resId = R.string.history_order_source_other; break;
        }
        // The string is resolved through the application instance.
        return ManagerApp.getInstance().getString(resId);
    }

    public static int getTextColor(int category) {
        // Only the in-store category gets dark grey text; every other category, unknown numbers
        // included, gets white.
        return category == 1 ? Color.parseColor("#333333") : Color.WHITE;
    }

    public static int getBackgroundColor(int category) {
        switch (category) {
            case 1: return Color.parseColor("#E8E8E8");
            case 2: return Color.parseColor("#F7B925");
            case 3: return Color.parseColor("#1E89E0");
            case 4: return Color.parseColor("#E1251B");
            case 5: return Color.parseColor("#161823");
            case 6: return Color.parseColor("#2DB7F5");
            default: return Color.parseColor("#999999");
        }
    }
}
