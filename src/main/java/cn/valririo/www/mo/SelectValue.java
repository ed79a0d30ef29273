/*
 * An immutable pairing of a text value and an optional Long uid, both set once in the constructor.
 */
package cn.valririo.www.mo;

public class SelectValue {
    private String value;
    private Long uid;

    public SelectValue(String value, Long uid) {
        this.value = value;
        this.uid = uid;
    }

    public String getValue() {
        return value;
    }

    public Long getUid() {
        return uid;
    }
}
