/*
 * Recommends a recharge offer on the checkout pay screen. handleRecommendedRecharge runs the flow
 * in order: it stores the order total, loads rules for the customer's category, picks the first
 * matching rule and updates the views. These steps share the file-level state below. On the
 * recharge popup's RESULT_OK, a result dialog opens, and confirming it puts payment into auto-pay
 * mode.
 */
@file:JvmName("RecommendedRechargeHelper")

package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.valririo.www.mo.ChargeRule
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import config.CurrencyConfig
import cn.valririo.www.app.AppState
import app.db.ChargeRuleDao
import app.db.DatabaseHelper
import java.math.BigDecimal

/**
 * Rule chosen by the last match; null hides the recommendation row.
 */
private var recommendedRule: ChargeRule? = null

private val candidateRules = ArrayList<ChargeRule>()

/**
 * Sale amount plus payment discount, used for matching and for the popups.
 */
private var totalAmount: BigDecimal = BigDecimal.ZERO

fun PayFragment.getRecommendedRechargeRules() {
    // With no customer on the sale, no rules are loaded and the candidates stay empty.
    val customer = AppState.sellingManager.state.sdkCustomer ?: return
    val chargeRuleDao = ChargeRuleDao.getInstance()

    val sdkCustomerCategory = customer.sdkCustomerCategory
    val buffer = StringBuffer(128)
    // The category object wins over the stored uid; 0 stands for no category.
    val categoryUid = when {
        sdkCustomerCategory != null -> sdkCustomerCategory.uid
        customer.customerCategoryUid != 0L -> customer.customerCategoryUid
        else -> 0L
    }
    // Rules with no category links apply when their own category is 0 or the customer's. Linked
    // rules apply only through a link to this category. Example: with categoryUid 5, this accepts
    // unlinked rules with 0 or 5, and linked rules with a link to 5.
    val categoryClause = " AND ((crcc.ruleUid IS NULL AND (cr.customerCategoryUid=0 OR cr.customerCategoryUid=" + categoryUid + "))" +
            " OR (crcc.ruleUid IS NOT NULL AND newCtgUid=" + categoryUid + "))"
    // GROUP BY keeps one row per rule even when it has several category links.
    buffer.append("SELECT cr.*,crcc.ruleUid,crcc.customerCategoryUid newCtgUid")
            .append(" FROM ").append("chargerule").append(" cr")
            .append(" LEFT JOIN chargerulecustomercategory crcc ON crcc.ruleUid=cr.uid")
            .append(" WHERE (expiredDate IS NULL OR expiredDate>='").append(DateUtil.getToday()).append("')")
            .append(" AND (startDate IS NULL OR startDate<='").append(DateUtil.getToday()).append("')")
            .append(" AND cr.enable=1")
            .append(" AND cr.ruleType=1")
            .append(" AND (cr.chargeType IS NULL OR cr.chargeType IS 0)")
            .append(categoryClause)
            .append(" GROUP BY cr.uid")
            .append(" ORDER BY").append(ChargeRuleDao.getSortClause("cr"))

    val cursor = DatabaseHelper.getDatabase().rawQuery(buffer.toString(), null)
    val list = chargeRuleDao.readRules(cursor)
    candidateRules.clear()
    candidateRules.addAll(list)
}

fun PayFragment.handleRechargeResult(giftMoney: BigDecimal) {
    val popRecommendedRechargeResult = RecommendedRechargeResultDialog(totalAmount, giftMoney)
    popRecommendedRechargeResult.show(this)
    popRecommendedRechargeResult.setDialogCallback(object : BaseDialogFragment.DialogCallback {
        override fun onResult(data: Intent?) {
            // Marks the sale as recharged, then redraws the payment state and data.
            this@handleRechargeResult.autoPayMode = true
            PaymentHelper.setRecharged(true)
            this@handleRechargeResult.refreshPayState2()
            this@handleRechargeResult.setPayData()
        }

        override fun onCancel() {}

        override fun onDismiss() {}
    })
}

fun PayFragment.handleRecommendedRecharge() {
    val sellingAmount = AppState.sellingManager.state.amount
    val paymentDiscountAmount = this.paymentDiscountAmount
    // Example: an amount of 90 and a discount of 10 give a total of 100.
    totalAmount = sellingAmount.add(paymentDiscountAmount)

    candidateRules.clear()
    getRecommendedRechargeRules()
    recommendedRule = matchRecommendedRechargeRule()
    // Gives the total to the chosen rule before the views read its gift fields.
    recommendedRule?.calculate(totalAmount)
    setRecommendedRechargeViews()
}

// First rule whose required amount does not exceed its percentage of the order total
fun PayFragment.matchRecommendedRechargeRule(): ChargeRule? {
    if (CollectionUtil.isEmpty(candidateRules)) {
        return null
    }

    for (rule in candidateRules) {
        // A null rate gives a threshold of 0, so only rules requiring 0 or less can match.
        if (rule.requireAmount <= (totalAmount.multiply(rule.requireAmountRate ?: BigDecimal.ZERO)).divide(NumberUtil2.percentBase, 5, BigDecimal.ROUND_HALF_EVEN)) {
            return rule
        }
    }

    return null
}

fun PayFragment.setRecommendedRechargeViews() {
    if (recommendedRule == null || noAllowRunPromotion()) {
        recommendedRechargeLl.visibility = View.GONE
        return
    }

    recommendedRechargeLl.visibility = View.VISIBLE
    rechargeGiftTv.visibility = View.VISIBLE
    // A gift covering the whole total shows a fixed label instead of the amounts.
    if (recommendedRule!!.giftAmount >= totalAmount) {
        rechargeGiftTv.text = "\u5145\u503c\u514d\u5355"
    } else {
        val builder = StringBuilder()
        // Shows money plus points when both are positive, or points alone; with neither, the text
        // stays empty.
        if (recommendedRule!!.giftAmount > BigDecimal.ZERO) {
            builder.append(getString(R.string.main_as_gift))
                    .append(CurrencyConfig.symbol)
                    .append(NumberUtil2.format(recommendedRule!!.giftAmount))
            if (recommendedRule!!.giftPoint > BigDecimal.ZERO) {
                builder.append("+")
                        .append(getString(R.string.customer_gift_point))
                        .append(NumberUtil2.format(recommendedRule!!.giftPoint))
            }
        } else if (recommendedRule!!.giftPoint > BigDecimal.ZERO) {
            builder.append(getString(R.string.main_as_gift))
                    .append(getString(R.string.customer_gift_point))
                    .append(NumberUtil2.format(recommendedRule!!.giftPoint))
        }

        rechargeGiftTv.text = builder
        if (builder.isEmpty()) {
            // INVISIBLE keeps the label's space in the layout.
            rechargeGiftTv.visibility = View.INVISIBLE
        }
    }

    rechargeBtn.setOnClickListener {
        // The rule and total are read when the button is clicked, not when the listener is set.
        val popFrag = PopRecommendedRecharge(recommendedRule!!, totalAmount)
        popFrag.setResultListener(object : BaseFragment.FragmentResultListener {
            override fun onResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    this@setRecommendedRechargeViews.handleRechargeResult(recommendedRule!!.giftAmount)
                }
            }
        })
        (requireActivity() as BaseActivity).showFragment(popFrag)
    }
}
