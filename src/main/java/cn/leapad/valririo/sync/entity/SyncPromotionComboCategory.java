/*
 * Exposes a uid and a name through getters only, with no setters or constructor, so uid reads 0
 * and name reads null unless they are filled through reflection.
 */
package cn.leapad.valririo.sync.entity;

public class SyncPromotionComboCategory {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
