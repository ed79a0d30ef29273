/*
 * Extra fields of one ticket, tied to it by ticketUid: a reserve string, invoice numbers, an
 * invoice upload flag and a vehicle code. The class has getters only.
 */
package cn.valririo.www.mo;

public class TicketExt {
    private String reserve1;
    private String twInvoiceNo;
    /**
     * An Integer, so an unset flag is null and not 0.
     */
    private Integer isTwInvoiceUploadSuccess;
    private String miRleInvoiceNo;
    private String twVehicleCode;

    public String getReserve1() {
        return reserve1;
    }

    public String getTwInvoiceNo() {
        return twInvoiceNo;
    }

    public Integer getIsTwInvoiceUploadSuccess() {
        return isTwInvoiceUploadSuccess;
    }

    public String getMiRleInvoiceNo() {
        return miRleInvoiceNo;
    }

    public String getTwVehicleCode() {
        return twVehicleCode;
    }
    /**
     * A primitive long, so it reads 0 when never filled.
     */
    private long ticketUid;
    /** The uuid of the ticket's Malaysian e-invoice (MyInvois), kept to cancel it. */
    private String myrInvoiceUuid;

    public long getTicketUid() {
        return ticketUid;
    }

    public String getMyrInvoiceUuid() {
        return myrInvoiceUuid;
    }
}
