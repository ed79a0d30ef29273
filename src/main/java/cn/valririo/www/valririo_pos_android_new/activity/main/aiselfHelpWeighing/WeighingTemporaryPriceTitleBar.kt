/*
 * A RelativeLayout title bar inflates its own layout into itself and keeps references to four
 * child views. It exposes setters for the title and subtitle text, and getters for the close
 * button and the print-mode label, so the host attaches clicks and sets that label's text.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

class WeighingTemporaryPriceTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val subNameView: TextView
    private val closeButton: ImageView
    private val printModeNameView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.weighing_temporary_price_title_bar, this, true)
        titleView = findViewById(R.id.title_tv)
        subNameView = findViewById(R.id.sub_name_tv)
        closeButton = findViewById(R.id.close_ib)
        printModeNameView = findViewById(R.id.print_mode_name_tv)
        // Clears all four compound drawables on the title, so any icon the layout puts on title_tv
        // is removed.
        titleView.setCompoundDrawables(null, null, null, null)
    }

    fun setTitleName(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }

    fun setTitleName(title: String) {
        titleView.text = title
    }

    fun setSubName(subName: String) {
        subNameView.text = subName
    }

    /**
     * Returned as is so the host can attach its own close click listener.
     */
    fun getCloseButton(): ImageView = closeButton

    fun getPrintModeNameView(): TextView = printModeNameView
}
