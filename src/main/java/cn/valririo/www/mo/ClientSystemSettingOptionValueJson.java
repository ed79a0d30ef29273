/*
 * Holds one key and value pair; with no setters or constructor, only reflection fills them.
 */
package cn.valririo.www.mo;

public class ClientSystemSettingOptionValueJson {
    private String value;
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
