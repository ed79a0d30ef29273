/*
 * Response of a card payment: lines to print, held privately behind a getter, and card and
 * transaction details held in public fields whose names start with capitals.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class EBISUPaymentResponse implements Serializable {
    private List<String> prints;
    public String BogusAccountNum;
    public String RefNum;
    public String CardType;
    public String Aid;
    public String Tc;
    public String TransID;
    public String AuthCode;
    public String Sn;

    public List<String> getPrints() {
        return prints;
    }
}
