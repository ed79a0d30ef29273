// Stand-in for the PAX POSLink SDK (com.pax.poslink.BatchRequest): batch settlement request.
package com.pax.poslink;

public class BatchRequest {
    public int TransType;

    public int ParseTransType(String type) {
        switch (type) {
            case "BATCHCLOSE": return 1;
            case "FORCEBATCHCLOSE": return 2;
            case "BATCHCLEAR": return 3;
            default: return 0;
        }
    }
}
