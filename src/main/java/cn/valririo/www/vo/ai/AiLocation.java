/*
 * Holds an integer rectangle given by x, y, right and bottom values, read only through getters.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiLocation implements Serializable {
    private int x;
    private int y;
    private int right;
    private int bottom;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
