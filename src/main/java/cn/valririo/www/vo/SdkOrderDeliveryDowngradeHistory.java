/*
 * Holds a raw int status alongside an enum that maps its two constants to the codes 0 and 1.
 * Callers compare the field with a constant's getStatus(), since no lookup from int to constant
 * exists here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOrderDeliveryDowngradeHistory implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public enum DowngradeStatusEnum {
        STATUS_ERROR(0), STATUS_DOWNGRADE_FINISH(1);

        private final int status;

        DowngradeStatusEnum(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
