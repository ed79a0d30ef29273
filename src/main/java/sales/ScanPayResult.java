package sales;

/** What a scan payment returned once its order was saved: the result text shown on the customer display. */
public class ScanPayResult {
    public String result;
}
