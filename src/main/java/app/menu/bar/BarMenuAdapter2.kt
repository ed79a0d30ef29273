/*
 * Feeds a list or grid of every bar menu label, with a check mark and a 1-based order badge on
 * each selected one. visibleMenuIndices is built once when the adapter is created. It maps adapter
 * positions to indices in BarMenuIcons.menuNames. selectedMenus is the caller's list and is read
 * on every getView, so edits to it show after the view is refreshed. A change in visibility needs
 * a new adapter.
 */
package app.menu.bar

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.app.AppConfig
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.ProductUtils
import resource.ResourceHelper
import java.util.ArrayList

class BarMenuAdapter2(private val activity: Activity, private val selectedMenus: ArrayList<Int>) : BaseAdapter() {
    private val inflater: LayoutInflater = activity.getSystemService("layout_inflater") as LayoutInflater
    private val menuNames: Array<String> = BarMenuIcons.menuNames
    /**
     * In the non-evvovel version every index is kept. In the evvovel version, indices that
     * isMenuVisible rejects are skipped. Positions then shift: if 13 is hidden, position 13 shows
     * index 14.
     */
    private val visibleMenuIndices: ArrayList<Int> = ArrayList<Int>().apply {
        for (index in menuNames.indices) {
            if (!(AppConfig.isEvvoVelVersion() && !BarMenuIcons.isMenuVisible(index))) {
                add(index)
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Views are recycled, so both branches below set every visible property. Otherwise a
        // reused view would keep the previous item's check mark and badge.
        val itemView = convertView ?: inflater.inflate(R.layout.adapter_main_bar_menu, parent, false)
        val arrayPosition = visibleMenuIndices[position]
        val menuNameView = itemView.findViewById<TextView>(R.id.menu_tv)
        menuNameView.text = menuNames[arrayPosition]
        // Each version has its own icon table, keyed by menu index rather than adapter position.
        val iconResource = if (AppConfig.isEvvoVelVersion()) {
            BarMenuIcons.getIconForMenuId(arrayPosition)
        } else {
            BarMenuIcons.getMenuIcon(arrayPosition)
        }
        val iconView = itemView.findViewById<ImageView>(R.id.menu_iv)
        iconView.setImageResource(iconResource)
        ProductUtils.setImageTint(iconView, ResourceHelper.getAttrColor(activity, R.attr.gray02))
        val isSelected = selectedMenus.contains(arrayPosition)
        itemView.isActivated = isSelected
        val checkedIconView = itemView.findViewById<ImageView>(R.id.checked_iv)
        val orderNumberView = itemView.findViewById<TextView>(R.id.ticket_iv)
        if (isSelected) {
            checkedIconView.visibility = View.VISIBLE
            // The badge shows the menu's 1-based place in selectedMenus. With [5, 2], index 2
            // shows "2".
            orderNumberView.text = (selectedMenus.indexOf(arrayPosition) + 1).toString()
            orderNumberView.visibility = View.VISIBLE
        } else {
            checkedIconView.visibility = View.INVISIBLE
            orderNumberView.visibility = View.INVISIBLE
        }
        return itemView
    }

    override fun getCount(): Int = visibleMenuIndices.size

    override fun getItem(position: Int): Any = menuNames[visibleMenuIndices[position]]

    /**
     * The id is the menu index, not the position, so click handlers get the index that
     * selectedMenus stores.
     */
    override fun getItemId(position: Int): Long = visibleMenuIndices[position].toLong()
}
