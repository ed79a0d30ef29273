package cn.valririo.www.hostclient.objects.print;

/** Outcome of handling a client print: an error message (null when none) and the tickets queued. */
public class PrintHandleResult {
    private final String errorMessage;
    private final int printNum;

    public PrintHandleResult(String errorMessage, int printNum) {
        this.errorMessage = errorMessage;
        this.printNum = printNum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getPrintNum() {
        return printNum;
    }
}
