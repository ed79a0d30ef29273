/*
 * Prints a recharge receipt in one of two forms, chosen by whether fromCustomer is null. The first
 * constructor records a card-to-card transfer, whose lines show both members, the target balance,
 * points and the transferred coupon count. The second records a recharge the member bought, whose
 * balance, gift, charge rule, guiders, shopping cards and pay method go on the receipt; the last
 * four come through setters that must be called before toPrintStrings. toPrintStrings stores the
 * printer and a new PrintUtil first, then adds company lines, cashier lines and the chosen
 * customer section.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.db.ShoppingCardRuleTable;
import cn.leapad.valririo.sync.entity.SyncShoppingCardRule;
import chargerule.ChargeRuleTexts;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.CustomerUidGetCoupon;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkShoppingCard;
import java.math.BigDecimal;
import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import res.StringRes2;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值后打印票据
 */

public class RechargePrintJob extends PrintJob {

    private SdkCashier cashier;
    private SdkCustomer fromCustomer;
    private SdkCustomer toCustomer;

    private String rechargeAmount;
    private String rechargeTime;

    /**
     * Only the transfer constructor replaces this empty list, and only its size is printed.
     */
    private List<CustomerUidGetCoupon> coupons = new ArrayList<>();

    public RechargePrintJob(SdkCashier cashier,
                            SdkCustomer fromCustomer, SdkCustomer toCustomer,
                            String rechargeAmount, String rechargeTime,
                            List<CustomerUidGetCoupon> coupons) {
        this.cashier = cashier;

        this.fromCustomer = fromCustomer;
        this.toCustomer = toCustomer;

        this.rechargeAmount = rechargeAmount;
        this.rechargeTime = rechargeTime;

        this.coupons = coupons;
    }

    /** A recharge bought by the member (a charge rule or shopping card): balance before, money paid, money given, guiders, pay method. */
    private BigDecimal balance;
    private BigDecimal giftAmount;
    private List<SdkGuider> guiders;
    private ChargeRule chargeRule;
    private List<SdkShoppingCard> shoppingCards;
    private String payMethodName;

    public RechargePrintJob(SdkCashier cashier, SdkCustomer customer, BigDecimal balance, BigDecimal rechargeAmount,
                            BigDecimal giftAmount, String rechargeTime) {
        this.cashier = cashier;
        this.toCustomer = customer;
        this.balance = balance;
        // The amount is stored as formatted text, the same form the transfer constructor receives;
        // buildPurchaseLines converts it back to compute the new balance.
        this.rechargeAmount = NumberUtil2.formatAmount(rechargeAmount);
        this.giftAmount = giftAmount;
        this.rechargeTime = rechargeTime;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    public void setChargeRule(ChargeRule chargeRule) {
        this.chargeRule = chargeRule;
    }

    public void setShoppingCards(List<SdkShoppingCard> shoppingCards) {
        this.shoppingCards = shoppingCards;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    /** The bought recharge: member, what was paid and given and by which method, the balance after, guiders and cards. */
    private ArrayList<String> buildPurchaseLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResourceString(StringRes2.customer_numer_str) + toCustomer.getNumber() + printer.LF);
        result.add(getResourceString(StringRes2.customer_name_str) + toCustomer.getName() + printer.LF);
        result.add(printUtil.sectionLine());
        // The charge rule line appears only when setChargeRule was called with a rule.
        if (chargeRule != null) {
            result.add(ChargeRuleTexts.format(chargeRule) + printer.LF);
        }
        result.add(getResourceString(StringRes2.recharge_money_str) + rechargeAmount + printer.LF);
        // A null or zero gift prints no gift line.
        if (giftAmount != null && giftAmount.signum() != 0) {
            result.add(getResourceString(StringRes2.gift_money) + NumberUtil2.formatAmount(giftAmount) + printer.LF);
        }
        result.add(getResourceString(StringRes2.recharge_type_str) + payMethodName + printer.LF);
        // The balance after the recharge is computed, not read from the member: the balance
        // before, plus the amount paid, plus the gift, with a null balance or gift counted as
        // zero. For example, 50 + 100 + 20 gives 170.
        BigDecimal before = balance == null ? BigDecimal.ZERO : balance;
        BigDecimal gift = giftAmount == null ? BigDecimal.ZERO : giftAmount;
        result.add(getResourceString(StringRes2.genernal_balance)
                + NumberUtil2.formatAmount(before.add(NumberUtil2.toBigDecimal(rechargeAmount)).add(gift)) + printer.LF);
        if (CollectionUtil.isNotEmpty(guiders)) {
            StringBuilder names = new StringBuilder();
            for (SdkGuider guider : guiders) {
                // Guider names are joined with a comma and a space, with no separator before the
                // first name.
                names.append(names.length() == 0 ? "" : ", ").append(guider.getName());
            }
            result.add(getResourceString(StringRes2.guider) + ": " + names + printer.LF);
        }
        if (CollectionUtil.isNotEmpty(shoppingCards)) {
            for (SdkShoppingCard card : shoppingCards) {
                // Each card's rule uid is looked up in ShoppingCardRuleTable, and every matching
                // rule name is printed on its own line; a card with no matching rule adds nothing.
                for (SyncShoppingCardRule rule : ShoppingCardRuleTable.getInstance().query("uid=?", new String[]{String.valueOf(card.getShoppingCardRuleUid())})) {
                    result.add(rule.getName() + printer.LF);
                }
            }
        }
        result.add(printUtil.getDividerLine());
        return result;
    }

