package cn.valririo.www.http.discountcode;

/** The print state a discount-code task is marked with (printed or not). */
public class DiscountCodeUpdatePrintStateRequest {
    private final int printState;

    public DiscountCodeUpdatePrintStateRequest(int printState) {
        this.printState = printState;
    }

    public int getPrintState() {
        return printState;
    }
}
