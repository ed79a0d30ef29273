package cn.valririo.www.mo;

public class HangJob {
    private boolean splitAction;

    public void setSplitAction(boolean splitAction) {
        this.splitAction = splitAction;
    }
}
