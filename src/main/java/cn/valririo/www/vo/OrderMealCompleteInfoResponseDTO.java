/*
 * One read-only flag for meal completion, false unless set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderMealCompleteInfoResponseDTO implements Serializable {
    private boolean mealCompleted;

    public boolean isMealCompleted() {
        return mealCompleted;
    }
}
