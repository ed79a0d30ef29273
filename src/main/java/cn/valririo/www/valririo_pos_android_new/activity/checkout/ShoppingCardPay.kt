/*
 * Handles shopping card payment on the pay screen. initShoppingCard derives the available cards
 * from sellingData. The user's choice lands in cardCosts, either through ShoppingCardSelector or
 * directly when only one card exists. afterSelectShoppingCard copies cardCosts into
 * sellingData.shoppingCardList and calls commitPay. The amount functions then fit card amounts
 * around coupon items and totalAmount2 in payItems, where method code 19 marks the shopping card
 * item.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import cn.leapad.valririo.checkout.vo.ShoppingCard
import cn.valririo.www.valririo_pos_android_new.activity.customer.ShoppingCardPayFragmentNew
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.CollectionUtils
import cn.valririo.www.util.DeviceConfig
import cn.valririo.www.vo.ShoppingCardCost

import cn.valririo.www.util.ProductUtils

import app.flowsearch.ShoppingCardSelector

import cn.valririo.www.app.AppConfig

import java.math.BigDecimal

/**
 * Trims the selected card amounts so that cards plus coupons never exceed totalAmount2. Returns
 * true only when amounts were changed. Example: due 100, coupons 30, cards 50 and 40 give 70 left,
 * so the cards become 50 and 20 and pay item 19 gets 70.
 */
fun PayFragment.adjustShoppingCardByCouponPay(): Boolean {
    val costs = this.cardCosts
    // cardCosts holds the selected cards, so with none selected there is nothing to trim.
    if (costs.isNullOrEmpty()) return false

    val list = this.payItems
    val couponItems = list.filter { it.payMethod.isCouponPay }
    var couponAmount = BigDecimal.ZERO
    couponItems.forEach { item -> couponAmount = couponAmount.add(item.money) }
    // Only coupon payments trigger trimming, so a zero or negative coupon total returns false.
    if (couponAmount.signum() <= 0) return false

    var leftAmount = totalAmount2.subtract(couponAmount)
    // Coupons larger than the amount due clamp the left amount to zero, so the loop below sets
    // every card to zero.
    if (leftAmount.signum() < 0) leftAmount = BigDecimal.ZERO

    var cardAmount = BigDecimal.ZERO
    costs.forEach { cost -> cardAmount = cardAmount.add(cost.amount) }
    // When the cards already fit within the left amount, they are left unchanged and false is
    // returned.
    if (cardAmount <= leftAmount) return false

    var remaining = leftAmount
    costs.forEach { cost ->
        val assigned = cost.amount ?: BigDecimal.ZERO
        // Once the left amount is used up, each later card is set to zero but stays in the list.
        if (remaining.signum() <= 0) {
            cost.amount = BigDecimal.ZERO
            return@forEach
        }

        val toAssign = if (assigned > remaining) remaining else assigned
        cost.amount = toAssign
        remaining = remaining.subtract(toAssign)
    }

    // The total is summed again because the loop changed the amounts. All amounts are non-null at
    // this point.
    cardAmount = BigDecimal.ZERO
    costs.forEach { cost -> cardAmount = cardAmount.add(cost.amount) }
    // 19 is the shopping card pay method code
    list.firstOrNull { it.payMethod.code == 19 }?.money = cardAmount
    // Writes the trimmed amounts back to sellingData so the checkout card list agrees with
    // payItems.
    syncShoppingCards()
    return true
}

fun PayFragment.afterSelectShoppingCard() {
    // Each selected cost becomes a ShoppingCard whose useAmount is the chosen amount. Unlike
    // syncShoppingCards, this path also sets isPaying and commits payment.
    val sdtShoppingCards = ArrayList<ShoppingCard>()
    cardCosts?.forEach { cost ->
        sdtShoppingCards += ShoppingCard().apply {
            uid = cost.uid
            balance = cost.balance
            useAmount = cost.amount
            shoppingCardRuleUid = cost.shoppingCardRuleUid
            shoppingCardBasiss = cost.shoppingCardBasiss
            selectionRule = ProductUtils.toSelectionRule(cost.productSelectionRule)
        }
    }

    sellingData.shoppingCardList = sdtShoppingCards
    isPaying = true
    commitPay()
}

/**
 * A shopping card item exists once any pay item with method code 19 is in payItems.
 */
fun PayFragment.checkSelectShoppingCardPay(): Boolean = payItems.any { it.payMethod.code == 19 }

fun PayFragment.clearShoppingCardPay(): Boolean {
    // Clears the selection, its list in sellingData and the equivalent money only when cards were
    // chosen but no code 19 item exists. Returns whether that item exists, and false when nothing
    // was chosen.
    var selected = false
    if (!cardCosts.isNullOrEmpty()) {
        selected = checkSelectShoppingCardPay()
        if (!selected) {
            cardCosts.clear()
            sellingData.shoppingCardList = null
            equivalentShoppingCardMoney = BigDecimal.ZERO
        }
    }
    return selected
}

fun PayFragment.getRequireShoppingCardAmount(): BigDecimal {
    // The amount asked of the selector is the full totalAmount2.
    var amount = totalAmount2.add(BigDecimal.ZERO)
    return amount
}

fun PayFragment.go2ShoppingCardPay() {
    val amount = getRequireShoppingCardAmount()
    // Passes all available costs plus the current selection. A null result keeps the previous
    // selection but still commits payment.
    ShoppingCardSelector.select(
        activity as BaseActivity,
        shoppingCardCosts,
        cardCosts,
        amount,
        object : ShoppingCardPayFragmentNew.SelectCallback {
            override fun onSelected(shoppingCardCosts: ArrayList<ShoppingCardCost>?) {
                if (shoppingCardCosts != null) {
                    cardCosts.clear()
                    cardCosts.addAll(shoppingCardCosts)
                }
                afterSelectShoppingCard()
            }
        })
}

