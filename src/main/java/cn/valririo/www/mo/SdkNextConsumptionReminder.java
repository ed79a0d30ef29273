/*
 * Carries a reminder of a next purchase: the cycle in days, the next consumption time as text, a
 * remind type, reminder and cycle ids, and a pet's name and uid. Only petUid can be read back, and
 * the other fields are set-only here.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SdkNextConsumptionReminder {
    private int cycleDays;
    private String nextconsumptiontime;
    private int remindType;
    /**
     * These ids are boxed Longs, so a reminder can leave them null, unlike the int cycleDays,
     * which defaults to 0.
     */
    private Long productReminderId;
    private Long syncProductReminderCycleId;
    private String petName;
    private Long petUid;

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public void setNextconsumptiontime(String nextconsumptiontime) {
        this.nextconsumptiontime = nextconsumptiontime;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setProductReminderId(Long productReminderId) {
        this.productReminderId = productReminderId;
    }

    public void setSyncProductReminderCycleId(Long syncProductReminderCycleId) {
        this.syncProductReminderCycleId = syncProductReminderCycleId;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public Long getPetUid() {
        return petUid;
    }

    public void setPetUid(Long petUid) {
        this.petUid = petUid;
    }
}
