// Stand-in for the PAX POSLink SDK (com.pax.poslink.BatchResponse): the terminal's answer to a BatchRequest.
package com.pax.poslink;

public class BatchResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
}
