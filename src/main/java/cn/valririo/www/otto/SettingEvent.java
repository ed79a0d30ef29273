/*
 * Mutable bean that carries one dialog choice to its receivers; what valueInt and the two strings
 * mean depends on type, and uid ties the choice to an item. Nothing here checks that the fields
 * fit the type, so a receiver that reads a field the sender never set gets 0 or null.
 */
package cn.valririo.www.otto;

/** A setting picked in a dialog: type says which, valueInt/valueString/valueString2 hold the choice, uid the item it belongs to. */
public class SettingEvent {

    private int type;
    private int valueInt;
    private String valueString;
    private String valueString2;
    private long uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String getValueString2() {
        return valueString2;
    }

    public void setValueString2(String valueString2) {
        this.valueString2 = valueString2;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
