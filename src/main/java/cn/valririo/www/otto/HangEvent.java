/*
 * Plain bus message about hung receipts, filled in by setters; type, result and sameId all default
 * to 0 when unset.
 */
package cn.valririo.www.otto;

/** Hung receipts changed: type says how, sameId the receipts concerned. */
public class HangEvent {

    private int type;
    /**
     * result is set separately from type, and this class gives its values no meaning.
     */
    private int result;
    private long sameId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }
}
