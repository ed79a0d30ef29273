/*
 * Shows an order-level discount panel with three linked inputs (discount percentage, amount after
 * discount and amount taken off), preset discount buttons, a numeric keyboard and a rounding
 * (wipe-zero) menu. Only the highlighted input reacts to its own edits: it checks limits, then
 * after a 500 ms pause sends a calculation request through callBack with first argument 0. The
 * result arrives as a RefreshEvent of type 19, which rewrites the other inputs, the note line and
 * the rounding key. Keyboard actions send commits with first argument 1 (type 3 rounding, 4 free,
 * or the last calculated input type) and close through the activity's back press. Rounding choices
 * change the shared AppState rounding type and set subMoneyPending so the next result only
 * refreshes the reduction.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.leapad.valririo.checkout.vo.RoundingType
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.PopCheckoutDiscountInputBinding
import cn.valririo.www.valririo_pos_android_new.databinding.ValririoDialogTitleBarBinding
import cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.JsonUtil2
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.toDecimal
import cn.valririo.www.util.toShowString

import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration

import com.squareup.otto.Subscribe

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import app.checkout.SellingManager
import checkout2.RoundingCalculator
import resource.ResourceHelper
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.CurrencyConfig

/**
 * @Description 折扣弹窗
 */
class PopCheckoutDiscountInput(private val target: Int,
                               val originalAmount: BigDecimal,  //原价
                               private val startDiscount: BigDecimal?,
                               private val startEntireTotalAmount: BigDecimal?,
                               val canDiscountAmount: BigDecimal,  //可折扣金额
                               private val cannotDiscountAmount: BigDecimal,
                               val canModifyAmount: BigDecimal,
                               val cannotModifyAmount: BigDecimal) : BaseFragment(), View.OnClickListener {

    init {
        fragmentType = 3
    }

    /**
     * Assigned from the activity in onViewCreated; DiscountAdapter inflates its rows with it, so
     * rows must not be created before that point.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Replaced on every calculateFromInput call, because a cancelled Timer cannot accept new
     * tasks; cancelled again in onDestroyView.
     */
    private var timer: Timer = Timer("delayCalculate")
    /**
     * Kept so a second tap on the rounding key is ignored while the menu is showing, and so each
     * menu choice can dismiss it.
     */
    private var popupWindow: CustomPopupWindow? = null

    private var _binding: PopCheckoutDiscountInputBinding? = null
    /**
     * Non-null accessor that is only valid between onCreateView and onDestroyView; reading it
     * outside that span throws.
     */
    private val binding get() = _binding!!
    private var titleBarBinding: ValririoDialogTitleBarBinding? = null

    /**
     * Shared keyboard fragment: setInputView decides which field receives key presses, and its
     * wipe-zero view doubles as the rounding key and the menu anchor.
     */
    private lateinit var keyboard: AppendNumberKeyboard

    //回调 (确定、输入类型、折扣、折后金额)
    lateinit var callBack: (Int, Int, String?, String?) -> Boolean

    //选择的输入类型
    private var selectedType = -1

    //抹零后等待重算的标记，重算时直接刷新减额
    private var subMoneyPending = false

    //是否确认
    private var confirmed = false

    //计算返回的时候可能有延时，防止错乱
    private val calculating = AtomicBoolean(false)

    //是否是特殊模式，特殊模式不能订单抹零
    private var specialMode = false

    //抹零方式
    private var roundingType: RoundingType = AppState.roundingType

    /**
     * Amount the order discount acts on. In hidden mode it is the stored payAmount, or, when that
     * is null, the original amount times discountRate percent (100 when absent) at the app's
     * decimal scale, e.g. 200 at rate 85 gives 170. Otherwise it is the current order amount.
     */
    private val payableAmount: BigDecimal
        get() {
            val sellingMrg = AppState.sellingManager
            val sellingData = sellingMrg.state
            return if (sellingMrg.hidden) {
                sellingData.payAmount
                    ?: originalAmount.multiply(sellingData.discountRate ?: NumberUtil2.HUNDRED)
                        .divide(NumberUtil2.HUNDRED, AppConfig.decimalScale, RoundingMode.HALF_UP)
            } else {
                sellingData.amount
            }
        }

    /**
     * Returns the note text for the not-discountable amount, left empty when that amount is zero
     * or negative, and the total additional fee of kind "surcharge" from the last discount result,
     * zero when there is no result. Callers add this fee back when deriving the reduction.
     */
    private fun getExtraFeeInfo(): Pair<StringBuilder, BigDecimal> {
        val extSb = StringBuilder(64)
        if (cannotDiscountAmount.signum() > 0) {
            val info = getString(R.string.checkout_cannot_discount_ph, CurrencyConfig.symbol + cannotDiscountAmount.toShowString())
            extSb.append(info)
        }
        return Pair(extSb, AppState.sellingManager.state.discountResult?.getTotalAdditionalFee("surcharge")
            ?: BigDecimal.ZERO)
    }

    /**
     * Takes the amount as a parameter rather than the constructor field, so the refresh handler
     * can show a recalculated value. It writes the same text view as showExtInfo, so whichever
     * runs last decides the note.
     */
    private fun showCannotDiscount(cannotDiscountAmount: BigDecimal) {
        val visible = if (cannotDiscountAmount.signum() > 0) {
            binding.extPayInfoTv.text =
                getString(R.string.checkout_cannot_discount_ph, CurrencyConfig.symbol + cannotDiscountAmount.toShowString())
            View.VISIBLE
        } else View.GONE
        binding.extPayInfoTv.visibility = visible
    }

    /**
     * An empty builder hides the note; otherwise the builder's text is shown as is.
     */
    private fun showExtInfo(extSb: StringBuilder) {
        val visible = if (extSb.isNotEmpty()) {
            binding.extPayInfoTv.text = extSb
            View.VISIBLE
        } else View.GONE
        binding.extPayInfoTv.visibility = visible
    }

    /**
     * 根据目标选择一个默认的折扣输入方式
     */
    private fun selectDefaultInput() {
        // Targets 0 and 4 highlight the percentage row, 1 the after-discount row and 2 the
        // reduction row. Any other target highlights nothing: the keyboard still types into the
        // percentage field set in onCreateView, but its watcher ignores the text because that row
        // is not activated.
        when (target) {
            0, 4 -> {
                onClick(binding.discountLl)
            }
            1 -> {
                onClick(binding.afterMoneyLl)
            }
            2 -> {
                onClick(binding.subLl)
            }
        }
    }

    /**
     * Highlighting a row marks it activated, which is the switch every text watcher checks, and
     * points the keyboard at that row's field.
     */
    override fun onClick(v: View) {
        when (v) {
            titleBarBinding!!.closeIb -> {
                // Marks the dialog as closing: from now on back is allowed and the next
                // recalculation auto-submits. The rounding type saved at open is put back, and an
                // input is selected and refilled with its starting value, which starts that
                // recalculation.
                confirmed = true
                AppState.roundingType = roundingType
                //选中目标对应的输入并恢复初始值
                selectDefaultInput()
                // A start total restores either the after-discount amount (target 1) or the
                // reduction original - start total + surcharge. Otherwise a start discount
                // restores the current amount or the percentage.
                if (startEntireTotalAmount != null) {
                    val promotionCouponFee = getExtraFeeInfo().second
                    if (target == 1) {
                        // Example: a start total of 90 with a surcharge of 5 puts 85 here; for
                        // other targets, an original of 100 gives a reduction of 100 - 90 + 5 =
                        // 15.
                        binding.afterMoneyTv.text = (startEntireTotalAmount - promotionCouponFee).toPlainString()
                    } else {
                        // Switching to the reduction row first makes the write below pass through
                        // the reduction watcher and start a recalculation.
                        onClick(binding.subLl)
                        val subAmount = (originalAmount - startEntireTotalAmount + promotionCouponFee).toPlainString()
                        binding.subMoneyTv.text = subAmount
                    }
                } else {
                    // With neither start value, no field is rewritten, so the close button
                    // triggers no recalculation.
                    startDiscount?.let {
                        if (target == 1) {
                            // Target 1 refills with the current order amount from the selling
                            // state.
                            binding.afterMoneyTv.text = AppState.sellingManager.state.amount.toShowString()
                        } else {
                            onClick(binding.discountLl)
                            // Uses the same zero check and conversion that onCreateView applies to
                            // this field.
                            binding.discountTv.text = if (it.signum() == 0) it.toPlainString() else ClickGuard.convertDiscount(it).toPlainString()
                        }
                    }
                }
            }
            // Each row branch clears the other two activations, so at most one watcher acts on
            // programmatic or typed changes.
            binding.subLl -> {
                binding.discountLl.isActivated = false
                binding.afterMoneyLl.isActivated = false
                binding.subLl.isActivated = true
                keyboard.setInputView(binding.subMoneyTv)
            }
            binding.discountLl -> {
                binding.subLl.isActivated = false
                binding.afterMoneyLl.isActivated = false
                binding.discountLl.isActivated = true
                keyboard.setInputView(binding.discountTv)
            }
            binding.afterMoneyLl -> {
                binding.subLl.isActivated = false
                binding.discountLl.isActivated = false
                binding.afterMoneyLl.isActivated = true
                keyboard.setInputView(binding.afterMoneyTv)
            }
        }
    }

    /**
     * Every key other than back, and back before confirmed, is reported as handled. Only the key
     * event is filtered; the code's own closes call requireActivity().onBackPressed() directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && confirmed) {
            super.onKeyDown(keyCode, event)
        } else {
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // All fields are filled from constructor values and the selling state before any watcher
        // is attached, so these first writes start no calculation.
        _binding = PopCheckoutDiscountInputBinding.inflate(inflater, container, false)
        titleBarBinding = ValririoDialogTitleBarBinding.bind(binding.titleBar)

        //不可折扣提示
        showCannotDiscount(cannotDiscountAmount)

        // Special mode holds when saleMode equals 2; it makes the limit checks compare against
        // absolute values and removes the configured (cloud) rounding option.
        specialMode = AppState.sellingManager.saleMode == 2
        val extraFeeInfo = getExtraFeeInfo()
        val extSb = extraFeeInfo.first
        val promotionCouponFee = extraFeeInfo.second
        showExtInfo(extSb)

        binding.currencyTv.text = CurrencyConfig.symbol
        binding.currencyTv2.text = CurrencyConfig.symbol
        binding.beforeMoneyTv.text = originalAmount.toShowString()  //订单原总额
        val discount = startDiscount ?: BigDecimal.ZERO
        // Zero is shown as is; a non-zero start discount goes through ClickGuard.convertDiscount
        // before display.
        binding.discountTv.text = if (discount.signum() == 0) discount.toShowString() else ClickGuard.convertDiscount(discount).toShowString()

        // The line under the after-discount field appears only while the selling state carries a
        // positive entire-order discount.
        if (AppState.sellingManager.state.entireDiscount > BigDecimal.ZERO) {
            binding.afterMoneySubTv.visibility = View.VISIBLE
        } else {
            binding.afterMoneySubTv.visibility = View.GONE
        }

        // Example: original 100, start total 90 and surcharge 5 show 85 after discount and 15 off,
        // while the line below names the full 90.
        if (startEntireTotalAmount != null) {
            binding.afterMoneyTv.text = (startEntireTotalAmount - promotionCouponFee).toShowString()  //减后金额
            //订单减额=原始金额-折后金额+附加费
            binding.subMoneyTv.text = (originalAmount - startEntireTotalAmount + promotionCouponFee).toShowString()
            binding.afterMoneySubTv.text = getString(R.string.after_money_sub_str, NumberUtil2.formatNumber(AppState.sellingManager.state.entireDiscount) + "%", CurrencyConfig.symbol + startEntireTotalAmount)
        } else {
            // Without a start total, the current order amount from the selling state takes the
            // same role.
            binding.afterMoneyTv.text = (AppState.sellingManager.state.amount - promotionCouponFee).toShowString() //减后金额
            //订单减额=原始金额-折后金额+附加费
            binding.subMoneyTv.text = (originalAmount - AppState.sellingManager.state.amount + promotionCouponFee).toShowString()
            binding.afterMoneySubTv.text = getString(R.string.after_money_sub_str, NumberUtil2.formatNumber(AppState.sellingManager.state.entireDiscount) + "%", CurrencyConfig.symbol + AppState.sellingManager.state.amount)
        }

        titleBarBinding!!.closeIb.setOnClickListener(this)
        binding.subLl.setOnClickListener(this)
        binding.discountLl.setOnClickListener(this)
        binding.afterMoneyLl.setOnClickListener(this)

        // Reduction watcher: acts only while its row is highlighted and no rounding result is
        // pending, so the write made by onRerunPromotion after a rounding choice does not start
        // another calculation.
        binding.subMoneyTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (binding.subLl.isActivated) {
                    if (subMoneyPending && binding.subLl.isActivated) {
                        return
                    }

                    if (s != null) {
                        // With nothing modifiable, a dialog that is closing just goes back and an
                        // open one shows a warning; no calculation is sent.
                        if (canModifyAmount.signum() == 0) {
                            if (confirmed) {
                                requireActivity().onBackPressed()
                            } else {
                                showToast(R.string.fix_price_product_cant_discount_price)
                            }
                            return
                        }

                        // The reduction is capped by canModifyAmount (its absolute value in
                        // special mode) unless the selling state ignores discount limits. A larger
                        // value stops here, with a dialog naming the fixed-price amount when there
                        // is one, otherwise a toast.
                        val subMoney = NumberUtil2.toBigDecimal(s.toString())
                        val canDiscountResult = if (specialMode) canModifyAmount.abs() else canModifyAmount
                        if (!AppState.sellingManager.state.ignoreDiscountLimit && subMoney > canDiscountResult) {
                            if (cannotModifyAmount.signum() > 0) {
                                //不足以支撑减金额的时候显示该弹窗
                                WarningDialogFragment.newInstance(getString(R.string.fixed_price_item_cannot_enjoy_free_discount, NumberUtil2.formatAmount(cannotModifyAmount)))
                                    .apply {
                                        setDialogCallback(object : BaseDialogFragment.DialogCallback {
                                            override fun onConfirm(intent: Intent?) {
                                            }

                                            override fun onCancel() {
                                            }

                                            override fun onDismiss() {
                                            }
                                        })
                                        setSingleButton(true)
                                        setSingleButton(true)
                                        show(this@PopCheckoutDiscountInput)
                                    }
                            } else {
                                showToast("扣减金额不能大于可折扣总额")
                            }
                            return
                        }

                        // Turns the reduction into an after-discount amount and sends it as a
                        // type-2 request, e.g. original 100 and reduction 15 send "85". Writing
                        // afterMoneyTv does not re-enter its watcher because that row is not
                        // highlighted.
                        val noDiscount = originalAmount - subMoney
                        binding.afterMoneyTv.text = NumberUtil2.formatNumber(noDiscount)
                        calculateFromInput(2, null, noDiscount.toPlainString())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Percentage watcher: gated like the reduction watcher, but with no limit check. An empty
        // field is sent as "100", so clearing it still requests a type-0 calculation.
        binding.discountTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (binding.discountLl.isActivated) {
                    if (subMoneyPending && binding.discountLl.isActivated) {
                        return
                    }

                    if (canModifyAmount.signum() == 0) {
                        if (confirmed) {
                            requireActivity().onBackPressed()
                        } else {
                            showToast(R.string.fix_price_product_cant_discount_price)
                        }
                        return
                    }

                    val discount = if (s?.isNotEmpty() == true) {
                        s.toString()
                    } else {
                        "100"
                    }
                    calculateFromInput(0, discount, null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // After-discount watcher: unlike the other two it is not paused by subMoneyPending, and it
        // checks canDiscountAmount rather than canModifyAmount.
        binding.afterMoneyTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!binding.afterMoneyLl.isActivated) {
                    return
                }

                if (canDiscountAmount.signum() == 0) {
                    if (confirmed) {
                        requireActivity().onBackPressed()
                    } else {
                        showToast(R.string.fix_price_product_cant_discount_price)
                    }
                    return
                }

                val originalAmount = originalAmount
                // Example: original 100 and input 70 give a reduction of 30, which is rejected
                // when the discountable amount is 25 and limits apply.
                val inputAfterDiscountAmount = NumberUtil2.toBigDecimal(s.toString())
                val subMoney = originalAmount - inputAfterDiscountAmount
                val canDiscountResult = if (specialMode) canDiscountAmount.abs() else canDiscountAmount
                if (!AppState.sellingManager.state.ignoreDiscountLimit && subMoney > canDiscountResult) {
                    showToast("扣减金额不能大于可折扣总额")
                    return
                }

                // An empty field requests the original amount, meaning nothing is taken off.
                val inputAmount = if (s?.isNotEmpty() == true) {
                    s.toString()
                } else {
                    originalAmount.toPlainString()
                }
                calculateFromInput(1, null, inputAmount)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        binding.discountRv.setHasFixedSize(true)
        val divider = VerticalDividerItemDecoration.Builder(requireActivity())
            .j(0)
            .n(R.dimen.pop_checkout_discount_rv_space)
            .build()
        binding.discountRv.addItemDecoration(divider)
        val loginCashier = AppState.cashierData.loginCashier
        //最低折扣
        val lowestDiscount = loginCashier.lowestDiscount
        // Pairs display labels with values from two string arrays (zip stops at the shorter one).
        // It then drops presets whose converted value is below the cashier's lowest discount; if
        // none remain, the list is hidden.
        val discountValues = resources.getStringArray(R.array.pop_checkout_discounts).zip(resources.getStringArray(R.array.pop_checkout_discount_values))
            .filterNot {
                //将低于最低折扣的过滤
                lowestDiscount != null && ClickGuard.convertDiscount(it.second.toDecimal()) < BigDecimal(lowestDiscount)
            }
        binding.discountRv.adapter = DiscountAdapter(discountValues)
        binding.discountRv.visibility = if (discountValues.isEmpty()) View.GONE else View.VISIBLE

        //键盘
        keyboard = AppendNumberKeyboard.getInstance()
        keyboard.setInputType(10)
        // Starts on the percentage field; selectDefaultInput in onViewCreated may move it to
        // another row.
        keyboard.setInputView(binding.discountTv)
        // Returning true reports the action as handled and false marks a refused commit. While the
        // selling manager is busy, every action is swallowed.
        keyboard.setKeyboardCallback(object : AppendNumberKeyboard.KeyboardCallback {
            override fun onAction(intent: Intent?): Boolean {
                if (SellingManager.busy) {
                    return true
                }
                // A null intent yields null, and a missing extra yields 0; both fall through to
                // the commit branch.
                val actionType = intent?.getIntExtra("actionType", 0)
                when (actionType) {
                    // Rounding key: ignored in hidden mode. Otherwise it highlights the reduction
                    // row, then either opens the rounding menu (when a manual wipe mode is
                    // configured and wipeZeroSetting is not positive) or toggles between
                    // WIPE_ZERO_JIAO and the type derived from syncUserOption.
                    2 -> {
                        if (AppState.sellingManager.hidden) {
                            return true
                        }
                        onClick(binding.subLl)
                        val userOptionExt = AppState.sdkUserOptionExt
                        if (userOptionExt != null && !TextUtils.isEmpty(userOptionExt.manualBalanceWipeMode) && AppConfig.wipeZeroSetting <= 0) {
                            showWipeZeroPopup(keyboard.getWipeZeroView())
                            return true
                        }
                        if (AppState.roundingType == RoundingType.WIPE_ZERO_JIAO) {
                            AppState.resetRoundingType(AppState.syncUserOption)
                            // subMoneyPending is set before the type-3 commit, so the resulting
                            // refresh writes the new reduction without its watcher starting a
                            // further calculation. isSelfService is true for a fixed manual type
                            // and false for the configured one; refreshWipeZeroButton reads it to
                            // pick the label.
                            subMoneyPending = true
                            AppState.sellingManager.isSelfService = false
                            callBack.invoke(1, 3, null, null)
                        } else {
                            AppState.roundingType = RoundingType.WIPE_ZERO_JIAO
                            subMoneyPending = true
                            AppState.sellingManager.isSelfService = true
                            callBack.invoke(1, 3, null, null)
                        }
                    }
                    // Free key: sends a type-4 commit only when some amount can be modified.
                    3 -> {
                        if (canModifyAmount.signum() > 0) {
                            callBack.invoke(1, 4, null, null)
                        } else {
                            showToast(R.string.fix_price_product_cant_free)
                        }
                    }
                    else -> {
                        // A commit is refused while a calculation is still waiting in the timer,
                        // so it never sends field values that have not yet been submitted for
                        // calculation.
                        if (calculating.get()) {
                            return false
                        }

                        val inputSubAmount = binding.subMoneyTv.text.toString().toDecimal()  //输入的减额
                        val inputAmount = binding.afterMoneyTv.text.toString().toDecimal()  //输入的折后金额
                        val canDiscountResult = if (specialMode) canDiscountAmount.abs() else canDiscountAmount
                        // This limit check is skipped when the discountable amount is zero or
                        // negative. In hidden mode the reduction also may not exceed the
                        // after-discount amount.
                        if (!AppState.sellingManager.state.ignoreDiscountLimit && inputSubAmount > canDiscountResult && canDiscountResult > BigDecimal.ZERO) {
                            showToast("扣减金额不能大于可折扣总额")
                            return false
                        }
                        if (AppState.sellingManager.hidden && inputSubAmount > inputAmount) {
                            showToast("折扣不能大于还款金额")
                            return false
                        }
                        // selectedType is set only when a debounced calculation runs. Before that
                        // (-1), a commit just closes without calling back; for types 0 to 2, the
                        // callback's Boolean decides whether the dialog closes.
                        val close = if (selectedType == 0 || selectedType == 1 || selectedType == 2) {
                            val discountPercentage = binding.discountTv.text.toString()
                            if (TextUtils.isEmpty(discountPercentage)) {
                                showToast(R.string.discount_not_null)
                                return false
                            }
                            val discountAmount = binding.afterMoneyTv.text.toString()
                            if (TextUtils.isEmpty(discountAmount)) {
                                showToast(R.string.after_discount_amount_not_null)
                                return false
                            }
                            callBack.invoke(1, selectedType, discountPercentage, discountAmount)
                        } else {
                            true
                        }
                        if (close) {
                            requireActivity().onBackPressed()
                        }
                    }
                }
                return true
            }
        })
        // commit() is asynchronous, so the keyboard fragment is attached after this method
        // returns.
        childFragmentManager.beginTransaction().add(binding.keyboardFl.id, keyboard).commit()
        // After registration, onRerunPromotion, the @Subscribe handler below, receives the
        // calculation results.
        registerBus()
        // Delayed by 200 ms so the keyboard fragment added above can attach before its wipe-zero
        // key is styled.
        AsyncTaskRunner.postDelayed(Runnable { refreshWipeZeroButton() }, 200)
        return binding.root
    }

    /**
     * Preset list: each row shows its label. A tap highlights the percentage row and types the
     * preset value through the keyboard, which the percentage watcher turns into a calculation.
     */
    inner class DiscountAdapter(private val discounts: List<Pair<String, String>>) : RecyclerView.Adapter<DiscountAdapter.Holder>() {

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val discountTv = holder.itemView.findViewById<TextView>(R.id.discount_tv)
            val pair = discounts[position]
            val tvText = pair.first
            val keyValue = pair.second

            discountTv.text = tvText

            holder.itemView.setOnClickListener {
                this@PopCheckoutDiscountInput.onClick(this@PopCheckoutDiscountInput.binding.discountLl)
                keyboard.setInputText(keyValue)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Uses the fragment's inflater assigned in onViewCreated; rows are only created during
            // layout, which happens after that assignment.
            val inflater = this@PopCheckoutDiscountInput.inflater
            val view = inflater.inflate(R.layout.item_checkout_discount_tv, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int = discounts.size

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflater = requireActivity().layoutInflater
        // The default row is chosen only after onCreateView has attached all watchers and the
        // keyboard input view, so it is highlighted with everything in place.
        selectDefaultInput()
    }

    /**
     * Styles the keyboard's wipe-zero key from the last discount result. Without a result nothing
     * changes, and hidden mode hides the key. It is selected and bold only when rounding is
     * enabled, something is discountable, the rounding type is not NONE and wipeZeroSetting is not
     * positive.
     */
    private fun refreshWipeZeroButton() {
        if (AppState.sellingManager.state.discountResult == null) {
            return
        }
        keyboard.getWipeZeroView().apply {
            if (AppState.sellingManager.hidden) {
                visibility = View.GONE
                return
            }
            visibility = View.VISIBLE
            val discountResult = AppState.sellingManager.state.discountResult
            val context = discountResult?.discountContext
            if (discountResult == null || context == null) {
                isSelected = false
                setTypeface(null, Typeface.NORMAL)
                text = "抹零"
                return
            }
            if (AppState.isRoundingEnabled() && canDiscountAmount.compareTo(BigDecimal.ZERO) != 0 && AppState.roundingType != RoundingType.NONE && AppConfig.wipeZeroSetting <= 0) {
                isSelected = true
                setTypeface(null, Typeface.BOLD)
                val rounding = discountResult.rounding
                // Without a configured manual wipe mode, the selected key keeps the plain label
                // "抹零". With one, a hand-picked type shows its own label plus the signed rounding
                // from the result. The configured type shows the automatic label only when
                // canWipeZero allows it outside special mode; otherwise the key is deselected.
                when {
                    AppState.sdkUserOptionExt == null -> {
                        text = "抹零"
                    }
                    TextUtils.isEmpty(AppState.sdkUserOptionExt?.manualBalanceWipeMode) -> {
                        text = "抹零"
                    }
                    else -> {
                        if (AppState.sellingManager.isSelfService) {
                            when (AppState.roundingType) {
                                RoundingType.WIPE_ZERO_YUAN -> {
                                    text = "抹元 " + RoundingCalculator.formatSigned(rounding)
                                }
                                RoundingType.WIPE_ZERO_JIAO -> {
                                    text = "抹角 " + RoundingCalculator.formatSigned(rounding)
                                }
                                RoundingType.WIPE_ZERO_FEN -> {
                                    text = "抹分 " + RoundingCalculator.formatSigned(rounding)
                                }
                                else -> {
                                    text = "抹零"
                                }
                            }
                        } else {
                            if (RoundingCalculator.canWipeZero(context) && !specialMode) {
                                text = "自动 " + RoundingCalculator.formatSigned(rounding)
                            } else {
                                isSelected = false
                                setTypeface(null, Typeface.NORMAL)
                                text = "抹零"
                            }
                        }
                    }
                }
            } else {
                isSelected = false
                setTypeface(null, Typeface.NORMAL)
                text = "抹零"
            }
        }
    }

    //抹零弹出框
    private fun showWipeZeroPopup(anchorView: View?) {
        if (anchorView == null) {
            return
        }

        if (popupWindow?.isShowing == true) {
            return
        }

        if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {  //不可折
            showToast(R.string.fix_price_product_cant_discount_price)
            return
        }

        val discountResult = AppState.sellingManager.state.discountResult ?: return
        val context = discountResult.discountContext ?: return
        val view = LayoutInflater.from(activity!!).inflate(R.layout.pop_wipe_zero, null)
        val cancelView = view.findViewById<View>(R.id.cancel)
        val cloudLv = view.findViewById<View>(R.id.cloud_ll)
        val cloudTv = view.findViewById<TextView>(R.id.cloud_tv)
        val fenLv = view.findViewById<View>(R.id.fen_ll)
        val fenTv = view.findViewById<TextView>(R.id.fen_tv)
        val jiaoLv = view.findViewById<View>(R.id.jiao_ll)
        val jiaoTv = view.findViewById<TextView>(R.id.jiao_tv)
        val yuanLv = view.findViewById<View>(R.id.yuan_ll)
        val yuanTv = view.findViewById<TextView>(R.id.yuan_tv)
        // Cancel turns rounding off (NONE) and sends a type-3 commit with subMoneyPending set;
        // isSelfService is left unchanged.
        cancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                subMoneyPending = true
                AppState.roundingType = RoundingType.NONE
                callBack.invoke(1, 3, null, null)
                dismissWipePopup()
            }
        })

        // Height starts at one row for the cancel entry and grows by one row per option shown, so
        // the popup can be centred on the anchor below.
        val normalDefaultWidth = ResourceHelper.getDimensionPx(activity, R.dimen.bottomButtonWidthLarge)
        val normalItemSize = ResourceHelper.getDimensionPx(activity, R.dimen.setting_item_height)
        //计算高度
        var normalDefaultHeight = 0 + normalItemSize

        //云端抹零
        if (AppState.isRoundingEnabled() && RoundingCalculator.canWipeZero(context) && AppState.roundingType != RoundingType.NONE && !specialMode) {
            val cloudType = AppState.toRoundingType(AppState.syncUserOption)
            cloudTv.text = RoundingCalculator.formatSigned(RoundingCalculator.calculateRounding(context, discountResult, cloudType))
            normalDefaultHeight += normalItemSize
        } else {
            cloudLv.visibility = View.GONE
        }
        cloudLv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                subMoneyPending = true
                AppState.roundingType = AppState.toRoundingType(AppState.syncUserOption)
                AppState.sellingManager.isSelfService = false
                callBack.invoke(1, 3, null, null)
                dismissWipePopup()
            }
        })

        // A manualWipe value of 1 in the JSON wipe-mode string shows all three manual rows;
        // otherwise each of the balanceWipeZeroFen, Jiao and Yuan keys enables its own row.
        val userOptionExt = AppState.sdkUserOptionExt
        val wipeMode = if (userOptionExt == null) "" else userOptionExt.manualBalanceWipeMode
        val manualWipe = JsonUtil2.getInt(wipeMode, "manualWipe", 0) == 1

        //抹分
        if (manualWipe || JsonUtil2.getInt(wipeMode, "balanceWipeZeroFen", 0) == 1) {
            fenTv.text = RoundingCalculator.formatSigned(RoundingCalculator.calculateRounding(context, discountResult, RoundingType.WIPE_ZERO_FEN))
            normalDefaultHeight += normalItemSize
        } else {
            fenLv.visibility = View.GONE
        }

        //抹角
        if (manualWipe || JsonUtil2.getInt(wipeMode, "balanceWipeZeroJiao", 0) == 1) {
            jiaoTv.text = RoundingCalculator.formatSigned(RoundingCalculator.calculateRounding(context, discountResult, RoundingType.WIPE_ZERO_JIAO))
            normalDefaultHeight += normalItemSize
        } else {
            jiaoLv.visibility = View.GONE
        }

        //抹元
        if (manualWipe || JsonUtil2.getInt(wipeMode, "balanceWipeZeroYuan", 0) == 1) {
            yuanTv.text = RoundingCalculator.formatSigned(RoundingCalculator.calculateRounding(context, discountResult, RoundingType.WIPE_ZERO_YUAN))
            normalDefaultHeight += normalItemSize
        } else {
            yuanLv.visibility = View.GONE
        }

        // All manual choices follow one pattern: set subMoneyPending, store the fixed type, mark
        // isSelfService, send the type-3 commit and close the menu.
        fenLv.setOnClickListener {
            subMoneyPending = true
            AppState.roundingType = RoundingType.WIPE_ZERO_FEN
            AppState.sellingManager.isSelfService = true
            callBack.invoke(1, 3, null, null)
            dismissWipePopup()
        }
        jiaoLv.setOnClickListener {
            subMoneyPending = true
            AppState.roundingType = RoundingType.WIPE_ZERO_JIAO
            AppState.sellingManager.isSelfService = true
            callBack.invoke(1, 3, null, null)
            dismissWipePopup()
        }
        yuanLv.setOnClickListener {
            subMoneyPending = true
            AppState.roundingType = RoundingType.WIPE_ZERO_YUAN
            AppState.sellingManager.isSelfService = true
            callBack.invoke(1, 3, null, null)
            dismissWipePopup()
        }

        popupWindow = CustomPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            elevation = 10f
            // Offsets centre the popup on the anchor. Example: anchor 100 wide and 60 high, popup
            // 300 wide and 4 rows of 80: x = -(300 - 100) / 2 = -100 and y = -(60 + 130) = -190.
            // The popup top then sits 130 above the anchor top, and its centre is 30 below it, at
            // the anchor's centre.
            showAsDropDown(
                anchorView,
                -(normalDefaultWidth - anchorView.width) / 2,
                -(anchorView.height + (normalDefaultHeight - anchorView.height) / 2)
            )
        }
    }

    /**
     * Handles only type-19 events and only while active. It rebuilds the shown values from the
     * updated selling state after a calculation.
     */
    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        if (!isActive()) {
            return
        }
        if (event.type == 19) {
            //计算完促销后，订单总额可能修改
            val extraFeeInfo = getExtraFeeInfo()
            val extSb = extraFeeInfo.first
            val promotionCouponFee = extraFeeInfo.second
            showExtInfo(extSb)

            //重新计算不可折扣金额
            val sellingData = AppState.sellingManager.state
            // The not-discountable amount is recalculated here and used below, while
            // canDiscountAmount keeps its constructor value.
            val amountAboutDiscount = calculateAmountAboutDiscount(sellingData)
            //不可折扣金额
            val cannotDiscountAmount = amountAboutDiscount.cannotDiscountAmount
            showCannotDiscount(cannotDiscountAmount)
            //订单折扣作用的总额
            var orderAmount = this.payableAmount

            binding.afterMoneySubTv.text = getString(R.string.after_money_sub_str, NumberUtil2.formatNumber(AppState.sellingManager.state.entireDiscount) + "%", CurrencyConfig.symbol + orderAmount)

            // When the after-discount row is the one being edited, its typed value wins: if it
            // differs from the order amount minus the surcharge, the order amount becomes the
            // typed value plus the surcharge.
            if (!binding.afterMoneyLl.isActivated) {
                //折后金额=订单折扣总额-附加费
                binding.afterMoneyTv.text = (orderAmount - promotionCouponFee).toShowString()
            } else {
                val discountedAmount = binding.afterMoneyTv.text.toString().toDecimal()
                val orderDiscount = orderAmount - promotionCouponFee
                if (orderDiscount.compareTo(discountedAmount) != 0) {
                    orderAmount = discountedAmount + promotionCouponFee
                }
            }

            // Example: original 100, order amount 88 and surcharge 3 give 85 after discount and a
            // reduction of 15.
            val orderSubAmount = originalAmount - orderAmount + promotionCouponFee
            // After a rounding choice, the reduction is written while the flag is still set, so
            // its watcher returns early; the flag is cleared only afterwards.
            if (subMoneyPending) {
                binding.subMoneyTv.text = orderSubAmount.toShowString()
                subMoneyPending = false
            } else {
                // Only rows that are not highlighted are rewritten, leaving the user's input
                // alone. "--" appears when the reduction exceeds the discountable amount or that
                // amount is zero. Example: order 88, not-discountable 20 and discountable 80 give
                // 68 × 100 / 80 = 85.000 before convertDiscount.
                if (!binding.discountLl.isActivated) {
                    //折扣百分比=(订单折扣总额-不可折扣金额)/可折扣金额
                    binding.discountTv.text = if (orderSubAmount > canDiscountAmount || canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
                        "--"
                    } else {
                        ClickGuard.convertDiscount(((orderAmount - cannotDiscountAmount) * NumberUtil2.HUNDRED).divide(canDiscountAmount, 3, RoundingMode.HALF_UP)).toShowString()
                    }
                }

                if (!binding.subLl.isActivated) {
                    binding.subMoneyTv.text = orderSubAmount.toShowString()
                }
            }

            // Once the close button has set confirmed, each refresh presses Enter on the keyboard;
            // otherwise the keyboard's input is reset.
            refreshWipeZeroButton()
            if (confirmed) {
                keyboard.simulateKey(KeyEvent.KEYCODE_ENTER)
            } else {
                keyboard.resetInput()
            }
        }
    }

    /**
     * Debounces requests: each call cancels the pending timer and schedules a new task 500 ms out,
     * so typing 8 then 5 quickly sends a single request for "85". The task moves to the UI thread
     * and, only while active, sends the calculate callback, records the input type for commits and
     * clears calculating.
     */
    private fun calculateFromInput(type: Int, discountStr: String?, amountStr: String?) {
        calculating.set(true)
        timer.cancel()
        timer = Timer("delayCalculate")
        timer.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (isActive()) {
                        callBack.invoke(0, type, discountStr, amountStr)
                        selectedType = type
                        calculating.set(false)
                    }
                }
            }
        }, 500)
    }


    private fun dismissWipePopup() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Bindings are released with the view and the timer is cancelled; pending timer tasks and
     * events check isActive before touching them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
        titleBarBinding = null
        _binding = null
    }

    companion object
}
