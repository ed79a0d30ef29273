package cn.valririo.www.valririo_pos_android_new.activity.main.quick_product

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.db.NoBarcodeProductTable
import app.db.ProductDao2
import cn.valririo.www.app.AppState
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkProduct

/** Searches the products by keyword; a tapped one joins the quick products, and the page closes with RESULT_OK. */
class QuickCashSearchFragmentNew : BaseFragment() {

    private val found = ArrayList<SdkProduct>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val keywordEt = EditText(context)
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ArrayList())
        val listView = ListView(context)
        listView.adapter = adapter
        keywordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                found.clear()
                adapter.clear()
                if (s.isNotEmpty()) {
                    found.addAll(ProductDao2.getInstance().listSearchDefault(s.toString(), 4, 100, AppState.sellingManager.saleMode))
                    found.forEach { adapter.add(it.name) }
                }
            }
        })
        listView.setOnItemClickListener { _, _, position, _ ->
            NoBarcodeProductTable.getInstance().insertProducts(listOf(found[position]))
            setResult(Activity.RESULT_OK, null)
            requireActivity().onBackPressed()
        }
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(keywordEt)
        root.addView(listView)
        rootView = root
        onRootViewInflated()
        return root
    }

    companion object {
        fun newInstance(): BaseFragment = QuickCashSearchFragmentNew()
    }
}
