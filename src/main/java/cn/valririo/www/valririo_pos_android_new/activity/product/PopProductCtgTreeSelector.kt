/*
 * Loads all category options, keeps those that have a category, and shows each as its path plus
 * its own name. The one matching the current category is marked "* ". A tap passes the option to
 * the listener and pops the back stack. The current category is set only by newInstance, and the
 * listener only by setOnSelectListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.db.CategoryOptionDao
import cn.valririo.www.util.ProductUtils
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkCategoryOption

/** The store's categories, each with its path (parent>child); the one picked is handed to the listener. */
class PopProductCtgTreeSelector : BaseFragment() {

    fun interface OnSelectListener {
        fun onSelected(option: SdkCategoryOption)
    }

    /**
     * Held in a field, not in the arguments.
     */
    private var current: SdkCategoryOption? = null
    private var listener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Rows and options are built in the same order, so a click position indexes options
        // directly.
        val options = CategoryOptionDao.getInstance().queryOptions(null, null).filter { it.sdkCategory != null }
        // Each entry of getCategoryPath adds its name plus ">", and the option's own name ends the
        // row. With path [A, B] and name C, the row reads A>B>C.
        val names = options.map { option ->
            val path = ProductUtils.getCategoryPath(option).joinToString("") { it.geteShopDisplayName() + ">" }
            (if (current?.sdkCategory?.uid == option.sdkCategory.uid) "* " else "") + path + option.geteShopDisplayName()
        }
        val listView = ListView(inflater.context)
        listView.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, names)
        // The listener is called before the back stack is popped. With no listener, the tap only
        // closes the list.
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelected(options[position])
            parentFragmentManager.popBackStack()
        }
        rootView = listView
        onRootViewInflated()
        return listView
    }

    companion object {
        fun newInstance(current: SdkCategoryOption?): PopProductCtgTreeSelector {
            val selector = PopProductCtgTreeSelector()
            selector.current = current
            return selector
        }
    }
}
