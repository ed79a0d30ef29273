/*
 * Keeps one shared card-reader instance and the selected pay method code for checkout, reached
 * through the lazy singleton instance. selectPayMethod prepares and opens a reader: either one
 * built for a local serial card pay code, or the default reader when ChargingMachineHelper reports
 * it enabled. startPayment then checks the scaled amount against per-code limits and hands it to
 * that reader. reset and release close readers and restore the default state.
 */
package checkout2

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.valririo_pos_android_new.activity.checkout.ChargingMachineHelper
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkCustomerPayMethod
import hardware.CardPayData
import hardware.CardPayListener
import hardware.ChargingMachineFactory
import hardware.ChargingMachineInterface
import hardware.JiebaoChargingMachine
import java.math.BigDecimal
import java.math.RoundingMode

/** 收银台刷卡器控制类
 *
 */
class ChargingMachineController private constructor() {
    private var payMethod: SdkCustomerPayMethod? = null
    /**
     * Starts as -2009, the same code selectPayMethod uses for a null method; startPayment's else
     * branch handles it.
     */
    private var payCode = -2009
    var chargingMachine: ChargingMachineInterface<Any>? = null
        private set

    /**
     * 重置刷卡器及支付方式
     */
    fun reset() {
        chargingMachine?.close()
        chargingMachine = null
        payMethod = null
        payCode = -2009
    }

    /**
     * Identity comparison: only the controller's current reader clears the shared state, while any
     * other reader passed in is just closed.
     */
    fun release(expected: ChargingMachineInterface<Any>) {
        if (chargingMachine === expected) {
            reset()
        } else {
            expected.close()
        }
    }

    /**
     * 初始化刷卡器
     */
    fun createMachine() {
        if (ChargingMachineHelper.isEnabled()) {
            reset()
            chargingMachine = ChargingMachineFactory.createDefault() as ChargingMachineInterface<Any>
        }
    }

    @JvmOverloads
    fun selectPayMethod(payMethod: SdkCustomerPayMethod? = null) {
        val code = payMethod?.code ?: -2009
        // Local serial card codes always get a fresh reader built for that code and opened right
        // away.
        if (SdkCustomerPayMethod.isLocalSerialCardPay(code)) {
            reset()
            this.payMethod = payMethod
            payCode = code
            chargingMachine = ChargingMachineFactory.create(code) as ChargingMachineInterface<Any>
            chargingMachine!!.open(null)
        } else if (ChargingMachineHelper.isEnabled()) {
            if (chargingMachine == null) {
                createMachine()
            }
            chargingMachine?.open(null)
        }
    }

    // -2012: 信源卡支付, -2013: 捷宝卡支付
    fun startPayment(lastPayData: CardPayData, cardPayListener: CardPayListener) {
        val amount = lastPayData.amount
        // Scaled by CENTS_MULTIPLIER and rounded half-even to a whole number, so a product of
        // 1234.5 gives 1234 and 1235.5 gives 1236.
        val amountDecimal = amount
            .multiply(NumberUtil2.CENTS_MULTIPLIER)
            .setScale(0, RoundingMode.HALF_EVEN)
        if (payCode == -2012 &&
            (amountDecimal <= BigDecimal.ZERO || amountDecimal > BigDecimal(999999))
        ) {
            cardPayListener.onFail(ManagerApp.m().getString(R.string.xinyuan_amount_out_of_range))
            return
        }
        // This limit is above Int's maximum, which is why the -2013 branch below passes the amount
        // as a Long.
        if (payCode == -2013 &&
            (amountDecimal <= BigDecimal.ZERO || amountDecimal > BigDecimal("4294967295"))
        ) {
            cardPayListener.onFail(ManagerApp.m().getString(R.string.jiebao_amount_out_of_range))
            return
        }
        // A local copy keeps the null check and smart cast valid for the rest of the method.
        val cm = chargingMachine
        if (cm == null) {
            cardPayListener.onFail(ManagerApp.m().getString(R.string.connection_channel_opened_failed))
            return
        }
        when (payCode) {
            -2013 ->
                (cm as JiebaoChargingMachine).payWithLongAmount(null, payMethod, amountDecimal.toLong(), lastPayData, cardPayListener)

            -2012 ->
                cm.pay(null, payMethod, amountDecimal.toInt(), lastPayData, cardPayListener)

            else ->
                cm.pay(null, null, amountDecimal.toInt(), lastPayData, cardPayListener)
        }
    }

    companion object {
        @JvmStatic
        val instance: ChargingMachineController by lazy { ChargingMachineController() }
    }
}
