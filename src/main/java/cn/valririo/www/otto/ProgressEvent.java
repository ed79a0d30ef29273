package cn.valririo.www.otto;

/** Progress (percent) of a running download or upload. */
public class ProgressEvent {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
