/*
 * Lets the user choose a stock-check mode. The hint shows the basket size and the number of
 * unchecked products, and the three buttons report to a DialogCallback passed at construction.
 * onViewCreated counts unchecked products and fills the hint; checkMode 1 selects the audit
 * wording and relabels the OK button. onClick first pops this screen with onBackPressed, then
 * calls onClose for close, onConfirm(null) for OK, and onCancel for the other button. The other
 * button's path is refused when nothing is unchecked and may first require authorization.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.check

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.db.TableProductCheck
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkCashier
import views.ViewIds
import cn.valririo.www.app.AppState

/**
 * 盘点模式选择
 */
class PopCheckModeSelect(private val checkMode: Int, val callBack: BaseDialogFragment.DialogCallback) : BaseFragment(),
    View.OnClickListener {

    /**
     * Filled in onViewCreated from the unchecked-product cursor. A value of 0 blocks the other
     * button.
     */
    private var uncheckCount = 0


    override fun onClick(view: View) {
        val activity = requireActivity()
        // Back is pressed before dispatching, so the screen closes even when the other button is
        // refused or authorization is abandoned.
        activity.onBackPressed()
        when (view.id) {
            R.id.close_ib -> {
                callBack.onClose()
            }

            R.id.other_btn -> {
                // With every product checked, only a toast appears and the callback is not called.
                if (uncheckCount == 0) {
                    (activity as BaseActivity).showToast(R.string.all_product_checked_warning)
                    return
                }
                // When AppState reports that this permission code needs authorization,
                // callBack.onCancel fires only after a successful auth. Otherwise it fires at
                // once.
                if (AppState.needAuth(1604401832022021415L)) {
                    AuthDialogFragment.newInstance(1604401832022021415L).let {
                        // shown over the activity: this screen is closed already
                        it.show(activity)
                        it.setAuthListener(object : AuthDialogFragment.AuthListener {
                            override fun onAuthSuccess(cashier: SdkCashier) {
                                callBack.onCancel()
                            }

                            // Abandoning authorization leaves the callback uncalled.
                            override fun onCancel() {

                            }
                        })
                    }
                } else {
                    callBack.onCancel()
                }

            }

            R.id.ok_btn -> {
                callBack.onConfirm(null)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_check_mode, container, false).also {
            rootView = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = AppState.sellingManager.basket
        // Number of basket entries, shown in the hint beside the unchecked count.
        val size = list.size

        // Only the row count is needed, so the cursor is closed right after reading it.
        val uncheckCursor = TableProductCheck.getInstance().uncheckProductCursor
        uncheckCount = uncheckCursor.count
        uncheckCursor.close()

        // Mode 1 uses the audit hint, shows the extra HTML hint and relabels OK as direct audit.
        // Any other mode uses the new-check hint and hides the audit hint.
        if (checkMode == 1) {
            requireView().findViewById<TextView>(ViewIds.hint_tv).text =
                getString(R.string.check_mode_audit_hint, size, uncheckCount)
            requireView().findViewById<TextView>(ViewIds.aduit_hint_tv).text = Html.fromHtml(getString(R.string.check_mode_hint_audit))
            requireView().findViewById<TextView>(ViewIds.aduit_hint_tv).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.ok_btn).setText(R.string.direct_audit)

        } else {
            requireView().findViewById<TextView>(ViewIds.hint_tv).text =
                getString(R.string.check_mode_hint_new, size, uncheckCount, size, uncheckCount, size, uncheckCount)
            requireView().findViewById<TextView>(ViewIds.aduit_hint_tv).visibility = View.GONE
        }

        // All three controls share this fragment's onClick, which dispatches on the view id.
        requireView().findViewById<ImageView>(ViewIds.close_ib).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.other_btn).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.ok_btn).setOnClickListener(this)


    }

    companion object {
        /**
         * type becomes checkMode, so 1 selects the audit layout of the hint.
         */
        fun newInstance(type: Int, callBack: BaseDialogFragment.DialogCallback): PopCheckModeSelect {
            return PopCheckModeSelect(type, callBack)
        }
    }
}
