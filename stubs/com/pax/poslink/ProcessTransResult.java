// Stand-in for the PAX POSLink SDK (com.pax.poslink.ProcessTransResult): outcome of PosLink.ProcessTrans.
package com.pax.poslink;

public class ProcessTransResult {
    public enum ProcessTransResultCode { OK, ERROR, TimeOut }

    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";
}
