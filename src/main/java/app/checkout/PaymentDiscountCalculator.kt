/*
 * Works out the discounts and surcharges tied to the chosen payment methods at checkout, and
 * writes them onto basket items, products and the loaded appointment. Every public entry point
 * reads one discount result, taken from the selling state or computed once and cached.
 * recalculatePaymentDiscounts clears the shared composites list and hands it, along with the pay
 * amounts, to one OrderHolder per surcharge pay method. applyCompositesToItems,
 * syncAppointmentDiscounts and calculateRemainingAmount then read that list. calculate() needs
 * setProducts to be called first, and recalculate() refreshes state.remainingAmount before it
 * recalculates. The SurchargeHelper companion matches details and ticket entries to customer pay
 * methods by surcharge rule uid and user id.
 */
package app.checkout

import android.text.TextUtils

import cn.leapad.valririo.checkout.discount.DiscountAnalysor
import cn.leapad.valririo.checkout.discount.DiscountResult
import cn.leapad.valririo.checkout.domain.PromotionRule
import cn.leapad.valririo.checkout.vo.ActivityType
import cn.leapad.valririo.checkout.vo.BasketItem
import cn.leapad.valririo.checkout.vo.CalculateType
import cn.leapad.valririo.checkout.vo.DiscountAnalysis
import cn.leapad.valririo.checkout.vo.DiscountComposite
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup
import cn.leapad.valririo.checkout.vo.DiscountMode
import cn.leapad.valririo.checkout.vo.DiscountModel
import cn.leapad.valririo.checkout.vo.DiscountModelType
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.leapad.valririo.checkout.vo.NormalBasketItem
import cn.leapad.valririo.checkout.vo.Paymethod
import cn.leapad.valririo.checkout.vo.SubjectType
import cn.valririo.www.mo.ApProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketPayment

import java.math.BigDecimal
import java.util.LinkedList

import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState

/**
 * 支付折扣计算器
 *
 * 职责：
 * - 根据所选支付方式重新计算支付折扣
 * - 计算剩余应付金额
 * - 将支付折扣应用到购物篮商品
 * - 同步预约单的折扣明细
 */
class PaymentDiscountCalculator{
    /**
     * getDiscountResult reuses this engine result whenever the selling state has no discountResult
     * of its own. Nothing in this class resets it, so the first computed result is kept for the
     * calculator's lifetime.
     */
    private var cachedResult: DiscountResult? = null
    /**
     * Holds the payment-method discount composites for the current pay methods. It is cleared in
     * recalculatePaymentDiscounts and clearComposites. When it is empty, applyCompositesToItems
     * and calculateRemainingAmount return early, and syncAppointmentDiscounts keeps only the
     * stored details.
     */
    private val composites = ArrayList<DiscountComposite>()

    /**
     * 预约结账时，将商品已保存的支付方式折扣明细还原为购物篮商品的折扣组合
     */
    private fun applyDiscountsToItems(result: DiscountResult, salingPlus: List<Product>) {
        // Stops unless appointments are loaded and both the basket items and the products are
        // non-empty.
        if (!AppState.sellingManager.appointmentsLoaded
            || !CollectionUtil.isNotEmpty(result.discountBasketItems)
            || !CollectionUtil.isNotEmpty(salingPlus)) {
            return
        }
        // Every product with the same uid is visited. If several products share a uid, the item
        // receives composites for each of them.
        for (item in result.discountBasketItems) {
            for (product in salingPlus) {
                if (item.productUid == product.sdkProduct.uid) {
                    var list: List<SdkDiscountDetail>? = null
                    // With prepay enabled, the details come from the JSON on the first appointment
                    // product with this uid. A missing product passes null to parseList. Without
                    // prepay, the product's own discountDetails are used.
                    list = if (AppConfig.appointmentPrepayEnabled) {
                        val products = AppState.sellingManager.state.appointment.products
                        var found: ApProduct? = null
                        for (i in products) {
                            if (item.productUid == i.productUid) {
                                found = i
                                break
                            }
                        }
                        JsonUtil.parseList(found?.discountDetails, SdkDiscountDetail::class.java)
                    } else {
                        product.discountDetails
                    }

                    // `continue` moves on to the next product for this same item, not the next
                    // item.
                    if (CollectionUtil.isEmpty(list)) {
                        continue
                    }

                    // Only details whose rule uid and user id belong to a pay method with both
                    // surcharge fields set are turned back into composites.
                    val matchingDetails = SurchargeHelper.filterMatchingDetails(list)
                    if (CollectionUtil.isNotEmpty(matchingDetails)) {
                        for (surchargeResult in matchingDetails) {
                            val matchingPayMethod = SurchargeHelper.findMethodByDetail(surchargeResult)
                            // findMethodByDetail applies the same uid and user-id test as
                            // filterMatchingDetails over the same pay method list, so it finds a
                            // method for each detail kept above.
                            item.addDiscountComposite(buildComposite(item, surchargeResult, matchingPayMethod!!))
                        }
                    }
                }
            }
        }
    }

