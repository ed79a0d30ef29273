package cn.valririo.www.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SettingCardVo implements Serializable {
    private String name;
    private Bitmap bitmap;

    public SettingCardVo(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
