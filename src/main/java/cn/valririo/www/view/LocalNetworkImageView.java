package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A network image that can show a picture from the device instead: while local, no URL is loaded over it. */
public class LocalNetworkImageView extends NetworkImageView {

    private boolean localImage;

    public LocalNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    @Override
    public void setImageUrl(String url, com.android.volley.toolbox.ImageLoader imageLoader) {
        localImage = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!localImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
