/*
 * Defines int codes for two version types and three hang actions, and carries one split-action
 * flag with a setter and getter.
 */
package cn.valririo.www.mo;

public class HangJob {
    public static final int VERSIONTYPE_TABLE = 1;
    public static final int VERSIONTYPE_PAIHAO = 2;
    public static final int HANGACTION_SINGLE = 1;
    public static final int HANGACTION_COMBINE = 2;
    public static final int HANGACTION_SPLIT = 3;

    private boolean splitAction;

    public void setSplitAction(boolean splitAction) {
        this.splitAction = splitAction;
    }

    public boolean isSplitAction() {
        return splitAction;
    }
}
