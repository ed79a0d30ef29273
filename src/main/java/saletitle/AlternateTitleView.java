package saletitle;

import android.content.Context;
import android.view.View;

/** The header row used where the app title bar is shown above it: hidden while that title changes. */
public class AlternateTitleView extends StandardTitleView {

    public AlternateTitleView(Context context) {
        super(context);
    }

    public void onBeforeTitleChange() {
        setVisibility(View.INVISIBLE);
    }

    /** Shown again and laid out anew, so that the columns fit the height the new title leaves. */
    public void onAfterTitleChange() {
        setVisibility(View.VISIBLE);
        requestLayout();
    }
}
