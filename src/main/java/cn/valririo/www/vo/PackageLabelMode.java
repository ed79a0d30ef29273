package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageLabelMode implements Serializable, Cloneable {
    private List<PackageLabelText> packageLabelTexts;
    private int gap;
    private int height;
    private int margin;
    private int width;
    private boolean reverse;
    /** The template's name, as the label printer settings list it. */
    private String name;

    public List<PackageLabelText> getPackageLabelTexts() {
        return packageLabelTexts;
    }

    public int getGap() {
        return gap;
    }

    public int getHeight() {
        return height;
    }

    public int getMargin() {
        return margin;
    }

    public int getWidth() {
        return width;
    }

    public boolean getReverse() {
        return reverse;
    }

    public String getName() {
        return name;
    }

    /** The template's place among the local templates (stored as the chosen package label). */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** A copy for a print job, so that a later change of the setting leaves the queued job as it was. */
    @Override
    public PackageLabelMode clone() throws CloneNotSupportedException {
        try {
            PackageLabelMode copy = (PackageLabelMode) super.clone();
            if (packageLabelTexts != null) {
                // each text too: a job fills in its own copy, the setting keeps its placeholders
                copy.packageLabelTexts = new ArrayList<>();
                for (PackageLabelText text : packageLabelTexts) {
                    copy.packageLabelTexts.add(text.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
