/*
 * Shows the quick configuration welcome screen with a confirm button and a close icon. Confirming
 * leaves the screen and reports RESULT_OK with no data through setResult. The close icon only
 * leaves the screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.ClickGuard
import views.ViewIds

class QuickConfigWelcomeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.activity_quick_config_welcome, container, false)
        rootView.findViewById<AppCompatButton>(ViewIds.quick_config_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the confirm button is guarded against fast repeat taps.
                if (ClickGuard.isFastClick()) return
                activity?.onBackPressed()
                // The result is set after the back press is issued, and no data payload is
                // attached.
                this@QuickConfigWelcomeFragment.setResult(Activity.RESULT_OK, null)
            }
        })
        rootView.findViewById<ImageView>(ViewIds.close_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // No result is set here, so closing differs from confirming only by the missing
                // RESULT_OK.
                activity?.onBackPressed()
            }
        })
        return rootView
    }
}
