package saletitle;

import android.content.Context;
import android.view.View;

/** A narrow header row: hidden while the app title changes, then laid out anew. */
public class CompactTitleView extends StandardTitleView {

    public CompactTitleView(Context context) {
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
