/*
 * A single field name; SelectResult lists these as its columns.
 */
package cn.leapad.valririo.sync.query;

public class Field {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
