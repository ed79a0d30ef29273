/*
 * Serializable table input settings read through getters and built only through the nested
 * Builder.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TableInputConfigVo implements Serializable {
    private boolean selfOrder;
    private int peopleCnt;
    /**
     * No builder method sets seatFee, selfOrder or wait, so built instances keep null and false
     * for them.
     */
    private BigDecimal seatFee;
    private boolean wait;
    private boolean print;

    public boolean isSelfOrder() {
        return selfOrder;
    }

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public BigDecimal getSeatFee() {
        return seatFee;
    }

    public boolean isWait() {
        return wait;
    }

    public boolean isPrint() {
        return print;
    }

    /** Builds the table input of a hang: people count and whether the kitchen prints it. */
    public static class Builder {
        /**
         * The builder writes into this one instance and build returns it, so setting values after
         * build changes the object already handed out.
         */
        private final TableInputConfigVo config = new TableInputConfigVo();

        public Builder peopleCnt(int peopleCnt) {
            config.peopleCnt = peopleCnt;
            return this;
        }

        public Builder print(boolean print) {
            config.print = print;
            return this;
        }

        public TableInputConfigVo build() {
            return config;
        }
    }
}
