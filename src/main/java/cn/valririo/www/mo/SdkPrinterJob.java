/*
 * Describes one print job: its uid, time, the job content as a list of strings, the target printer
 * name, a class name, an index and a status, each with a getter and a setter.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SdkPrinterJob {
    private Long uid;
    private String datetime;
    /**
     * The list is stored as the same reference the caller passes in, so later changes to that list
     * show through getJob.
     */
    private List<String> job;
    private String printerName;
    private String clazz;
    private int index;
    private int status;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<String> getJob() {
        return job;
    }

    public void setJob(List<String> job) {
        this.job = job;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
