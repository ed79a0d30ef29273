/*
 * Serializable record of a name, a uid, a job number and an int type, passed through plain getters
 * and setters that do no checking.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkGuider implements Serializable {
    private String name;
    private long uid;
    private String jobNumber;
    private int type;

    public String getName() {
        return name;
    }

    public long getUid() {
        return uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }
}