    /**
     * 构建支付方式折扣组合
     */
    private fun buildComposite(basketItem: BasketItem, discountDetail: SdkDiscountDetail, sdkCustomerPayMethod: SdkCustomerPayMethod): DiscountComposite {
        // Rebuilds a whole-order, money-based payment-discount composite. The promotion rule comes
        // from the pay method's surcharge fields. The amounts are copied unchanged from the stored
        // detail.
        val discountModel = DiscountModel(DiscountModelType.PAYMENT_DISCOUNT)
        val discountCompositeGroup = DiscountCompositeGroup(discountModel)
        val promotionRule = PromotionRule()
        promotionRule.uid = sdkCustomerPayMethod.surchargePromotionRuleUid.toLong()
        promotionRule.userId = sdkCustomerPayMethod.surchargePromotionRuleUserId.toInt().toLong()
        promotionRule.name = sdkCustomerPayMethod.surchargePromotionRule.name
        discountCompositeGroup.discountModel.promotionRuleConfiguration.setPromotionRule(promotionRule)
        val composite = DiscountComposite(discountCompositeGroup, basketItem)
        composite.discountType = DiscountType.ENTIRE_DISCOUNT
        composite.subjectType = SubjectType.Sell
        composite.calculateType = CalculateType.Money
        composite.discountMode = DiscountMode.No_Enjoy_Promotion
        // The quantity comes from the basket item. The rate, per-unit amount, total, and the two
        // credential amounts are taken as saved.
        composite.quantity = basketItem.quantity
        composite.discount = discountDetail.getDiscountRate()
        composite.discountPrice = discountDetail.getDiscountAmount()
        composite.discountMoney = discountDetail.getDiscountTotalAmount()
        composite.credentialPrice = discountDetail.getCredentialAmount()
        composite.credentialMoney = discountDetail.getCredentialTotalAmount()
        return composite
    }

    /**
     * Tries three sources in order. First, a state-provided result wrapped in a new DiscountResult
     * on every call. Second, the cached result. Third, a fresh engine calculation. Saved
     * pay-method discounts are restored here only for the fresh calculation; calculateTotalAmount
     * restores them itself for the state-provided path.
     */
    private fun getDiscountResult(): DiscountResult {
        val state = AppState.sellingManager.state
        val copy = state.discountResult
        if (copy != null) {
            return DiscountResult(copy)
        }
        val cached = cachedResult
        if (cached != null) {
            return cached
        }
        // The calculator gets its own LinkedList holding the same products, so it never works on
        // the state.products list itself.
        val input = LinkedList(state.products)
        val calculated = PromotionEngine.getInstance().calculate(input, state.customer, state.calculateOptions, false)
        cachedResult = calculated
        // Adds saved surcharge composites to the new result's items before any caller reads it.
        applyDiscountsToItems(calculated, state.products)
        return cachedResult!!
    }

