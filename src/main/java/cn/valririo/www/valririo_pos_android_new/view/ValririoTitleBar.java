/*
 * Builds a horizontal title bar in code with five text views, added in left-to-right order: back,
 * page name, module name, help and one action. The back, help and action views get fixed ids, and
 * getters expose them. setActionText and setActionClickListener reach a view by id through
 * findViewById. The page and module names are set only from string resources.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * A screen's title bar: the back button (back_tv), the page name, the module name, then the help
 * button (help_tv) and an action button (action_1_tv).
 */
public class ValririoTitleBar extends LinearLayout {
    /**
     * Set only in the constructor and never given an id, so the id-based action setters cannot
     * reach it.
     */
    private final TextView pageNameTv;
    private final TextView modelNameTv;
    private final TextView backTv;
    private final TextView helpTv;
    private final TextView action1Tv;

    public ValririoTitleBar(Context context) {
        this(context, null);
    }

    public ValririoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical centring lines up the views regardless of their text heights.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The ids set on the back, help and action views are what setActionText and
        // setActionClickListener look up.
        backTv = new TextView(context);
        backTv.setId(R.id.back_tv);
        backTv.setText("<");
        addView(backTv);
        pageNameTv = new TextView(context);
        addView(pageNameTv);
        modelNameTv = new TextView(context);
        addView(modelNameTv);
        helpTv = new TextView(context);
        helpTv.setId(R.id.help_tv);
        helpTv.setText("?");
        addView(helpTv);
        // Starts with no text; setActionText fills it in later.
        action1Tv = new TextView(context);
        action1Tv.setId(R.id.action_1_tv);
        addView(action1Tv);
    }

    public TextView getBackTv() {
        return backTv;
    }

    public TextView getHelpTv() {
        return helpTv;
    }

    public TextView getAction1Tv() {
        return action1Tv;
    }

    /** Sets the text of the action button with the given id. */
    public void setActionText(int actionId, String text) {
        // findViewById searches this bar and its descendants, so actionId must match a view in the
        // bar, such as R.id.action_1_tv.
        TextView actionTv = findViewById(actionId);
        actionTv.setText(text);
    }

    /**
     * Works for any id in the bar, including back_tv and help_tv, not just action buttons.
     */
    public void setActionClickListener(int actionId, View.OnClickListener listener) {
        findViewById(actionId).setOnClickListener(listener);
    }

    public void setPageName(int resId) {
        pageNameTv.setText(resId);
    }

    public void setModelName(int resId) {
        modelNameTv.setText(resId);
    }
}
