/*
 * Stores a name and width mode and derives sizes from the name's display width, doubling them in
 * mode 2.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.util.StringUtil;

public class LineWidthCalculator {
    private String name;
    private int widthMode;

    public int getScaledWidth() {
        return this.widthMode == 2 ? measureText() * 2 : measureText();
    }

    public int getMaxWidth() {
        // A display width of 4 gives 96 in mode 2 and 48 otherwise.
        return this.widthMode == 2 ? measureText() * 24 : measureText() * 12;
    }

    public String getName() {
        return this.name;
    }

    public int measureText() {
        return StringUtil.getDisplayWidth(this.name, null);
    }

    public int getWidthMode() {
        return this.widthMode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }
}