    /**
     * 构建折扣详情列表
     */
    private fun buildDiscountDetails(productUid: Long, discountComposites: List<DiscountComposite>): List<SdkDiscountDetail> {
        // Each composite becomes one SdkDiscountDetail that carries its amounts, rate and discount
        // type name.
        val list = ArrayList<SdkDiscountDetail>()
        if (CollectionUtil.isNotEmpty(discountComposites)) {
            for (composite in discountComposites) {
                val discountDetail = SdkDiscountDetail()
                discountDetail.setDiscountAmount(composite.getDiscountPrice())
                discountDetail.setDiscountTotalAmount(composite.getDiscountMoney())
                discountDetail.setCredentialAmount(composite.getCredentialPrice())
                discountDetail.setCredentialTotalAmount(composite.getCredentialMoney())
                discountDetail.setDiscountRate(composite.getDiscount())
                discountDetail.setDiscountType(composite.getDiscountType().name)
                // Rule uid and rule user id are filled only when the composite has them. Otherwise
                // they stay at SdkDiscountDetail's defaults.
                if (composite.getPromotionRuleUid() != null) {
                    discountDetail.setDiscountRuleUid(composite.getPromotionRuleUid().toLong())
                }
                if (composite.getPromotionRuleUserId() != null) {
                    discountDetail.setPromotionRuleUserId(composite.getPromotionRuleUserId().toLong().toInt())
                }
                discountDetail.setCustomerPrivilegeCardItemId(composite.getCustomerPrivilegeCardItemId())
                list.add(discountDetail)
            }
        }

        //预约结账  将同商品下的支付方式附加费添加到此处
        if (AppState.sellingManager.appointmentsLoaded) {
            // With prepay enabled, the appointment product's saved surcharge details are inserted
            // at index 0. They therefore come before the composite-derived entries. If no product
            // matches, nothing is added.
            if (AppConfig.appointmentPrepayEnabled) {
                val products = AppState.sellingManager.state.appointment.products
                var found: ApProduct? = null
                for (index in products) {
                    if (productUid == index.productUid) {
                        found = index
                        break
                    }
                }
                val details = JsonUtil.parseList(found?.discountDetails, SdkDiscountDetail::class.java)
                if (CollectionUtil.isNotEmpty(details)) {
                    list.addAll(0, SurchargeHelper.filterMatchingDetails(details))
                }
            }
        }
        return list
    }

    /**
     * 合并折扣详情到商品的折扣明细中
     */
    private fun mergeDiscountDetails(product: Product, paymentDiscountDetails: List<SdkDiscountDetail>): List<SdkDiscountDetail> {
        // Builds a new list with the product's existing details followed by the payment details,
        // and sets it on the product.
        val sdkDiscountDetails = ArrayList<SdkDiscountDetail>()
        if (CollectionUtil.isNotEmpty(product.getDiscountDetails())) {
            sdkDiscountDetails.addAll(product.getDiscountDetails())
        }
        sdkDiscountDetails.addAll(paymentDiscountDetails)
        product.setDiscountDetails(sdkDiscountDetails)
        // Returns only the payment details that were passed in, not the merged list.
        return paymentDiscountDetails
    }

