/*
 * Passes one piece of input over the event bus, with a setter for every field and a toString that
 * prints all four fields.
 */
package cn.valririo.www.otto;

/** Input from the keyboard, a scanner or a card reader; type says the source, data the text. */
public class InputEvent {

    private int type;
    private String data;
    private int resultType;
    /**
     * extra is public and also has a getter and setter, so it can be changed either way.
     */
    public String extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // A null data or extra prints as "null" through string concatenation.
        return "InputEvent{type=" + type + ", data=" + data + ", resultType=" + resultType + ", extra=" + extra + "}";
    }
}
