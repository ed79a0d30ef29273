/*
 * Computes promotional unit prices for the displayed products and final weighing-label print
 * prices on one background thread, and hands results back on the main thread. Submitted products
 * become an immutable Request with a fresh revision from revisionTracker. A coalesced job plus a
 * one-second tick run calculatePrices, which loads rules, product rows and tags, then posts unit
 * prices to revisionTracker. priceAsync prices deep copies in PriceCalcTask, reusing those unit
 * prices where keys match, and postIfRulesUnchanged with ReadyCheckTask confirm revision and rule
 * set before onReady. cancelPending bumps a generation that makes queued work drop out; start must
 * run again afterwards, and close is final.
 */
package app.voice

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.order.tag.PromotionProductSelector
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.WeighingPrintPrice
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.util.CopyUtils
import app.db.ProductDao2
import logging.AppLog
import java.math.BigDecimal
import java.util.Date
import java.util.LinkedHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class WeighingPriceController(
    private val onPricesChanged: () -> Unit
) {
    /**
     * Cleared by cancelPending as well as close; every task and main-thread post rechecks it
     * before acting.
     */
    @Volatile
    private var running = false

    @Volatile
    private var closed = false

    /**
     * Bumped only by cancelPending; each task captures it at creation and quits when it differs,
     * so work started before a cancel never delivers results.
     */
    @Volatile
    private var generation = 0L
    private var pendingTick: ScheduledFuture<*>? = null
    /**
     * Folded into each Request; a value differing from loadedRuleVersion forces a rule reload on
     * the next calculation.
     */
    private var ruleVersion = 0L
    /**
     * Stays 0 until bumpProductVersion runs; while 0, calculations use the caller's product
     * snapshots instead of rereading them through ProductDao2.
     */
    private var productVersion = 0L
    private var lastLoadedAt = 0L
    private var lastProductVersion = 0L
    private var cachedRuleUids: List<Long>? = null
    val revisionTracker = ProductPriceCache()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread runs every calculation in order, so the cache fields below it never see two
     * calculations at once.
     */
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    /**
     * Coalesces scheduleRecalc calls so that at most one immediate recalculation waits in the
     * queue.
     */
    private val refreshQueued = AtomicBoolean(false)

    /**
     * Replaced as a whole, never mutated; volatile so executor tasks read the latest snapshot.
     */
    @Volatile
    private var currentRequest = Request(0, emptyList(), emptyMap(), 0, 0)
    /**
     * Rules as loaded, before time filtering; this and the caching fields after it are read and
     * written only from tasks on executor.
     */
    private var activeRules: List<PromotionProductDiscountGroup> = emptyList()
    private var loadedRuleVersion = -1L
    private var lastKeys: Map<Long, ProductKey> = emptyMap()
    private var lastProducts: List<SdkProduct> = emptyList()
    private var productTags: Map<Long, List<Long>> = emptyMap()

    private var unitPriceRevision = -1L
    private var unitPrices: Map<Long, BigDecimal> = emptyMap()
    /**
     * Generation whose prices were last posted, so a restart after cancelPending reposts even when
     * nothing else changed.
     */
    private var lastPostedGeneration = -1L

    // 按商品 uid + 影响计算的字段缓存打印单价。
    private val priceCache: MutableMap<Pair<Long, ProductKey>, BigDecimal> = LinkedHashMap()
    /**
     * Revision and time-filtered rule uids under which priceCache entries were computed; a change
     * in either empties priceCache.
     */
    private var activeRuleRevision = -1L
    private var activeRuleUids: List<Long> = emptyList()

    /**
     * No-op after close or while running. Queues one immediate calculation, then ticks every
     * second, so rules whose time window opens or closes are noticed without new input.
     */
    fun start() {
        if (closed || running) return
        running = true
        scheduleRecalc()
        pendingTick = executor.scheduleWithFixedDelay(
            { recalculateLatest() }, 1, 1, TimeUnit.SECONDS
        )
    }

    /**
     * Since closed is never cleared, start can never run again after this.
     */
    fun close() {
        closed = true
        cancelPending()
        executor.shutdownNow()
    }

    /**
     * Also issues a new revision for the unchanged products, so every price view built on the old
     * one goes stale.
     */
    fun bumpRuleVersion() {
        ruleVersion++
        updateRequest(currentRequest.products, currentRequest.keys)
    }

    fun bumpProductVersion() {
        productVersion++
        updateRequest(currentRequest.products, currentRequest.keys)
    }

    /**
     * cancel(false) lets a tick already running finish, but its posted results fail the generation
     * check and are dropped.
     */
    fun cancelPending() {
        running = false
        generation++
        pendingTick?.cancel(false)
        pendingTick = null
    }

    /**
     * Builds the display request: one trimmed SdkProduct per positive uid holding only fields that
     * affect the unit price.
     */
    fun submitProducts(displayProducts: List<Product>) {
        // 同一 uid 只保留一份算价快照；手改价商品不覆盖已有条目。
        val uniqueProducts = linkedMapOf<Long, SdkProduct>()
        displayProducts.forEach { product ->
            val sdkProduct = product.sdkProduct
            // A manual-price product loses to an earlier entry of its uid, while an automatic one
            // overwrites: [auto uid 5, manual uid 5] keeps the auto entry, [manual uid 5, auto uid
            // 5] ends with the auto one.
            if (sdkProduct.uid <= 0L || sdkProduct.handChangeSellPrice && sdkProduct.uid in uniqueProducts) return@forEach
            uniqueProducts[sdkProduct.uid] = SdkProduct().also { priceProduct ->
                // 只复制算价需要的字段。
                priceProduct.uid = sdkProduct.uid
                priceProduct.sellPrice = sdkProduct.sellPrice
                priceProduct.categoryUid = sdkProduct.categoryUid
                priceProduct.brandUid = sdkProduct.brandUid
                priceProduct.handChangeSellPrice = sdkProduct.handChangeSellPrice
            }
        }
        val keys = uniqueProducts.mapValues { it.value.toProductKey() }
        // Comparing keys means a resubmission differing only in price scale, 5.0 against 5.00,
        // issues no new revision.
        if (keys == currentRequest.keys) return
        updateRequest(uniqueProducts.values.toList(), keys)
    }

    /**
     * Prices copies of source for printing; exactly one of onReady or onFailure runs on the main
     * thread, unless the controller stops or the generation changes first, in which case neither
     * does.
     */
    fun priceAsync(
        source: List<Product>,
        onReady: (List<Product>) -> Unit,
        onFailure: () -> Unit
    ) {
        if (!running || closed) return
        val requestGeneration = generation
        val printProducts = source.map(Product::deepCopy)
        // Keys are captured now, on the caller's thread, and later rewritten onto each copy's
        // sdkProduct.
        val printKeys = printProducts.map { it.sdkProduct.toProductKey() }
        executor.execute(
            PriceCalcTask(requestGeneration, printProducts, printKeys, onReady, onFailure)
        )
    }

    private fun updateRequest(products: List<SdkProduct>, keys: Map<Long, ProductKey>) {
        currentRequest = Request(
            revision = revisionTracker.invalidate(),
            products = products,
            keys = keys,
            ruleVersion = ruleVersion,
            productVersion = productVersion
        )
        // Called synchronously on the caller's thread before recalculation, so listeners see the
        // invalidated tracker first.
        onPricesChanged()
        scheduleRecalc()
    }

    private fun scheduleRecalc() {
        if (running && !closed && refreshQueued.compareAndSet(false, true)) {
            executor.execute {
                // Cleared before calculating, so an update arriving mid-calculation queues one
                // more run.
                refreshQueued.set(false)
                recalculateLatest()
            }
        }
    }

    private fun recalculateLatest() {
        if (!running || closed) return
        val request = currentRequest
        try {
            calculatePrices(request)
        } catch (error: RuntimeException) {
            AppLog.d(TAG, "Price calculation failed", error)
        }
    }

    /**
     * Refreshes display unit prices for request and returns the rules active now; returns empty if
     * the request has no products or went stale during loading.
     */
    private fun calculatePrices(
        request: Request
    ): List<PromotionProductDiscountGroup> {
        if (request.products.isEmpty()) return emptyList()
        val requestGeneration = generation
        val startedAt = SystemClock.elapsedRealtime()
        val selector = PromotionProductSelector.getInstance()
        val rulesChanged = loadRulesIfNeeded(request, startedAt)
        val productVersionChanged = lastProductVersion != request.productVersion
        val keysChanged = lastKeys != request.keys
        if (keysChanged || productVersionChanged) {
            // Rows are reread when the product version changed, or when keys changed after some
            // product version exists; with productVersion still 0 the submitted snapshot is used.
            val products = if (
                productVersionChanged ||
                keysChanged && request.productVersion > 0L
            ) {
                // 商品版本变化，或已有商品版本时 key 变化，重新读取商品。
                ProductDao2.getInstance().listPaged(
                    0,
                    request.products.size,
                    request.keys.keys.toList(),
                    emptyList()
                )
            } else {
                // 否则沿用调用方传入的商品快照。
                request.products
            }
            // Tags are reused only when the product version and uid set are unchanged from the
            // last load.
            val tags = if (
                !productVersionChanged &&
                lastKeys.keys == request.keys.keys
            ) {
                productTags
            } else {
                selector.getProductTagMap(products)
            }
            lastProducts = products
            productTags = tags
            lastKeys = request.keys
            lastProductVersion = request.productVersion
        }
        // A newer submission or a cancel during loading makes this result stale; the newer request
        // gets its own run.
        if (!running || closed || request.revision != currentRequest.revision) return emptyList()
        val activeRules = selector.filterByTime(activeRules, Date())
        val activeRuleUids = activeRules.map { it.promotionRule.uid }
        // Recomputes only for a new revision, a different set of time-active rules, or a fresh
        // rule load; a plain tick with none of these posts nothing new.
        val changed = unitPriceRevision != request.revision ||
            cachedRuleUids != activeRuleUids ||
            rulesChanged
        if (changed) {
            unitPrices = selector.calculateSellPrices(
                lastProducts,
                activeRules,
                productTags
            )
            cachedRuleUids = activeRuleUids
            unitPriceRevision = request.revision
            AppLog.i(
                "$TAG batch: products=${lastProducts.size}, " +
                    "rules=${activeRules.size}, " +
                    "elapsedMs=${SystemClock.elapsedRealtime() - startedAt}"
            )
        }
        if (changed || lastPostedGeneration != requestGeneration) {
            val prices = unitPrices
            lastPostedGeneration = requestGeneration
            // revisionTracker.updatePrices returns whether it accepted prices for that revision;
            // listeners are told only then.
            mainHandler.post {
                if (
                    running &&
                    !closed &&
                    requestGeneration == generation &&
                    revisionTracker.updatePrices(request.revision, prices)
                ) onPricesChanged()
            }
        }
        // Returned so PriceCalcTask prices with exactly the rules this calculation used.
        return activeRules
    }

    /**
     * Reloads when the rule version changed or five minutes passed: loaded at 1000 ms, the next
     * reload comes at 301000 ms or later. Returns true on reload.
     */
    private fun loadRulesIfNeeded(
        request: Request,
        startedAt: Long
    ): Boolean {
        if (
            loadedRuleVersion == request.ruleVersion &&
            startedAt - lastLoadedAt < RULE_REFRESH_INTERVAL_MILLIS
        ) return false
        val selector = PromotionProductSelector.getInstance()
        selector.refreshCache()
        activeRules = selector.loadPromotionRules()
        loadedRuleVersion = request.ruleVersion
        lastLoadedAt = startedAt
        // A reload invalidates both the display price rule check and priceCache.
        cachedRuleUids = null
        priceCache.clear()
        return true
    }

    /**
     * Computes print prices for one priceAsync call on executor, then passes the priced copies to
     * postIfRulesUnchanged for validation.
     */
    private inner class PriceCalcTask(
        private val startGeneration: Long,
        private val copies: List<Product>,
        private val keys: List<ProductKey>,
        private val onReady: (List<Product>) -> Unit,
        private val onFailure: () -> Unit
    ) : Runnable {
        override fun run() {
            if (!running || closed || startGeneration != generation) return
            try {
                // Each copy gets a fresh SdkProduct carrying the key values captured in priceAsync
                // plus the weighing flag.
                copies.forEachIndexed { index, copy ->
                    val source = copy.sdkProduct
                    val priceProduct = CopyUtils.copy(source)
                    val key = keys[index]
                    priceProduct.sellPrice = key.price
                    priceProduct.categoryUid = key.categoryUid
                    priceProduct.brandUid = key.brandUid
                    priceProduct.handChangeSellPrice = key.manual
                    priceProduct.setIsWeighting(source.isWeighting)
                    copy.sdkProduct = priceProduct
                }
                val request = currentRequest
                val selector = PromotionProductSelector.getInstance()
                val nowSecond = System.currentTimeMillis() / 1000
                val automaticProducts = copies.filterNot {
                    it.sdkProduct.handChangeSellPrice
                }
                // No automatic products need no rules; with no display request, rules are loaded
                // and time-filtered here; otherwise calculatePrices also refreshes the display
                // prices.
                val activeRules = when {
                    automaticProducts.isEmpty() -> emptyList()
                    request.products.isEmpty() -> {
                        loadRulesIfNeeded(request, SystemClock.elapsedRealtime())
                        selector.filterByTime(this@WeighingPriceController.activeRules, Date())
                    }
                    else -> calculatePrices(request)
                }
                val activeRuleUids = activeRules.map { it.promotionRule.uid }
                if (
                    activeRuleRevision != request.revision ||
                    activeRuleUids != this@WeighingPriceController.activeRuleUids
                ) {
                    priceCache.clear()
                    activeRuleRevision = request.revision
                    this@WeighingPriceController.activeRuleUids = activeRuleUids
                }
                // Display unit prices apply only if they were computed for this revision under
                // this same rule set.
                val cacheMatchesRules = unitPriceRevision == request.revision &&
                    cachedRuleUids == activeRuleUids
                // 先按缺失项汇总，reload 零次或一次；全部未变更时跳过促销计算。
                val prices = mutableMapOf<Long, BigDecimal>()
                val missingProducts = mutableMapOf<Long, SdkProduct>()
                automaticProducts.forEach { product ->
                    val source = product.sdkProduct
                    val key = source.toProductKey()
                    // The display key must equal the print key, so a copy whose price, category,
                    // brand or manual flag differs from the displayed one is recalculated.
                    val cachedPrice = if (
                        cacheMatchesRules && request.keys[source.uid] == key
                    ) unitPrices[source.uid] else null
                    val price = cachedPrice ?: priceCache[source.uid to key]
                    if (price != null) {
                        prices[source.uid] = price
                    } else {
                        missingProducts[source.uid] = source
                    }
                }
                if (missingProducts.isNotEmpty()) {
                    // Missing products are priced in one batch, reread only once a product version
                    // exists, as in calculatePrices.
                    val productBatch = if (request.productVersion > 0L) {
                        ProductDao2.getInstance().listPaged(
                            0,
                            missingProducts.size,
                            missingProducts.keys.toList(),
                            emptyList()
                        )
                    } else {
                        missingProducts.values.toList()
                    }
                    val tags = if (activeRules.isEmpty()) {
                        emptyMap()
                    } else {
                        selector.getProductTagMap(productBatch)
                    }
                    prices.putAll(selector.calculateSellPrices(productBatch, activeRules, tags))
                    missingProducts.forEach { (uid, product) ->
                        prices[uid]?.let { priceCache[uid to product.toProductKey()] = it }
                    }
                }
                copies.forEach { copy ->
                    val sellPrice = (if (copy.sdkProduct.handChangeSellPrice) {
                        copy.sdkProduct.sellPrice
                    } else {
                        prices[copy.sdkProduct.uid]
                    }) ?: error("Missing weighing print price: ${copy.sdkProduct.uid}")
                    copy.weighingPrintPrice = WeighingPrintPrice.create(copy, sellPrice)
                    // The copy's amount becomes the print subtotal.
                    copy.amount = copy.weighingPrintPrice.subtotal
                }
                // nowSecond was taken before pricing, so a second boundary crossed meanwhile
                // triggers a rule recheck.
                postIfRulesUnchanged(
                    copies, request, activeRuleUids,
                    automaticProducts.isNotEmpty(), nowSecond,
                    startGeneration, onReady, onFailure
                )
            } catch (error: RuntimeException) {
                // 失败时在主线程通知调用方。
                AppLog.d(TAG, "Print price calculation failed", error)
                mainHandler.post(PriceCalcFallbackTask())
            }
        }

        /**
         * Reports failure on the main thread only if the request is still current.
         */
        private inner class PriceCalcFallbackTask : Runnable {
            override fun run() {
                if (running && !closed && startGeneration == generation) {
                    onFailure()
                }
            }
        }
    }

    /**
     * Runs on the main thread and decides whether priced copies can be delivered, redone or
     * revalidated.
     */
    private inner class ReadyCheckTask(
        private val startGeneration: Long,
        private val request: Request,
        private val valid: Boolean,
        private val copies: List<Product>,
        private val onReady: (List<Product>) -> Unit,
        private val onFailure: () -> Unit,
        private val checkRules: Boolean,
        private val checkedSecond: Long,
        private val ruleUids: List<Long>
    ) : Runnable {
        override fun run() {
            if (!running || closed || startGeneration != generation) return
            // A newer revision or a rule set that changed across a second reprices from scratch
            // with priceAsync.
            if (request.revision != currentRequest.revision || !valid) {
                priceAsync(copies, onReady, onFailure)
            } else if (
                checkRules &&
                checkedSecond != System.currentTimeMillis() / 1000
            ) {
                executor.execute(ReadyRetryTask())
            } else {
                onReady(copies)
            }
        }

        /**
         * Passing -1 as checkedSecond, which never equals a real second, forces the rule uid
         * comparison.
         */
        private inner class ReadyRetryTask : Runnable {
            override fun run() {
                postIfRulesUnchanged(
                    copies, request, ruleUids, checkRules, -1L,
                    startGeneration, onReady, onFailure
                )
            }
        }
    }

    /**
     * Checks on executor that the time-active rule set still matches ruleUids, then posts a
     * ReadyCheckTask carrying the result.
     */
    private fun postIfRulesUnchanged(
        copies: List<Product>,
        request: Request,
        ruleUids: List<Long>,
        checkRules: Boolean,
        checkedSecond: Long,
        requestGeneration: Long,
        onReady: (List<Product>) -> Unit,
        onFailure: () -> Unit
    ) {
        if (!running || closed || requestGeneration != generation) return
        try {
            val currentSecond = System.currentTimeMillis() / 1000
            // 跨秒时重新检查生效规则是否变化。
            val valid = !checkRules || checkedSecond == currentSecond || run {
                val currentRuleUids = PromotionProductSelector.getInstance()
                    .filterByTime(activeRules, Date()).map { it.promotionRule.uid }
                ruleUids == currentRuleUids
            }
            mainHandler.post(
                ReadyCheckTask(
                    requestGeneration, request, valid, copies,
                    onReady, onFailure, checkRules, currentSecond, ruleUids
                )
            )
        } catch (error: RuntimeException) {
            AppLog.d(TAG, "Print price validation failed", error)
            mainHandler.post {
                if (running && !closed && requestGeneration == generation) onFailure()
            }
        }
    }

    /**
     * stripTrailingZeros makes 10.00 and 10.0 equal, since BigDecimal equality depends on scale.
     */
    private fun SdkProduct.toProductKey(): ProductKey = ProductKey(
        price = sellPrice?.stripTrailingZeros(),
        categoryUid = categoryUid,
        brandUid = brandUid,
        manual = handChangeSellPrice
    )

    /**
     * Snapshot of one submission; revision identifies it for staleness checks across threads.
     */
    private data class Request(
        val revision: Long,
        val products: List<SdkProduct>,
        val keys: Map<Long, ProductKey>,
        val ruleVersion: Long,
        val productVersion: Long
    )

    /**
     * The fields that decide a product's unit price; equal keys let a cached price be reused.
     */
    private data class ProductKey(
        val price: BigDecimal?,
        val categoryUid: Long,
        val brandUid: Long?,
        val manual: Boolean
    )

    private companion object {
        const val TAG = "WeighingPriceController"
        // 300000 ms between rule reloads when the rule version is unchanged.
        const val RULE_REFRESH_INTERVAL_MILLIS = 5L * 60L * 1000L
    }
}