    /**
     * 将购物篮折扣结果应用到对应商品
     */
    private fun applyDiscountToProduct(bi: BasketItem, salingPlus: List<Product>, compositeGroup: DiscountCompositeGroup?) {
        // The cast needs a NormalBasketItem; any other BasketItem subtype throws
        // ClassCastException.
        val bi = bi as NormalBasketItem
        var product: Product? = null
        // Products without a batch add uid are skipped. The loop does not break, so if several
        // products share the batch uid, the last one wins.
        for (saling in salingPlus) {
            if (saling.getBatchAddUid() == null) {
                continue
            }
            if (bi.batchUid == saling.getBatchAddUid()) {
                product = saling
            }
        }
        if (product == null) {
            return
        }
        // Without a product match or an sdkProduct, nothing is written back.
        val sdkProduct = product.sdkProduct ?: return
        // Only composites for this basket item's product uid are used. The sdkProduct uid is used
        // to find saved appointment details.
        val paymentDiscountDetails = buildDiscountDetails(sdkProduct.uid, composites.filter { it.basketItem.productUid == bi.productUid })
        mergeDiscountDetails(product, paymentDiscountDetails)

        // In appointment mode, only the amount changes. It drops by the total of all payment
        // details, including prepended saved ones. Example: amount 100 with detail totals 5 and 3
        // becomes 92.
        if (AppState.sellingManager.appointmentsLoaded) {
            var discountMoney = BigDecimal.ZERO
            for (note in paymentDiscountDetails) {
                discountMoney = discountMoney.add(note.getDiscountTotalAmount())
            }
            product.setAmount(product.getAmount().subtract(discountMoney))
        } else {
            // Falls back to the sdkProduct's original sell price when the product has none, then
            // writes it back below.
            val sellPrice = product.getOriginalSellPrice() ?: sdkProduct.originalSellPrice
            sdkProduct.setSellPrice(bi.getTotalOriginalPrice(null, null, SubjectType.Goods))
            // Uses promotion uid 0 when the item has no master group or rule.
            val salingPlusUid: Long = compositeGroup?.discountModel?.promotionRuleConfiguration?.promotionRule?.uid ?: 0
            product.setDiscountTypes(bi.discountTypes)
            product.setAmount(bi.getTotalMoney(null, null, null))
            product.setPromotionUid(salingPlusUid)
            product.setPromotionDiscount(bi.discount)
            product.setSubTotal(bi.sellMoneyAfterDiscount)
            product.setTaxFee(bi.getTotalTaxMoney(null, null, null))
            SellingManager.calculateServiceFee(product, bi)
            product.setDiscountedSellPrice(bi.sellPriceAfterDiscount)
            product.setOriginalSellPrice(sellPrice)
            product.setSellAmount(bi.getTotalOriginalMoney(null, null, null))
            SellingManager.applyExtPrice(product, bi)
        }
    }

    /**
     * 重新计算支付折扣
     */
    fun recalculatePaymentDiscounts(recalculate: Boolean) {
        // Clears composites and state.paymentDiscountResult before any holder runs, so nothing
        // from the previous pay methods carries over.
        val state = AppState.sellingManager.state
        val result = getDiscountResult()
        composites.clear()
        AppState.sellingManager.state.paymentDiscountResult.clear()
        var sum = BigDecimal.ZERO
        // `sum` is the total of all pay method amounts in the discount context.
        val pms = result.discountContext.paymethods
        for (m in pms) {
            sum = sum.add(m.amount)
        }
        // Pay method codes with no customer pay method are dropped. The HashMap gives no fixed
        // order, so the holders run in no set order.
        val customerPayMethods = HashMap<Paymethod, SdkCustomerPayMethod>()
        for (m in pms) {
            val sdkpm = AppState.getCustomerPayMethod(m.code)
            if (sdkpm != null) {
                customerPayMethods[m] = sdkpm
            }
        }
        for ((key, sdkpm) in customerPayMethods) {
            // Only pay methods with a surcharge promotion rule get a holder.
            if (sdkpm == null || sdkpm.getSurchargePromotionRule() == null) {
                continue
            }
            // During a non-appointment recalculation the holder is given the remaining amount;
            // otherwise it gets the full sum. Example: sum 200 and remaining 80 with
            // recalculate=true gives payAmount 80, while the holder still receives 200 as the
            // total.
            val payAmount = if (recalculate && !AppState.sellingManager.appointmentsLoaded) state.remainingAmount else sum
            val holder = OrderHolder(key, sdkpm, payAmount, sum, composites)
            holder.calculate(result.discountContext, result)
        }
    }

