/*
 * Manages privilege cards during checkout. The customer's loaded cards live in
 * AppState.sellingManager.state.privilegeCards, the converted cards and their usage limits in
 * usablePrivilegeCards and privilegeCardLimits, and the chosen card in PayFragment.privilegeCard.
 * Card rules are looked up through CustomerPrivilegeCardRuleDao to decide whether a card is
 * enabled and in date. Changing the selection, from the picker or by clearing, sets autoPayMode
 * and calls commitPay so payment is recomputed, and setPrivilegeCardView switches between the
 * coupon row and the card row.
 */
@file:JvmName("PrivilegeCardKt")

package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.text.TextUtils
import android.view.View
import callback.ApiCallback
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeLimit
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CustomerAttachedInfo
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopCustomerPrivilegeCardUseFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.CustomerPrivilegeCardDto
import app.db.CustomerPrivilegeCardRuleDao
import app.belrero.SalesDataService
import app.flowsearch.ShoppingCardSelector
import cn.valririo.www.app.AppState
import config.CurrencyConfig

/**
 * 清除特权卡相关数据
 */
internal fun clearPrivilegeCardData() {
    // Unlike clearPrivilegeCards, this also drops the loaded card list and touches no fragment.
    AppState.sellingManager.state.apply {
        privilegeCards = null
        usablePrivilegeCards.clear()
        privilegeCardLimits = null
    }
}

/**
 * 清除已使用的特权卡
 */
internal fun clearPrivilegeCards(fragment: PayFragment) {
    // Keeps the loaded card list so the picker can still offer it, clears the selection and
    // limits, and re-runs payment in auto mode.
    fragment.privilegeCard = null
    AppState.sellingManager.state.apply {
        usablePrivilegeCards.clear()
        privilegeCardLimits = null
    }
    fragment.autoPayMode = true
    setPrivilegeCardView(fragment)
    fragment.commitPay()
}

/**
 * 整理输入选中的特权卡列表 转换成特权卡限制次数列表
 */
internal fun buildPrivilegeCardLimits(selectPrivilegeCards: List<CustomerPrivilegeCard>): List<CustomerPrivilegeLimit> {
    // Flattens cards into one limit per card item, so the result size is the total number of items
    // across all cards.
    val privilegeCardLimits = ArrayList<CustomerPrivilegeLimit>()
    for (privilegeCard in selectPrivilegeCards) {
        val cardItems = privilegeCard.items
        for (cardItem in cardItems) {
            val privilegeCardLimit = CustomerPrivilegeLimit()
            privilegeCardLimit.cardUid = privilegeCard.uid
            privilegeCardLimit.cardItemId = cardItem.id
            privilegeCardLimit.promotionRuleUid = cardItem.targetRuleUid
            // Usage times are copied to the customer, day, week and month totals only for type-1
            // items with a known count.
            if (cardItem.alreadyUseTimes != null && cardItem.type == 1) {
                privilegeCardLimit.customerTotalTimes = cardItem.alreadyUseTimes
                privilegeCardLimit.dayTotalTimes = cardItem.alreadyUseTimes
                privilegeCardLimit.weekTotalTimes = cardItem.alreadyUseTimes
                privilegeCardLimit.monthTotalTimes = cardItem.alreadyUseTimes
            }
            // Ticket counts come from the card when the item is type 1 and the card has a count,
            // otherwise from the item if it has one. E.g. a card with 3 used tickets holding a
            // type-1 item and a type-2 item whose own count is 1 yields limits of 3 and 1 tickets.
            if (privilegeCard.alreadyUseTicketNum != null && cardItem.type == 1) {
                privilegeCardLimit.dayTotalTickets = privilegeCard.alreadyUseTicketNum
                privilegeCardLimit.weekTotalTickets = privilegeCard.alreadyUseTicketNum
                privilegeCardLimit.monthTotalTickets = privilegeCard.alreadyUseTicketNum
            } else if (cardItem.alreadyUseTicketNum != null) {
                privilegeCardLimit.dayTotalTickets = cardItem.alreadyUseTicketNum
                privilegeCardLimit.weekTotalTickets = cardItem.alreadyUseTicketNum
                privilegeCardLimit.monthTotalTickets = cardItem.alreadyUseTicketNum
            }
            privilegeCardLimits.add(privilegeCardLimit)
        }
    }
    return privilegeCardLimits
}

