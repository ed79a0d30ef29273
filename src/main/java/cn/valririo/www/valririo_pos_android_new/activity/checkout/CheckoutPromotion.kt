/*
 * Extension functions on PayFragment that recompute what each pay item should take after the
 * promotion calculator has run. The noAllowRunPromotion and appointmentAllowRunPromotion checks
 * gate the work. appointmentPayByPrePaidCard puts the discounted total on the first pay item.
 * calculateEquivalentShoppingCardMoney copies per-card amounts from the discount result into
 * cardCosts. setPayInfoMoneyAfterPromotion spreads discountAmount over one or two pay items. They
 * all read and write the fragment's shared discountAmount, paidTotal, payItems and cardCosts, and
 * only indexes 0 and 1 of payItems are ever filled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import java.math.BigDecimal

/**
 * True only when appointments are loaded, the config allows promotions and the feature switch is
 * not disabled; it is not the exact opposite of noAllowRunPromotion, which also counts exempt
 * orders.
 */
fun PayFragment.appointmentAllowRunPromotion(): Boolean = checkoutState.appointmentsLoaded && cn.valririo.www.app.AppConfig.allowRunPromotion && !cn.valririo.www.util.FeatureSwitch.isDisabled()

fun PayFragment.appointmentPayByPrePaidCard() {
    // The body runs only when noAllowRunPromotion is true.
    if (!noAllowRunPromotion()) return

    // With a prepaid card the amount due is the absolute total discount minus the card, e.g.
    // totalDiscount 100 and card 30 give 70; without a card totalDiscount is taken with its sign.
    discountAmount = if (prepaidCardAmount > BigDecimal.ZERO) {
        checkoutState2.totalDiscount.abs().add(BigDecimal.ZERO).subtract(prepaidCardAmount)
    } else {
        checkoutState2.totalDiscount
    }
    payItems[0].money = discountAmount.add(BigDecimal.ZERO)
    // The second item is zeroed so that the two items together equal discountAmount.
    if (payItems.size > 1) {
        payItems[1].money = cn.valririo.www.util.NumberUtil2.BigDecimal_000
    }
    if (subsidyStatistics != null) {
        totalAmount = checkoutState2.totalDiscount.add(BigDecimal.ZERO)
    }
    logging.AppLog.info("onRerunPromotion discountAmount = $discountAmount")
    // paidTotal is brought in line with discountAmount before setPayData is called.
    paidTotal = discountAmount.add(BigDecimal.ZERO)
    setPayData()
}

fun PayFragment.calculateEquivalentShoppingCardMoney() {
    val sellingData = checkoutState2
    // Without a calculator result or pay products, equivalentShoppingCardMoney keeps its previous value.
    if (sellingData.discountResult == null) {
        return
    }
    if (!cn.valririo.www.util.CollectionUtil.isNotEmpty(sellingData.products)) {
        return
    }
    // In this branch the amount is computed only when card costs exist, otherwise it is zero; the
    // other branch computes it whether or not cardCosts is empty.
    if (cn.valririo.www.app.AppConfig.shoppingCardEquivalent || cn.valririo.www.util.FeatureSwitch.isNewShoppingCardDisabled()) {
        if (!cardCosts.isNullOrEmpty()) {
            equivalentShoppingCardMoney = cn.valririo.www.util.ProductUtils.equivalentShoppingCardMoney(sellingData.discountResult)
            logging.AppLog.debug("chlll  equivalentShoppingCardMoney1111 >>> ", cn.valririo.www.util.NumberUtil2.formatDebug(equivalentShoppingCardMoney))
            sellingData.discountResult?.shoppingCardUseMoney?.let { cards ->
                cards.forEach { card ->
                    val costCard = cardCosts.firstOrNull {
                        it.uid == card.uid
                    }
                    costCard?.amount = card.realUseAmount
                }
            }
            // a single card with a prepayment may not cover more than the total
            if (cardCosts.size == 1 && cn.valririo.www.app.AppState.sellingManager.appointmentsLoaded) {
                val prepayPayment = sellingData.prepayment
                if (prepayPayment != null && prepayPayment.amount.signum() > 0) {
                    // For example, a card amount of 120 against a paidTotal of 100 is cut to 100.
                    if (cardCosts[0].amount > paidTotal) {
                        cardCosts[0].amount = paidTotal
                    }
                }
            }
        } else {
            equivalentShoppingCardMoney = BigDecimal.ZERO
        }
    } else {
        equivalentShoppingCardMoney = cn.valririo.www.util.ProductUtils.equivalentShoppingCardMoney(sellingData.discountResult)
        logging.AppLog.debug("chlll  equivalentShoppingCardMoney222 >>> ", cn.valririo.www.util.NumberUtil2.formatDebug(equivalentShoppingCardMoney))
        sellingData.discountResult?.shoppingCardUseMoney?.let { cards ->
            cards.forEach { card ->
                val costCard = cardCosts.firstOrNull {
                    it.uid == card.uid
                }
                costCard?.amount = card.realUseAmount
            }
        }
    }
}