    /**
     * 同步预约单的折扣明细
     */
    fun syncAppointmentDiscounts() {
        // Does nothing unless appointments are loaded and an appointment exists.
        if (!AppState.sellingManager.appointmentsLoaded) {
            return
        }
        if (AppState.sellingManager.state.appointment == null) {
            return
        }
        val result = getDiscountResult()
        val appointment = AppState.sellingManager.state.appointment

        val discountDetails = ArrayList<TicketDiscountDetailDto>()
        //取消支付方式，把该支付方式得到的折扣从订单上去掉
        if (CollectionUtil.isEmpty(composites)) {
            // With no composites, the appointment's DTOs are reset to its stored details alone, or
            // to an empty list.
            if (!TextUtils.isEmpty(appointment.discountDetails)) {
                val discountTicket = JsonUtil.parseList(appointment.discountDetails, TicketDiscountDetailDto::class.java)
                if (CollectionUtil.isNotEmpty(discountTicket)) {
                    //先将原来的折扣类型添加
                    discountDetails.addAll(discountTicket)
                }
            }
            appointment.setDiscountDetailDTOs(discountDetails)
            return
        }

        // With composites, the stored details are also kept, and surcharge-derived entries are
        // appended after them.
        if (!TextUtils.isEmpty(appointment.discountDetails)) {
            val discountTicket = JsonUtil.parseList(appointment.discountDetails, TicketDiscountDetailDto::class.java)
            if (CollectionUtil.isNotEmpty(discountTicket)) {
                //先将原来的折扣类型添加
                discountDetails.addAll(discountTicket)
            }
        }
        // The analyses come from the shared result, and pay-method entries are merged in before
        // conversion.
        val analysisList = DiscountAnalysor(result.discountContext, result).analyze()
        //将原始的支付方式的折扣加上
        appendSurchargeAnalyses(analysisList)
        val ticketDiscountDetailDtos: MutableList<TicketDiscountDetailDto> = ArrayList()
        if (CollectionUtil.isNotEmpty(analysisList)) {
            val temp = TicketDiscountDetailDto.discountAnalysisConvert(analysisList)
            ticketDiscountDetailDtos.addAll(temp)
        }
        // Entries that do not match a surcharge pay method are collected first and then removed,
        // leaving only surcharge-derived DTOs.
        val filter = ArrayList<TicketDiscountDetailDto>()
        for (d in ticketDiscountDetailDtos) {
            if (!SurchargeHelper.hasSurchargeDiscount(d)) {
                filter.add(d)
            }
        }
        if (CollectionUtil.isNotEmpty(filter)) {
            ticketDiscountDetailDtos.removeAll(filter)
        }
        // The final list is the stored details followed by the surcharge DTOs.
        discountDetails.addAll(ticketDiscountDetailDtos)
        appointment.setDiscountDetailDTOs(discountDetails)
    }

    // 计算剩余应付金额
    fun calculateRemainingAmount(): BigDecimal? {
        //先判断是否还有支付方式
        if (CollectionUtil.isEmpty(composites)) {
            // Returns null and leaves state.remainingAmount untouched when no pay method discount
            // exists.
            return null
        }
        val state = AppState.sellingManager.state
        val result = getDiscountResult()
        var amount: BigDecimal = result.totalAmountWithoutPassDiscount
        if (AppState.sellingManager.appointmentsLoaded) {
            // Coupon logs are passed to SurchargeCalculator only when prepay is enabled.
            amount = SurchargeCalculator.calculate(amount, state.appointment.prepayAount, if (AppConfig.appointmentPrepayEnabled) state.couponLogs else null)
        }
        // The whole-order discount of the pay screen, as the sale's amount takes it (SellingManager.recalculateDiscount).
        amount = AppState.sellingManager.applyOrderDiscount(amount)
        // The remaining amount can go negative when paymentTotal exceeds the amount. Example: 150
        // minus 100 paid leaves 50.
        state.remainingAmount = amount.subtract(state.paymentTotal)
        return state.remainingAmount
    }

    /**
     * 计算总金额
     */
    fun calculateTotalAmount(): BigDecimal {
        // Unlike calculateRemainingAmount, this runs even with no composites. It always passes
        // coupon logs in appointment mode and applies no order discount.
        val state = AppState.sellingManager.state
        val result = getDiscountResult()
        // A state-provided result comes back from getDiscountResult without the saved surcharge
        // composites, so they are restored here.
        if (state.discountResult != null) {
            applyDiscountsToItems(result, state.products)
        }
        var amount: BigDecimal = result.totalAmountWithoutPassDiscount
        if (AppState.sellingManager.appointmentsLoaded) {
            amount = SurchargeCalculator.calculate(amount, state.appointment.prepayAount, state.couponLogs)
        }
        val remaining = amount.subtract(state.paymentTotal)
        state.remainingAmount = remaining
        return remaining
    }