/**
 * 读取特权卡促销的使用结果
 */
internal fun getPrivilegeCardsUsedResult(fragment: PayFragment) {
    // Only the first entry of the discount result's used-card list is considered; when it is
    // marked used it becomes the selected card and the only usable card.
    val privilegeCards = fragment.checkoutState.state.usablePrivilegeCards
    if (privilegeCards != null) {
        privilegeCards.clear()
        val discountResult = fragment.checkoutState.state.discountResult
        val customerPrivilegeCardUsedResults = discountResult.customerPrivilegeCardUsedResult
        if (CollectionUtil.isNotEmpty(customerPrivilegeCardUsedResults)) {
            val firstCardUseResult = customerPrivilegeCardUsedResults[0]
            if (firstCardUseResult.isUsed) {
                fragment.privilegeCard = firstCardUseResult
                fragment.checkoutState.state.usablePrivilegeCards?.add(firstCardUseResult)
            }
        }
    }
    // If no usable card remains, the selection is cleared but the view is not refreshed here.
    if (CollectionUtil.isNotEmpty(fragment.checkoutState.state.usablePrivilegeCards)) {
        setPrivilegeCardView(fragment)
    } else {
        fragment.privilegeCard = null
    }
}

/**
 * 进入特权卡使用界面
 */
internal fun go2PrivilegeCardUseFragment(fragment: PayFragment) {
    if (AppState.sellingManager.saleMode == 2) {
        fragment.showToast(fragment.getString(R.string.error_support_privilege_card))
        return
    }
    // The loaded list is copied into a new list, so the picker gets a list even when no cards are
    // loaded.
    val privilegeCardDtos = ArrayList<CustomerPrivilegeCardDto>()
    if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.privilegeCards)) {
        privilegeCardDtos.addAll(AppState.sellingManager.state.privilegeCards)
    }
    ShoppingCardSelector.showPrivilegeCardUse(
        fragment.activity as BaseActivity, privilegeCardDtos, fragment.privilegeCard,
        object : PopCustomerPrivilegeCardUseFragment.CardSelectListener {
            // The selection may be null; either way customer pay is rechecked, the view refreshed
            // and payment recommitted in auto mode.
            override fun onSelected(selectCustomerPrivilegeCard: CustomerPrivilegeCard?) {
                fragment.privilegeCard = selectCustomerPrivilegeCard
                fragment.checkCustomerPay()
                setPrivilegeCardView(fragment)
                fragment.autoPayMode = true
                fragment.commitPay()
            }
        }
    )
}

/**
 * 判断特权卡是否有效
 */
internal fun isPrivilegeCardAvailable(privilegeCard: CustomerPrivilegeCardDto): Boolean {
    val effectiveDate = DateUtil.toDateTimeStr(privilegeCard.avaliableEndTime)
    // The rule uid is passed as a string argument, and only the first matching rule is checked.
    val rules = CustomerPrivilegeCardRuleDao.queryRules("uid=?", arrayOf(privilegeCard.cardRuleUid.toString() + ""))
    // A card counts as available when its rule is enabled, its status is 1 or 5, and its end time
    // is empty or not before now; the times are compared as strings, lexicographically.
    if (CollectionUtil.isNotEmpty(rules) && rules[0].enable == 1 && (privilegeCard.status == 1 || privilegeCard.status == 5)) {
        if (TextUtils.isEmpty(effectiveDate)) {
            return true
        } else if (effectiveDate >= DateUtil.getDateTimeStr()) {
            return true
        }
    }
    return false
}

/**
 * 重置特权卡数据
 */
