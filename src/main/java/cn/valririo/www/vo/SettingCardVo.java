/*
 * Describes a settings card by a name plus either a bitmap or a drawable resource id, depending on
 * which constructor is used.
 */
package cn.valririo.www.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SettingCardVo implements Serializable {
    private String name;
    private Bitmap bitmap;
    /** The card's picture as a drawable when it has no bitmap. */
    private int imageResId;

    /**
     * Leaves imageResId at 0.
     */
    public SettingCardVo(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    /**
     * Leaves bitmap null, so callers can tell the two forms apart by a null bitmap.
     */
    public SettingCardVo(String name, int imageResId) {
        this.name = name;
        this.imageResId = imageResId;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getImageResId() {
        return imageResId;
    }
}
