/*
 * Shows the given units, with the current one, matched by uid, prefixed "* ". A tap passes that
 * unit to the listener and pops the back stack. The units and the current one are set only by
 * newInstance.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.leapad.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment

/** The store's product units to pick from (the current one marked); the one picked is handed to the listener. */
class PopupProductUnitSelector : BaseFragment() {

    /**
     * The parameter is nullable, yet the click handler here always passes a unit from the list.
     */
    fun interface OnSelectListener {
        fun onSelected(syncProductUnit: SyncProductUnit?)
    }

    /**
     * Stays empty unless newInstance fills it, and then the list shows no rows.
     */
    private var units: List<SyncProductUnit> = emptyList()
    private var current: SyncProductUnit? = null
    private var listener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(inflater.context)
        // The current != null check keeps a null uid from matching when there is no current unit.
        val names = units.map { (if (current != null && it.uid == current?.uid) "* " else "") + it.name }
        listView.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, names)
        // The position indexes units, because names maps them in order.
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelected(units[position])
            parentFragmentManager.popBackStack()
        }
        rootView = listView
        onRootViewInflated()
        return listView
    }

    companion object {
        fun newInstance(units: List<SyncProductUnit>, current: SyncProductUnit?): PopupProductUnitSelector {
            val selector = PopupProductUnitSelector()
            selector.units = units
            selector.current = current
            return selector
        }
    }
}