/**
 * Java callers see this as isNoAllowRunPromotion; true when appointments are loaded and promotions
 * are off, or when the order is exempt.
 */
@JvmName("isNoAllowRunPromotion")
fun PayFragment.noAllowRunPromotion(): Boolean = (checkoutState.appointmentsLoaded && !cn.valririo.www.app.AppConfig.allowRunPromotion) || checkoutState.exempt

fun PayFragment.setPayInfoMoneyAfterPromotion() {
    if (isDepositPaying()) {
        // When a deposit is being paid, both entry fields and the first item show the change
        // amount, the second item is zeroed, and no promotion split is done.
        paidTotal = discountAmount.add(BigDecimal.ZERO)
        val changeMoney = getChangeAmount()
        payItems[0].money = changeMoney
        realTakeEt.text = cn.valririo.www.util.NumberUtil2.formatAmount(changeMoney)
        payMethod1Et.text = cn.valririo.www.util.NumberUtil2.formatAmount(changeMoney)
        if (payItems.size > 1) {
            payItems[1].money = cn.valririo.www.util.NumberUtil2.BigDecimal_000
            payMethod2Et.text = cn.valririo.www.util.NumberUtil2.formatAmount(cn.valririo.www.util.NumberUtil2.BigDecimal_000)
        }
        return
    }
    // index of the first coupon or Meituan pay item, -1 if none
    var payMethodIndex = -1
    // return@run leaves the loop at the first match, so a later coupon item is ignored.
    run {
        payItems.forEachIndexed { index, payItem ->
            if (payItem.payMethod.isCouponPay || payItem.payMethod.isMeiTuanMaiDanPayMethod) {
                payMethodIndex = index
                return@run
            }
        }
    }

    if (payMethodIndex > -1) {
        if (payItems[payMethodIndex].payMethod.isMeiTuanMaiDanPayMethod) {
            if (amountChanged) {
                // When that item is the MeiTuanMaiDan method, MeituanPayHelper sets the amounts
                // and nothing below runs.
                MeituanPayHelper.setupWhenChanged(this)
            } else {
                MeituanPayHelper.setupWhenUnchanged(this)
            }
            return
        }
        if (payItems.size > 1) {
            if (amountChanged) {
                // With two items, 1 - payMethodIndex picks the other item; it takes the whole
                // discountAmount if the amount changed, otherwise the remainder, e.g. discount 100
                // and coupon 30 leave 70.
                payItems[1 - payMethodIndex].money = discountAmount.add(BigDecimal.ZERO)
                setPayData()
            } else {
                payItems[1 - payMethodIndex].money = discountAmount.subtract(payItems[payMethodIndex].money)
            }
        } else {
            if (amountChanged) {
                setPayData()
            }
        }
        return
    }
    if (payItems.size > 1) {
        val payMethod0 = payItems[0].payMethod
        val payMethod1 = payItems[1].payMethod
        if (firstPayRatio > BigDecimal.ZERO) {
            // The ratio sets the second item's share, and the first item takes the rest; if the
            // second share comes to 50 on a discount of 200, the first gets 150.
            var secondPayAmount = discountAmount.multiply(firstPayRatio).divide(cn.valririo.www.util.NumberUtil2.PERCENT_DIVISOR)
            var firstPayAmount = discountAmount.subtract(secondPayAmount)
            // a pay method with code 2 takes at most the calculated subsidy
            if (checkoutState2.discountResult != null && (payMethod0.code == 2 || payMethod1.code == 2)) {
                val subsidyFromCalculator = computeSubsidyAmount()
                if (payMethod0.code == 2) {
                    // For example, a subsidy of 40 below a first share of 150 gives 40 to the
                    // first item and 160 to the second; the mirror case caps the second item.
                    if (subsidyFromCalculator < firstPayAmount) {
                        secondPayAmount = discountAmount.subtract(subsidyFromCalculator)
                        firstPayAmount = subsidyFromCalculator
                    }
                } else if (subsidyFromCalculator < secondPayAmount) {
                    firstPayAmount = discountAmount.subtract(subsidyFromCalculator)
                    secondPayAmount = subsidyFromCalculator
                }
            }
            payItems[0].money = firstPayAmount
            payItems[1].money = secondPayAmount
        } else {
            // With no ratio the items are reset only when they no longer add up to discountAmount;
            // compareTo ignores scale, so 10.0 and 10.00 count as equal.
            if (discountAmount.compareTo(payItems[0].money.add(payItems[1].money)) != 0) {
                payItems[0].money = discountAmount
                payItems[1].money = cn.valririo.www.util.NumberUtil2.BigDecimal_000
            }
        }
    } else {
        // With a single item, a started checkout that has a coupon takes prepayAmount; otherwise
        // card-pay items keep their amount.
        if (checkoutStarted && couponAmount != null) {
            payItems[0].money = prepayAmount
        } else if (!payItems[0].payMethod.isCardPay) {
            payItems[0].money = discountAmount.add(BigDecimal.ZERO)
        }
    }
}