    /**
     * 将支付折扣组合添加到购物篮商品，并回写到对应商品
     */
    fun applyCompositesToItems(salingPlus: List<Product>) {
        // With no composites, products keep their current values.
        if (CollectionUtil.isEmpty(composites)) {
            return
        }
        val result = getDiscountResult()
        val items = result.discountBasketItems
        // Each item first gets every composite with its product uid. Then its values are written
        // to the matching product, even when no composite matched.
        for (item in items) {
            for (composite in composites) {
                if (composite.basketItem.productUid == item.productUid) {
                    item.addDiscountComposite(composite)
                }
            }
            applyDiscountToProduct(item, salingPlus, item.masterDiscountCompositeGroup)
        }
    }

    /**
     * After this, calculateRemainingAmount returns null and applyCompositesToItems does nothing
     * until recalculatePaymentDiscounts runs again.
     */
    fun clearComposites() {
        composites.clear()
    }

    /**
     * calculate() uses this list. It is empty until setProducts is called.
     */
    private var productList: List<Product> = ArrayList()

    /**
     * Keeps the given list reference rather than a copy.
     */
    fun setProducts(products: List<Product>) {
        productList = products
    }

    /**
     * 按所选支付方式计算支付折扣，并写回结账商品
     */
    fun calculate() {
        recalculatePaymentDiscounts(false)
        applyCompositesToItems(productList)
    }

    /**
     * 促销重算后，按新的剩余应付金额重算支付折扣
     */
    fun recalculate() {
        // calculateTotalAmount updates state.remainingAmount first, and
        // recalculatePaymentDiscounts(true) then uses it as the pay amount.
        calculateTotalAmount()
        recalculatePaymentDiscounts(true)
    }

