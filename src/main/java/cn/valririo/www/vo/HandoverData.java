/*
 * Describes a handover group in public fields: its name, a big type, a visibility flag and sub
 * items, each with a name, a sub type and its own flag.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class HandoverData implements Serializable {
    public String name;
    public int bigType;
    public boolean isVisiable;
    public List<SubItem> items;

    public static class SubItem implements Serializable {
        public String name;
        public int subType;
        public boolean isVisiable;
    }
}
