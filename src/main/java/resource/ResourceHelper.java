package resource;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import api.ApiConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Reads the app's resources (strings, colours, sizes, placeholders) from anywhere. */
public class ResourceHelper {

    private static final int STROKE_DP = 1;
    private static final int CORNER_DP = 4;

    public static String getString(int resId, Object... args) {
        return ManagerApp.getInstance().getString(resId, args);
    }

    public static CharSequence getText(int resId) {
        return ManagerApp.getInstance().getText(resId);
    }

    public static String[] getStringArray(int resId) {
        return ManagerApp.getInstance().getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ManagerApp.getInstance(), resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(ManagerApp.getInstance(), resId);
    }

    /** The colour a theme attribute (R.attr.*) of the context's theme names. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static String toColorString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getDimensionPx(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ManagerApp.getInstance().getResources().getDisplayMetrics()));
    }

    /** A rounded outline of the colour, no fill. */
    public static void setStrokeBackground(View view, int strokeColor) {
        setSolidStrokeBackground(view, Color.TRANSPARENT, strokeColor);
    }

    /** A rounded background filled with one colour and outlined with another. */
    public static void setSolidStrokeBackground(View view, int solidColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(CORNER_DP));
        drawable.setColor(solidColor);
        drawable.setStroke(dpToPx(STROKE_DP), strokeColor);
        view.setBackground(drawable);
    }

    /** The picture a product without its own picture shows, large for detail views. */
    public static int getDefaultImageRes(boolean large) {
        return large ? R.drawable.product_placeholder_large : R.drawable.product_placeholder;
    }

    public static int getDefaultComboImage(boolean large) {
        return large ? R.drawable.combo_placeholder_large : R.drawable.combo_placeholder;
    }

    /** Opens the server's help page of the screen. */
    public static void showHelp(Activity activity) {
        showHelp(activity, activity.getClass().getSimpleName());
    }

    /** Opens the server's help page of the page tag in the browser; a toast when there is none. */
    public static void showHelp(Activity activity, String pageTag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.buildUrl("help/" + Uri.encode(pageTag))));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ManagerApp.getInstance().showToast(e.getMessage());
        }
    }

    /** Text in the colour, outlined by it. */
    public static void applyColor(TextView view, int color) {
        view.setTextColor(color);
        setStrokeBackground(view, color);
    }

    /** Sizes a radio button's (or check box's) mark to its text height, so it lines up with the text. */
    public static void adjustRadioButton(CompoundButton button) {
        Drawable mark = button.getButtonDrawable();
        if (mark == null) {
            return;
        }
        int size = Math.round(button.getTextSize() * 1.2f);
        mark.setBounds(0, 0, size, size);
        button.setButtonDrawable(null);
        button.setCompoundDrawablesRelative(mark, null, null, null);
        button.setCompoundDrawablePadding(dpToPx(4));
    }

    /** Fades one view out (then sets it to outVisibility) and another in, over the given seconds; either may be null. */
    public static void crossFade(View out, View in, float seconds, int outVisibility) {
        long duration = Math.round(seconds * 1000);
        if (in != null) {
            in.setAlpha(0f);
            in.setVisibility(View.VISIBLE);
            in.animate().alpha(1f).setDuration(duration).setListener(null);
        }
        if (out != null) {
            out.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
                out.setVisibility(outVisibility);
                out.setAlpha(1f);
            });
        }
    }
}