    /**
     * Every lookup here scans AppState.sdkCustomerPayMethods or resolves codes through
     * AppState.getCustomerPayMethod, matching on surcharge rule fields.
     */
    companion object SurchargeHelper{
        /**
         * 判断指定编码是否属于附加费支付方式
         */
        fun isSurchargeCode(code: Int): Boolean {
            // True only when a pay method with both surcharge rule uid and user id set has this
            // code.
            return findMethodByCode(code) != null
        }

        /**
         * 根据折扣详情查找对应的支付方式
         */
        fun findMethodByDetail(discountDetail: SdkDiscountDetail): SdkCustomerPayMethod? {
            // Skips methods missing either surcharge field and returns the first method whose rule
            // uid and user id both equal the detail's.
            for (method in AppState.sdkCustomerPayMethods) {
                if (method.surchargePromotionRuleUid == null || method.surchargePromotionRuleUserId == null) {
                    continue
                }
                if (discountDetail.getDiscountRuleUid() == method.surchargePromotionRuleUid.toLong()
                    && discountDetail.getPromotionRuleUserId() == method.surchargePromotionRuleUserId.toInt()) {
                    return method
                }
            }
            return null
        }

        /**
         * 根据支付编码查找支付方式
         */
        private fun findMethodByCode(code: Int): SdkCustomerPayMethod? {
            // Methods without both surcharge fields never match, even when their code equals the
            // one given.
            for (method in AppState.sdkCustomerPayMethods) {
                if (method.surchargePromotionRuleUid == null || method.surchargePromotionRuleUserId == null) {
                    continue
                }
                if (method.code != null && method.code == code) {
                    return method
                }
            }
            return null
        }

        /**
         * 检查支付列表中是否包含附加费支付方式
         */
        fun containsSurchargePayment(payMethods: List<SdkTicketPayment>?): Boolean {
            // A null or empty list gives false. Unknown pay method codes are skipped.
            if (CollectionUtil.isNotEmpty(payMethods)) {
                for (payment in payMethods!!) {
                    val method = AppState.getCustomerPayMethod(payment.getPayMethodCode()) ?: continue
                    if (method.surchargePromotionRule != null) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 根据支付列表过滤折扣详情，返回与附加费支付方式对应的折扣
         */
        fun filterDetailsByPayments(payments: List<SdkTicketPayment>?, discountDetails: List<SdkDiscountDetail>?): List<SdkDiscountDetail> {
            val result = ArrayList<SdkDiscountDetail>()
            // Returns an empty list when either input is null or empty.
            if (!CollectionUtil.isNotEmpty(payments) || !CollectionUtil.isNotEmpty(discountDetails)) {
                return result
            }
            if (CollectionUtil.isNotEmpty(payments)) {
                for (payment in payments!!) {
                    val method = AppState.getCustomerPayMethod(payment.getPayMethodCode()) ?: continue
                    val rule = method.surchargePromotionRule ?: continue
                    for (detail in discountDetails!!) {
                        // Only the rule uid is compared here, not the user id. A detail is added
                        // again for each payment whose method has that rule.
                        if (detail.getDiscountRuleUid() == rule.uid) {
                            result.add(detail)
                        }
                    }
                }
            }
            return result
        }

        /**
         * 对齐商品ID与附加费金额
         */
        fun buildDiscountAmountMap(productUids: List<Long>, payments: List<SdkTicketPayment>?, discountDetails: List<SdkDiscountDetail>?): HashMap<Long, BigDecimal> {
            val result = HashMap<Long, BigDecimal>()
            val filtered = filterDetailsByPayments(payments, discountDetails)
            if (!CollectionUtil.isNotEmpty(productUids) || !CollectionUtil.isNotEmpty(filtered)) {
                return result
            }
            // Pairs uids and filtered details by position, using the per-unit amount, and only
            // when the counts are equal. Example: uids [11, 12] with amounts [2.00, 3.50] give
            // {11: 2.00, 12: 3.50}. Three details would give an empty map.
            if (productUids.size == filtered.size) {
                for (i in productUids.indices) {
                    result[productUids[i]] = filtered[i].getDiscountAmount()
                }
            }
            return result
        }

        /**
         * 从过滤后的折扣详情中筛选支付方式对应的折扣明细
         */
        fun filterMatchingDetails(discountDetails: List<SdkDiscountDetail>?): ArrayList<SdkDiscountDetail> {
            val result = ArrayList<SdkDiscountDetail>()
            if (!CollectionUtil.isNotEmpty(discountDetails)) {
                return result
            }
            // The inner break adds each detail at most once, in input order.
            for (detail in discountDetails!!) {
                for (method in AppState.sdkCustomerPayMethods) {
                    if (method.surchargePromotionRuleUid == null || method.surchargePromotionRuleUserId == null) {
                        continue
                    }
                    if (method.surchargePromotionRuleUid.toLong() == detail.getDiscountRuleUid()
                        && method.surchargePromotionRuleUserId.toInt() == detail.getPromotionRuleUserId()) {
                        result.add(detail)
                        break
                    }
                }
            }
            return result
        }

        /**
         * 判断折扣明细是否来自附加费支付方式
         */
        fun hasSurchargeDiscount(discountDetail: TicketDiscountDetailDto): Boolean {
            // Returns false when the DTO lacks a rule uid or rule user id, or when no method with
            // both surcharge fields matches.
            for (method in AppState.sdkCustomerPayMethods) {
                if (method.surchargePromotionRuleUid == null || method.surchargePromotionRuleUserId == null) {
                    continue
                }
                val ruleUid = discountDetail.promotionRuleUid ?: continue
                val ruleUserId = discountDetail.promotionRuleUserId ?: continue
                if (method.surchargePromotionRuleUid == ruleUid
                    && method.surchargePromotionRuleUserId.toLong() == ruleUserId) {
                    return true
                }
            }
            return false
        }

        /**
         * 将支付方式的折扣添加到通用折扣分析中（即合并）
         */
        fun appendSurchargeAnalyses(discountAnalysisList: MutableList<DiscountAnalysis>?) {
            val currentPayMethods = AppState.sellingManager.state.paymethods
            if (CollectionUtil.isEmpty(currentPayMethods)) {
                if (currentPayMethods.size > 1) {
                    return
                }
            }
            // A null or empty analysis list is left unchanged.
            if (!CollectionUtil.isNotEmpty(discountAnalysisList)) {
                return
            }
            //取出附加费的折扣分析
            var discountTemp: DiscountAnalysis? = null
            var surchargeIx = -1
            // Finds the last SURCHARGE_FEE analysis and removes it. Any earlier SURCHARGE_FEE
            // entries stay in the list.
            for (i in discountAnalysisList!!.indices) {
                if (discountAnalysisList[i].activityType == ActivityType.SURCHARGE_FEE) {
                    surchargeIx = i
                }
            }
            if (surchargeIx >= 0) {
                discountTemp = discountAnalysisList.removeAt(surchargeIx)
            }

            // When per-method results exist and a surcharge pay method is present, each current
            // method adds one PROMOTION_COMBO entry per matching code with a non-zero amount. In
            // that case the removed SURCHARGE_FEE entry is never added back.
            for (payMethod in currentPayMethods) {
                //已有支付方式折扣结果时，每个支付方式的折扣各添加一条分析
                if (!AppState.sellingManager.state.paymentDiscountResult.isEmpty()
                    && hasSurchargePayMethod(currentPayMethods)) {
                    // The keys are converted with toInt before the pay method lookup.
                    for (payCode in AppState.sellingManager.state.paymentDiscountResult.keys) {
                        val pm = AppState.getCustomerPayMethod(payCode.toInt())
                        if (pm == null || pm.surchargePromotionRule == null) {
                            continue
                        }
                        if (payMethod.code == pm.code) {
                            val result = AppState.sellingManager.state.paymentDiscountResult[payCode] ?: continue
                            // compareTo treats 0.00 as zero, so zero-valued results add no entry.
                            if (result.compareTo(BigDecimal.ZERO) == 0) {
                                continue
                            }
                            val discountAnalysis = DiscountAnalysis()
                            discountAnalysis.activityName = pm.surchargePromotionRule.name
                            discountAnalysis.activityType = ActivityType.PROMOTION_COMBO
                            discountAnalysis.usedTimes = 1
                            discountAnalysis.discountAmount = result
                            discountAnalysis.ruleUid = pm.surchargePromotionRuleUid
                            discountAnalysis.ruleUserId = pm.surchargePromotionRuleUserId?.toLong()
                            discountAnalysisList.add(discountAnalysis)
                        }
                    }
                    continue
                }
                // Otherwise the removed SURCHARGE_FEE entry is renamed and added back for each
                // current method that resolves.
                if (discountTemp == null) {
                    //当前没有附加费折扣分析
                    continue
                }
                //当前支付类型是附加费还是折扣
                val pm = AppState.getCustomerPayMethod(payMethod.code) ?: continue
                // The first label is used when the surcharge is positive. The second is used when
                // it is null, zero or negative.
                val result = if (pm.surcharge != null && pm.surcharge.signum() > 0) "附加费" else "折扣"
                discountTemp.activityName = (pm.displayName + result)
                discountTemp.activityType = ActivityType.PROMOTION_COMBO
                // The same object is added once per qualifying method. With two methods it appears
                // twice and carries the last method's name.
                discountAnalysisList.add(discountTemp)
            }
        }

        /**
         * 判断支付方式列表中是否包含附加费支付方式
         */
        fun hasSurchargePayMethod(payMethods: List<Paymethod>?): Boolean {
            // True when any pay method code resolves to a customer pay method that has a surcharge
            // promotion rule. Null or empty input gives false.
            if (CollectionUtil.isNotEmpty(payMethods)) {
                for (payMethod in payMethods!!) {
                    val pm = AppState.getCustomerPayMethod(payMethod.code)
                    val spr = pm?.surchargePromotionRule
                    if (spr != null) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
