package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageLabelMode implements Serializable, Cloneable {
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

    /** A copy for a print job, so that a later change of the setting leaves the queued job as it was. */
    @Override
    public PackageLabelMode clone() throws CloneNotSupportedException {
        try {
            PackageLabelMode copy = (PackageLabelMode) super.clone();
            if (packageLabelTexts != null) {
                copy.packageLabelTexts = new ArrayList<>(packageLabelTexts);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