internal fun resetPrivilegeCards(fragment: PayFragment) {
    // Work is posted onto discountCouponLl so it runs on that view's thread: the user is told the
    // rules changed, the selection is cleared and payment recommitted, then cards are reloaded
    // when a customer is attached.
    fragment.discountCouponLl.post {
        fragment.showToast(R.string.privilege_card_rule_change)
        clearPrivilegeCards(fragment)
        if (AppState.sellingManager.state.customer != null) {
            fragment.showLoading()
            SalesDataService.loadShoppingCards(fragment.context, AppState.sellingManager.state.customer.uid,
                object : ApiCallback {
                    override fun error(response: ApiRespondData<*>) {
                        fragment.hideLoading()
                        fragment.showToast(response.allErrorMessage)
                    }

                    override fun success(response: ApiRespondData<*>) {
                        // The success path posts again before touching views; on success the
                        // reloaded list replaces privilegeCards and the count badge is recomputed.
                        fragment.discountCouponLl.post {
                            fragment.hideLoading()
                            if (response.isSuccess) {
                                AppState.sellingManager.state.privilegeCards =
                                    (response.result as CustomerAttachedInfo).privilegeCards
                                setPrivilegeCardCountTv(fragment)
                            } else {
                                fragment.showToast(response.allErrorMessage)
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * 设置可用的特权卡列表
 */
internal fun setPrivilegeCards(privilegeCards: List<CustomerPrivilegeCardDto>) {
    // No availability check is applied: every DTO is converted and its limits built, and both
    // lists replace the state's current ones.
    val customerPrivilegeCards = ArrayList<CustomerPrivilegeCard>()
    for (cardDto in privilegeCards) {
        customerPrivilegeCards.add(cardDto.toCustomerPrivilegeCard())
    }
    val customerPrivilegeCardLimits = buildPrivilegeCardLimits(customerPrivilegeCards)
    AppState.sellingManager.state.apply {
        this.privilegeCardLimits = customerPrivilegeCardLimits
        this.usablePrivilegeCards = customerPrivilegeCards
    }
}

/**
 * 显示可用特权卡数量
 */
internal fun setPrivilegeCardCountTv(fragment: PayFragment) {
    // 只统计可用的特权卡
    var count = 0
    // Counts only status 5 cards with an enabled rule whose start time, if set, is not after now
    // and whose end time, if set, is not before now; status 1 cards are not counted here, unlike
    // in isPrivilegeCardAvailable.
    val currentDate = DateUtil.getDateTimeStr()
    if (AppState.sellingManager.state.privilegeCards != null) {
        for (cardDto in AppState.sellingManager.state.privilegeCards) {
            val rules = CustomerPrivilegeCardRuleDao.queryRules("uid=?", arrayOf(cardDto.cardRuleUid.toString() + ""))
            if (CollectionUtil.isNotEmpty(rules)) {
                val rule = rules[0]
                val usefulStartDate = DateUtil.toDateTimeStr(cardDto.avaliableStartTime)
                val usefulEndDate = DateUtil.toDateTimeStr(cardDto.avaliableEndTime)
                if (cardDto.status == 5 && rule.enable == 1) {
                    if (!TextUtils.isEmpty(usefulStartDate) && usefulStartDate > currentDate) {
                        continue
                    }
                    if (!TextUtils.isEmpty(usefulEndDate) && usefulEndDate < currentDate) {
                        continue
                    }
                    count++
                }
            }
        }
    }
    // A count of 3 shows the row with the label x3; zero hides both the row and the label.
    if (count > 0) {
        fragment.privilegeCardLl.visibility = View.VISIBLE
        fragment.privilegeCardCntTv.text = "x$count"
        fragment.privilegeCardCntTv.visibility = View.VISIBLE
    } else {
        fragment.privilegeCardLl.visibility = View.GONE
        fragment.privilegeCardCntTv.visibility = View.GONE
    }
}

/**
 * 设置特权卡使用界面
 */
internal fun setPrivilegeCardView(fragment: PayFragment) {
    // When credit or backfill is enabled, the function leaves every view as it is.
    if (!fragment.allowCredit && !fragment.isEnableBackfill) {
        // 是否处于不允许执行促销模式
        if (fragment.noAllowRunPromotion()) {
            fragment.discountCouponLl.visibility = View.GONE
            return
        }

        if (fragment.privilegeCard != null) {
            fragment.discountCouponLl.visibility = View.GONE
            fragment.privilegeCardOperateLl.visibility = View.VISIBLE
            // The detail text is filled with a fixed 1 and the currency symbol followed by the
            // selected card's formatted discountMoney.
            fragment.privilegeCardUseTv.text = fragment.getString(
                R.string.privilege_card_use_detail2,
                1, CurrencyConfig.symbol + NumberUtil2.formatAmount(fragment.privilegeCard.discountMoney)
            )
        } else {
            fragment.discountCouponLl.visibility = View.VISIBLE
            fragment.privilegeCardOperateLl.visibility = View.GONE
        }
    }
}
