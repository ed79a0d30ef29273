/*
 * No event is posted here. The choice reaches only onSelectListener, a plain field set after
 * newInstance, while the items and the preselected index sit in the arguments bundle.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment

/** Lists texts to pick one of; a pick closes the list and tells the listener its position and text. */
class PopTextSelector : BaseDialogFragment() {

    interface OnSelectListener {
        fun onSelect(position: Int, selectedItem: String)
    }

    var titleRes: Int = 0
    var onSelectListener: OnSelectListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing item array gives an empty list instead of a null.
        val items = args.getStringArray(KEY_ITEMS) ?: arrayOf()
        val builder = AlertDialog.Builder(requireContext())
        if (titleRes != 0) {
            builder.setTitle(titleRes)
        }
        return builder
            .setSingleChoiceItems(items, args.getInt(KEY_SELECTED)) { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed before the listener runs. items[which] is the text as it
                // was passed in, at the index that was tapped.
                onSelectListener?.onSelect(which, items[which])
            }
            .create()
    }

    companion object {
        private const val KEY_SELECTED = "selected"
        private const val KEY_ITEMS = "items"

        fun newInstance(selected: Int, items: Array<String>): PopTextSelector {
            val selector = PopTextSelector()
            val args = Bundle()
            args.putInt(KEY_SELECTED, selected)
            args.putStringArray(KEY_ITEMS, items)
            selector.arguments = args
            return selector
        }
    }
}
