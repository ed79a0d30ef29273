/*
 * Shows a single stock-out option, the weighed-product-repeat flag. onViewCreated fills the
 * checkbox from AppConfig, and invokeCallback writes it back to both AppConfig and AppSettings2.
 * The close icon and the empty left area both lead to the activity's onBackPressed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import app.settings.AppSettings2
import kotlinx.android.synthetic.main.fragment_flow_out_setting.*
import cn.valririo.www.app.AppConfig

class FlowOutSettingFragment : SettingFragment(), View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks on any other view are ignored.
        when (v?.id) {
            R.id.close_iv, R.id.left_empty_ll -> {
                activity?.onBackPressed()
            }

            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflaterView = inflater.inflate(R.layout.fragment_flow_out_setting, container, false)
        // The root is stored in myRootView before onViewInflated() runs, and that same view is
        // returned.
        myRootView = inflaterView
        onViewInflated()
        return myRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        close_iv.setOnClickListener(this)
        left_empty_ll.setOnClickListener(this)
        weight_product_repeat_cb.isChecked = AppConfig.flowOutWeightProductRepeat
    }

    override fun invokeCallback() {
        // The base callback runs first, and only then is the checkbox read and stored.
        super.invokeCallback()
        AppConfig.flowOutWeightProductRepeat = weight_product_repeat_cb.isChecked
        AppSettings2.setFlowOutWeightProductRepeat(AppConfig.flowOutWeightProductRepeat)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
