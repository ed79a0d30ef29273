/*
 * Builds a one-line summary of a charge rule. The required amount is always shown, each amount
 * goes through NumberUtil2.format, and the gift amount and gift points are added only when each is
 * non-null and above zero.
 */
package chargerule;

import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.util.NumberUtil2;

/** What a charge rule gives, in words: "Pay 100.00, get 20.00", and the points it adds. */
public class ChargeRuleTexts {

    public static String format(ChargeRule rule) {
        StringBuilder text = new StringBuilder();
        text.append("Pay ").append(NumberUtil2.format(rule.getRequireAmount()));
        // A zero or negative gift is left out, so a rule with no gift amount but some points reads
        // "Pay …, points …".
        if (rule.getGiftAmount() != null && rule.getGiftAmount().signum() > 0) {
            text.append(", get ").append(NumberUtil2.format(rule.getGiftAmount()));
        }
        if (rule.getGiftPoint() != null && rule.getGiftPoint().signum() > 0) {
            text.append(", points ").append(NumberUtil2.format(rule.getGiftPoint()));
        }
        return text.toString();
    }
}
