// Stand-in for the AI recognition SDK's fresh-produce recognition request (the vendor SDK is not served by any registry).
package com.pospalai.bean.request;

import android.graphics.Bitmap;

public class FreshAiRequest {
    private Bitmap bitmap;
    private int showCount;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
