package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.settings.AppSettings2
import app.tableorder.TicketPrintHelper
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketPayment
import app.db.TicketDao
import logger.AppLogger

class HistoryOrderActivityNew :
    BaseActivity(),
    View.OnClickListener {

    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var checkedFlag = false
    private var pendingTicket: Ticket? = null
    private var cashier: SdkCashier? = null
    private var receiptPrinter: ProgressHelper? = null
    private var remark: String? = null
    private var cashier2: SdkCashier? = null
    private var customerSearchPending = false
    private var detailFlagC: Boolean = false

    private var firstLoad = true

    private var pageIndex = 0

    private var searchReload: Boolean = false

    private var orderCursorAdapter: OrderAdapter? = null

    private var productAdapter: ProductAdapter? = null

    /**
     * 选中的行
     */
    private var selectedTickets: List<Ticket>? = null

    private var allowConfirm: Boolean = false

    private var exceptionOrderMode = false

    companion object {
        private val REQUEST_CODE_ORDER_SHARE = 0

        fun firstMode(): Int = minLimit

        fun secondMode(): Int = maxLimit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.getInstance().log(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode")
        // A share result reloads the list only outside exception order mode.
        if (requestCode == REQUEST_CODE_ORDER_SHARE && resultCode == RESULT_OK && !exceptionOrderMode) {
            delayInit2()
        } else if ((requestCode == 12357 || requestCode == RefundProductActivityNew.getRequestCode()) && resultCode == RESULT_OK) {
            delayInit2()
            postRefreshEvent()
        } else if (requestCode == 16841) {
            // This request expects an Intent carrying a PayResultData under "payResultData", for
            // both OK and failed results.
            val resultData = data!!.getSerializableExtra("payResultData") as PayResultData
            // 16843: refund, 16848: reprint
            val operation = data.getIntExtra("operation", 16843)
            // 收到支付结果回调了
            if (resultCode == RESULT_OK) {
                when (operation) {
                    16843 -> {
                        showToast(R.string.refund_success)

                        val ticket: SdkTicket = selectedTickets!![0].sdkTicket
                        val ticketId = ticket.uid
                        val extraRemark = resultData.remark
                        if (StringUtil.isNotNullOrEmpty(extraRemark)) {
                            if (StringUtil.isNotNullOrEmpty(remark)) {
                                // Only a non-empty extra remark is merged; existing text is kept
                                // and joined with a comma, e.g. remark "A" plus extra "B" gives
                                // "A,B".
                                remark = "${remark},$extraRemark"
                            } else {
                                remark = extraRemark
                            }
                        }

                        // With no remark at all, the ticket's existing reverRemark is left
                        // untouched.
                        if (remark != null) {
                            selectedTickets!![0].reverRemark = remark
                        }

                        // Ticket and cashier are read into locals and the fields cleared before
                        // printing, so a later result for this request never prints the same
                        // pending ticket again.
                        if (checkedFlag) {
                            val passTicket = pendingTicket
                            val passCashier = cashier2
                            checkedFlag = false
                            pendingTicket = null
                            cashier2 = null
                            if (passTicket != null) {
                                val remark = this.remark ?: ""
                                TicketPrintHelper.print(this, passTicket, remark, passCashier)
                            } else {
                                detailFlagC = false
                                customerSearchPending = false
                            }
                        } else {
                            reloadTickets(allowConfirm)
                        }
                    }

                    16848 -> {
                        showToast(R.string.reprint_success)
                        checkAuthAndRefund()
                    }

                    else -> {
                        val payResultCode = resultData.resultCode
                        val selectedTicket = selectedTickets!![0]

                        // Result code 0 is success; -1 and 2 take the final-failure branch below;
                        // any other code is treated as not yet confirmed.
                        if (payResultCode == 0) {
                            onPaymentResult(selectedTicket, resultData, data.getSerializableExtra("pay_type") as SdkTicketPayment?)
                        } else if (payResultCode != -1 && payResultCode != 2) {
                            //如果是雷笛银行模式
                            if (cn.valririo.www.app.AppConfig.deviceType == "landiERP" && AppSettings2.isLandiQueryConfirm()) {
                                showForceCompleteDialog(resultData)
                            } else {
                                val errMsg = resultData.errorMsg
                                //没有错误信息的时候，默认代表走了未知
                                if (!TextUtils.isEmpty(errMsg)) {
                                    reportReverseFailure(errMsg)
                                } else {
                                    showToast(R.string.history_order_query_unconfirm)
                                }
                            }
                        } else {
                            val errMsg = resultData.errorMsg
                            reportReverseFailure(errMsg)

                            binding.printBtn.apply {
                                isEnabled = false
                            }

                            binding.payInfoTv.apply {
                                setText(R.string.history_order_pay_fail)
                            }
                            // This runs after the fail text is set, so code 2 replaces it with
                            // "已退款".
                            if (payResultCode == 2) {
                                binding.payInfoTv.apply {
                                    text = "已退款"
                                }
                            }
                            binding.forceCompleteBtn.apply {
                                visibility = View.GONE
                            }

                            // The state change is saved through TicketDao so it persists beyond
                            // this screen.
                            selectedTicket.sentState = 11
                            TicketDao.getInstance().editTicket(selectedTicket)
                        }
                    }
                }
            } else {
                val errMsg = resultData.errorMsg
                // A cancelled or failed result drops any pending print, so a later success cannot
                // print this ticket.
                checkedFlag = false
                pendingTicket = null
                cashier2 = null
                // Only refunds on centerm let the operator continue; other cases report the error
                // and reset the flags.
                if (operation == 16843 && cn.valririo.www.app.AppConfig.deviceType == "centerm") {
                    // Posting to the layout shows the dialog after the current result handling has
                    // finished.
                    binding.contentLayout.post {
                        val warningDialogFragment = WarningDialogFragment.newInstance(errMsg)
                        warningDialogFragment.setNegativeText(getString(R.string.finish_reverse_product))
                        warningDialogFragment.setPositiveText(getString(R.string.continue_reverse_product))
                        warningDialogFragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                            // Both buttons continue the reverse check; this one first tags the
                            // first ticket's remark, e.g. "x" becomes "x， 人工确认", or "人工确认" when
                            // there was none.
                            override fun onNegative() {
                                val tickets = getTicketList()!!
                                val sdkTicket = tickets[0]
                                if (sdkTicket.remark == null) {
                                    sdkTicket.remark = "人工确认"
                                } else {
                                    sdkTicket.remark = sdkTicket.remark + "，" + " 人工确认"
                                }
                                forwardPreReverseCheck(isRefundMode())
                            }

                            override fun onCancel() {
                            }

                            override fun onConfirm(resultData: Intent?) {
                                forwardPreReverseCheck(isRefundMode())
                            }
                        })
                        warningDialogFragment.show(baseActivity)
                    }
                } else {
                    detailFlagC = false
                    reportReverseFailure(errMsg)
                    customerSearchPending = false
                }
                // After a reprint, the auth check runs whether the reprint succeeded or not.
                if (operation == 16848) {
                    checkAuthAndRefund()
                }
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            val warningDialogFragment = WarningDialogFragment.newInstance(R.string.host_add_to_success)
            warningDialogFragment.setSingleButton(true)
            warningDialogFragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onCancel() {
                }

                override fun onNegative() {
                }

                // Confirming the success dialog closes this screen with RESULT_OK.
                override fun onConfirm(resultData: Intent?) {
                    setResult(RESULT_OK)
                    finish()
                }
            })

            warningDialogFragment.show(baseActivity)
        }
    }

    override fun onBackPressed() {
        // While an exit is pending, back is ignored unless the activity is already finishing.
        if (!exitPending || isFinishing) {
            super.onBackPressed()
        }
    }
}
