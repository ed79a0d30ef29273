package cn.leapad.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

/** A property whose values of merged basket lines are kept side by side. */
public class PropertyMergeData {
    private final List<Object> data = new ArrayList<>();

    public List<Object> getData() {
        return data;
    }
}
