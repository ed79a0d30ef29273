// Stand-in for the PAX POSLink SDK (com.pax.poslink.PosLink). No terminal is attached here: ProcessTrans answers
// through the Terminal set on PosLink.terminal, and fails with "terminal not connected" without one.
package com.pax.poslink;

import android.content.Context;

public class PosLink {
    public interface Terminal {
        ProcessTransResult process(PosLink link);
    }

    public interface ReportStatusListener {
        void onReportStatus(int status);
    }

    public static Terminal terminal;

    public String appDataFolder;
    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;
    private CommSetting commSetting;
    private ReportStatusListener reportStatusListener;
    private volatile boolean cancelled;

    public PosLink() {
    }

    public PosLink(Context context) {
    }

    public void SetCommSetting(CommSetting setting) {
        this.commSetting = setting;
    }

    public CommSetting GetCommSetting() {
        return commSetting;
    }

    public void setReportStatusListener(ReportStatusListener listener) {
        this.reportStatusListener = listener;
    }

    /**
     * The flag is cleared on entry, so a CancelTrans made before this call is lost; one made while
     * the Terminal callback runs does not interrupt it and only turns whatever it returns into
     * ERROR with "cancelled".
     */
    public ProcessTransResult ProcessTrans() {
        cancelled = false;
        Terminal t = terminal;
        if (t == null) {
            ProcessTransResult result = new ProcessTransResult();
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = "terminal not connected";
            return result;
        }
        ProcessTransResult result = t.process(this);
        if (cancelled) {
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = "cancelled";
        }
        return result;
    }

    public void CancelTrans() {
        cancelled = true;
    }
}
