package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class PackageLabelMode implements Serializable {
    private List<PackageLabelText> packageLabelTexts;
    private String gap;
    private int height;
    private String margin;
    private int width;
    private String reverse;

    public List<PackageLabelText> getPackageLabelTexts() {
        return packageLabelTexts;
    }

    public String getGap() {
        return gap;
    }

    public int getHeight() {
        return height;
    }

    public String getMargin() {
        return margin;
    }

    public int getWidth() {
        return width;
    }

    public String getReverse() {
        return reverse;
    }
}
