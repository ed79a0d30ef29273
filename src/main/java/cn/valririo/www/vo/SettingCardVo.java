package cn.valririo.www.vo;

import java.io.Serializable;

public class SettingCardVo implements Serializable {
    private String name;
    private String bitmap;

    public String getName() {
        return name;
    }

    public String getBitmap() {
        return bitmap;
    }
}
