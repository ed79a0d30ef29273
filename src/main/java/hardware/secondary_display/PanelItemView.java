/*
 * A panel slot that inflates view_panel_item and shows focus by hiding its overlay view.
 */
package hardware.secondary_display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import widget.FocusItem;

public class PanelItemView extends FrameLayout implements FocusItem {
    private View overlay;

    public PanelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_panel_item, this);
        overlay = findViewById(R.id.overlay);
    }

    @Override
    public void setFocus(boolean focus) {
        if (overlay != null) {
            // Unfocused slots show the overlay; INVISIBLE rather than GONE keeps the overlay's
            // space in the layout when focused.
            overlay.setVisibility(focus ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
