/*
 * Wraps a single JSON string behind a getter and a setter.
 */
package cn.valririo.www.mo;

public class LearnedListManagement {
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