fun PayFragment.initShoppingCard() {
    val checkoutData = sellingData
    // Returns early without resultPlus or without shopping cards.
    if (checkoutData.resultPlus == null || !CollectionUtils.isNotEmpty(checkoutData.shoppingCards)) return

    // With split pricing or the device setting enabled, per-card costs are built. Otherwise only a
    // single equivalent total is computed, which updateShoppingCardPayAmount uses.
    if (AppConfig.useSplitPrice || DeviceConfig.isEnabled()) {
        shoppingCardCosts = ProductUtils.toShoppingCardCosts(checkoutData.shoppingCards)
    } else {
        equivalentShoppingCardMoney = ProductUtils.equivalentShoppingCardMoney(checkoutData.discountResult)
    }
}

fun PayFragment.preShoppingCardPay() {
    if (CollectionUtils.isNotEmpty(shoppingCardCosts)) {
        val amount = getRequireShoppingCardAmount()
        // If prepaid cards were chosen while isNeedSms is false, the prepaid payment state is
        // reset and payment is committed instead of opening selection. The next call finds
        // isNeedSms true and goes on to selection.
        if (!isNeedSms && !prepaidCards.isNullOrEmpty()) {
            isPrintReceipt = false
            isNeedSms = true
            debtSettled = false
            prepaidCardAmount = BigDecimal.ZERO
            prepaidCards.clear()
            payMethodAdapter.setCashPreselected(false)

            // refresh the prepaid card pay method item (code 48)
            val index = payMethods.indexOfFirst { it.code == 48 }
            if (index != -1) {
                payMethodAdapter.notifyItemChanged(index)
            }
            isPaying = true
            commitPay()
            return
        }

        // More than one card opens the selector, while exactly one card is chosen directly without
        // asking.
        if (shoppingCardCosts.size > 1) {
            ShoppingCardSelector.select(
                activity as BaseActivity,
                shoppingCardCosts,
                cardCosts,
                amount,
                object : ShoppingCardPayFragmentNew.SelectCallback {
                    override fun onSelected(shoppingCardCosts: ArrayList<ShoppingCardCost>?) {
                        if (shoppingCardCosts != null) {
                            cardCosts.clear()
                            cardCosts.addAll(shoppingCardCosts)
                        }
                        afterSelectShoppingCard()
                    }
                })
        } else if (shoppingCardCosts.size == 1) {
            cardCosts.clear()
            cardCosts.add(shoppingCardCosts[0])
            afterSelectShoppingCard()
        }
    } else {
        showWarning(R.string.no_available_shopping_card)
    }
}

/**
 * Uses the same ShoppingCard mapping as afterSelectShoppingCard, but does not commit payment.
 */
private fun PayFragment.syncShoppingCards() {
    val selected = ArrayList<ShoppingCard>()
    cardCosts?.forEach { cost ->
        selected += ShoppingCard().apply {
            uid = cost.uid
            balance = cost.balance
            useAmount = cost.amount
            shoppingCardRuleUid = cost.shoppingCardRuleUid
            shoppingCardBasiss = cost.shoppingCardBasiss
            selectionRule = ProductUtils.toSelectionRule(cost.productSelectionRule)
        }
    }
    sellingData.shoppingCardList = selected
}

/**
 * Splits totalAmount2 between the code 19 item and one other item. Skipped when the equivalent
 * money exceeds the amount due.
 */
fun PayFragment.updateShoppingCardPayAmount() {
    if (cardCosts.isNullOrEmpty()) return
    if (equivalentShoppingCardMoney > totalAmount2) return

    // When the cards cover less than the total, combine pay is switched on through performClick,
    // which runs the checkbox's click handling, so a second item can take the rest.
    if (equivalentShoppingCardMoney < totalAmount2 && !combinePayCb.isChecked) {
        combinePayCb.performClick()
    }

    var scIndex = -1
    for (i in 0 until payItems.size) {
        if (getPayMethod(i).code == 19) {
            scIndex = i
            break
        }
    }

    if (scIndex > -1) {
        // With the card item first and a coupon second, the card gets the smaller of the
        // equivalent money and what the coupon leaves. For example, a total of 100, a coupon of 30
        // and an equivalent of 80 give the card 70.
        if (scIndex == 0) {
            if (payItems.size == 2) {
                if (payItems[1].payMethod.isCouponPay) {
                    var newMoney = totalAmount2.subtract(payItems[1].money)
                    payItems[0].money = if (equivalentShoppingCardMoney < newMoney) equivalentShoppingCardMoney else newMoney
                } else {
                    payItems[0].money = equivalentShoppingCardMoney
                    // A non-coupon second item takes the remainder. For example, a total of 100
                    // and an equivalent of 60 give 60 to the card and 40 to the other item.
                    payItems[1].money = totalAmount2.subtract(equivalentShoppingCardMoney)
                }
            } else {
                // With one item or more than two items, only the card amount is set.
                payItems[0].money = equivalentShoppingCardMoney
            }
        } else {
            // When the card item is not first, the same split applies with index 0 as the other
            // item and index 1 as the card.
            if (payItems[0].payMethod.isCouponPay) {
                var newMoney = totalAmount2.subtract(payItems[0].money)
                payItems[1].money = if (equivalentShoppingCardMoney < newMoney) equivalentShoppingCardMoney else newMoney
            } else {
                payItems[0].money = totalAmount2.subtract(equivalentShoppingCardMoney)
                payItems[1].money = equivalentShoppingCardMoney
            }
        }
    }
}
