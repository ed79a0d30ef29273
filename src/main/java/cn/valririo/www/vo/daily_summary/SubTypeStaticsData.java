/*
 * One row under a statistics group: name, count and amount, with sumRow marking a totals row.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.math.BigDecimal;

public class SubTypeStaticsData implements Serializable {
    private boolean sumRow;
    private String name;
    /**
     * Boxed, so getNumbers returns null until setNumbers stores a value; setNumbers takes an int,
     * which Java autoboxes.
     */
    private Integer numbers;
    private BigDecimal amount;

    public boolean isSumRow() {
        return sumRow;
    }

    public void setSumRow(boolean sumRow) {
        this.sumRow = sumRow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