    /**
     * Transfer section: unlike the purchase section, the balance shown here is read from
     * toCustomer.
     */
    private ArrayList<String> buildCustomerLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResourceString(StringRes2.customer_numer_str) + toCustomer.getNumber() + printer.LF);
        result.add(getResourceString(StringRes2.customer_name_str) + toCustomer.getName() + printer.LF);

        result.add(printUtil.sectionLine());

        // 余额
        result.add(getResourceString(StringRes2.genernal_balance) + NumberUtil2.formatAmount(toCustomer.getMoney()) + printer.LF);

        // 本次充值金额
        result.add(getResourceString(StringRes2.recharge_money_str) + rechargeAmount + printer.LF);

        // 支付类型
        result.add(getResourceString(StringRes2.recharge_type_str)
                + getResourceString(StringRes2.pay_type_customer) + "（" + fromCustomer.getNumber() + "）" + printer.LF);

        // 积分
        if (AppConfig.pointEnabled) {
            // 顾客转出后剩余积分
            result.add(getResourceString(StringRes2.point_from_customer_str) + NumberUtil2.formatPoint(fromCustomer.getPoint()) + printer.LF);
            // 顾客转入后剩余积分
            result.add(getResourceString(StringRes2.after_recharged_point_str) + NumberUtil2.formatPoint(toCustomer.getPoint()) + printer.LF);

            // The point lines and the transferred coupon count print only when points are enabled,
            // and the count also needs a non-empty coupon list.
            if (CollectionUtil.isNotEmpty(coupons)) {
                result.add(getResourceString(StringRes2.transfer_coupon) + coupons.size() + getResourceString(StringRes2.unit_zhang) + printer.LF);
            }
        }

        result.add(printUtil.getDividerLine());

        return result;
    }

    /**
     * This method is public but reads printer and printUtil, so toPrintStrings must have stored
     * them first; the title depends on whether fromCustomer is null.
     */
    public ArrayList<String> buildCashierLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResourceString(fromCustomer == null ? StringRes2.customer_recharge : StringRes2.customer_card2card_recharge) + printer.LF);

        // The cashier is shown as name, hyphen, job number.
        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        result.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF);

        // 充值时间
        result.add(getResourceString(StringRes2.recharge_time_str) + rechargeTime + printer.LF);

        result.add(printUtil.sectionLine());

        return result;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        // The printer is stored before any build method runs, because the build methods end their
        // lines with printer.LF and take their section and divider lines from printUtil.
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        ArrayList<String> result = new ArrayList<>();

        // header
        result.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        // cashier info
        result.addAll(buildCashierLines());

        // customer info: a card-to-card transfer names both cards, a bought recharge its rule and pay method
        result.addAll(fromCustomer == null ? buildPurchaseLines() : buildCustomerLines());

        return result;
    }


}
