/*
 * A numeric keypad shown during self-service weighing, with a left input field and a right input
 * field, that returns typed text to its caller. The caller builds it with newInstance, and
 * onViewCreated reads those arguments to pick hints, labels, a default value and whether the dot
 * key works. Digit clicks go through appendDigit to whichever field is activated, then through
 * appendToField, which handles replacing the default value and keeping to one dot. Confirming
 * closes the keypad and passes both texts to setResult with RESULT_OK; tapping the blank area
 * closes it with RESULT_CANCELED. Views are looked up through an id cache that is emptied in
 * onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.IdRes

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.ClickGuard

import views.ViewIds

class WeighingKeyboardNumberFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun getTitleKey(): String {
            return KEY_TITLE
        }

        fun getInputTypeKey(): String {
            return KEY_INPUT_TYPE
        }

        fun getTypeCount(): Int {
            return TYPE_COUNT
        }

        fun getTypeLargeProduct(): Int {
            return TYPE_LARGE_PRODUCT
        }

        fun getTypeTotalPrice(): Int{
            return TYPE_TOTAL_PRICE
        }

        fun getValueKey(): String{
            return KEY_VALUE
        }

        /**
         * Stores the type and title under the shared keys, but stores confirmOnly under a literal
         * key; onViewCreated reads confirmOnly only for TYPE_COUNT, where it swaps the OK label
         * from print to confirm.
         */
        fun newInstance(intType: Int, title:String, confirmOnly: Boolean = false): WeighingKeyboardNumberFragment {
            return WeighingKeyboardNumberFragment().apply {
                var args = Bundle()
                args.putInt(getInputTypeKey(), intType)
                args.putString(getTitleKey(), title)
                args.putBoolean("confirmOnly", confirmOnly)
                setArguments(args)
            }
        }

        /**
         * onViewCreated compares the type argument with these values; only count, large product
         * and total price have public getters.
         */
        private const val TYPE_TEMP_PRICE = 0 //临时改价
        private const val TYPE_COUNT = 1 //商品数量
        private const val TYPE_COPY = 2 //打印份数
        private const val TYPE_TOTAL_PRICE = 3 //商品总额
        private const val TYPE_LARGE_PRODUCT = 4 //大件商品数量

        private const val KEY_INPUT_TYPE = "inputType"
        private const val KEY_TITLE = "title"
        private const val KEY_VALUE = "value"
        /**
         * The result Intent carries the right field's text under this key, or an empty string when
         * that field is blank.
         */
        private const val KEY_VALUE2 = "value2"
    }

    init {
        fragmentType = 3
    }

    /**
     * 当前输入框中的输入内容是否是新的可被覆盖
     */
    private var freshInput = false

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.keyboardLl -> { //点击了键盘空白处,取消输入并关闭
                // Ignores rapid repeat taps so the keypad is not closed twice and no second result
                // is sent.
                if (ClickGuard.isFastClick()) return

                activity!!.onBackPressed()
                // Cancelling returns an empty Intent, so the caller gets no value keys.
                setResult(Activity.RESULT_CANCELED, Intent())
            }
            R.id.clearIv -> { //清空输入框
                // Dropping freshInput changes how a leading dot behaves: with the count default
                // still fresh, '.' gives "0."; after a clear it gives just ".".
                freshInput = false
                (findCachedView(ViewIds.input_tv) as TextView).setText("")
                findCachedView(ViewIds.clearIv)!!.visibility = View.GONE
            }
            // freshInput is not touched here because appendToField applies it only to input_tv.
            R.id.clear2Iv -> { //清空总售价输入框
                (findCachedView(ViewIds.input_2_tv) as TextView).setText("")
                findCachedView(ViewIds.clear2Iv)!!.visibility = View.GONE
            }
            R.id.input_ll -> { //选中输入框 - 左
            // Android's setActivated on a ViewGroup also sets it on its children, so the flag
            // reaches the text view that appendDigit checks when that view sits inside this
            // container.
            findCachedView(ViewIds.input_ll)!!.isActivated = true
                findCachedView(ViewIds.input_ll2)!!.isActivated = false
            }
            R.id.input_ll2 -> { //选中输入框 - 右
            findCachedView(ViewIds.input_ll)!!.isActivated = false
                findCachedView(ViewIds.input_ll2)!!.isActivated = true
            }
            R.id.num_ok -> { //打印
                if (ClickGuard.isFastClick()) return

                var num = (findCachedView(ViewIds.input_tv) as TextView).text.toString()
                var num2 = (findCachedView(ViewIds.input_2_tv) as TextView).text.toString()
                // Only the left field is required; an empty left field shows a toast and keeps the
                // keypad open, while the right field may be empty.
                if (num.isEmpty()) {
                    showToast(R.string.please_input)
                    return
                }
                // The keypad is closed first, then the result is set with left text under "value"
                // and right text under KEY_VALUE2.
                activity!!.onBackPressed()

                Intent().apply {
                    putExtra(getValueKey(), num)
                    putExtra(KEY_VALUE2, if(!TextUtils.isEmpty(num2)) num2 else "")
                    (this@WeighingKeyboardNumberFragment).setResult(Activity.RESULT_OK, this)
                }
            }
            R.id.num_dot -> { //点击了 .
                appendDigit('.')
            }
            R.id.num_0 -> { //点击了 0
                appendDigit('0')
            }
            R.id.num_1 -> { //点击了 1
                appendDigit('1')
            }
            R.id.num_2 -> { //点击了 2
                appendDigit('2')
            }
            R.id.num_3 -> { //点击了 3
                appendDigit('3')
            }
            R.id.num_4 -> { //点击了 4
                appendDigit('4')
            }
            R.id.num_5 -> { //点击了 5
                appendDigit('5')
            }
            R.id.num_6 -> { //点击了 6
                appendDigit('6')
            }
            R.id.num_7 -> { //点击了 7
                appendDigit('7')
            }
            R.id.num_8 -> { //点击了 8
                appendDigit('8')
            }
            R.id.num_9 -> { //点击了 9
                appendDigit('9')
            }
        }
    }

    /**
     * Sends the key to the right field when input_2_tv is activated, otherwise to the left, and
     * shows the matching clear icon because that field is now non-empty.
     */
    private fun appendDigit(key: Char) {
        if (findCachedView(ViewIds.input_2_tv)!!.isActivated) {
            appendToField(findCachedView(ViewIds.input_2_tv)!! as TextView, key)
            findCachedView(ViewIds.clear2Iv)!!.visibility = View.VISIBLE
        } else {
            appendToField(findCachedView(ViewIds.input_tv)!! as TextView, key)
            findCachedView(ViewIds.clearIv)!!.visibility = View.VISIBLE
        }
    }

    /**
     * For TYPE_COUNT the left field starts as "1" with freshInput set: pressing 5 clears it and
     * gives "5", and pressing '.' seeds "0" and gives "0.". No length limit is applied.
     */
    private fun appendToField(field: TextView, key: Char) {
        //区分当前数量输入，"首次输入"，还是"追加输入"
        if (field == findCachedView(ViewIds.input_tv) && freshInput) {
            freshInput = false
            field.text = if (key == '.') "0" else ""
        }

        val txt: StringBuffer = StringBuffer()
        txt.append(field.text.toString())

        //.只能有一个
        if (key == '.' && txt.indexOf(key) > -1) {
            return
        }
        (field.setText(txt.append(key).toString()))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.weighing_pop_number_keyboard, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments inputType is null and no branch matches; with arguments lacking the
        // key, getInt returns 0, which selects TYPE_TEMP_PRICE.
        val inputType = arguments?.getInt(KEY_INPUT_TYPE)
        val title = arguments?.getString(KEY_TITLE)
        freshInput = false
        // key is the print label and key2 the confirm label; types that set neither keep the
        // button's layout text.
        var key = R.string.key_print
        var key2 = R.string.weighing_confirm

        if (inputType == getTypeCount()) {
            (findCachedView(ViewIds.input_tv) as TextView).hint = getString(R.string.please_input_count_num)
            (findCachedView(ViewIds.nameTv) as TextView).text = title
            (findCachedView(ViewIds.num_ok) as Button).setText(if(arguments?.getBoolean("confirmOnly") == true) key2 else key)

            //默认是"1"
            (findCachedView(ViewIds.input_tv) as TextView).text = "1"
            // The clear icon is shown because the field starts filled, and freshInput makes the
            // first key replace the "1".
            findCachedView(ViewIds.clearIv)!!.visibility = View.VISIBLE
            freshInput = true
        } else if (inputType == TYPE_TEMP_PRICE) {
            //临时改价
            findCachedView(ViewIds.startTv)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.startTv) as TextView).setText(R.string.temporary_change_price_)
            (findCachedView(ViewIds.nameTv) as TextView).text = title
            (findCachedView(ViewIds.input_tv) as TextView).hint = getString(R.string.input_sell_price)
        } else if (inputType == TYPE_LARGE_PRODUCT) {
            //大件商品：请输入重量
            findCachedView(ViewIds.startTv)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.startTv) as TextView).setText(R.string.weighing_large_product_prefix)
            (findCachedView(ViewIds.nameTv) as TextView).text = title
            (findCachedView(ViewIds.input_tv) as TextView).hint = getString(R.string.please_input_weight)
        } else if (inputType == TYPE_COPY) {
            //打印份数
            (findCachedView(ViewIds.input_tv) as TextView).hint = getString(R.string.please_input_copy_num)
            findCachedView(ViewIds.startTv)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.startTv) as TextView).setText(R.string.weighing_copy)
            (findCachedView(ViewIds.nameTv) as TextView).text = title
            (findCachedView(ViewIds.num_ok) as Button).setText(key2)
            // A disabled button gets no clicks, so copy counts can only be whole numbers even
            // though its listener is still set below.
            findCachedView(ViewIds.num_dot)!!.isEnabled = false
        } else if (inputType == TYPE_TOTAL_PRICE) {
            //商品总额
            (findCachedView(ViewIds.input_tv) as TextView).hint = getString(R.string.input_total_price_hint)
            findCachedView(ViewIds.startTv)!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.startTv) as TextView).setText(R.string.change_total_price)
            (findCachedView(ViewIds.nameTv) as TextView).text = title
            (findCachedView(ViewIds.num_ok) as Button).setText(key)
        }

        //默认输入法选中输入框(左)
        findCachedView(ViewIds.input_ll)!!.isActivated = true
        //点击空白处
        findCachedView(ViewIds.keyboardLl)!!.setOnClickListener(this)
        //打印
        findCachedView(ViewIds.num_ok)!!.setOnClickListener(this)
        //数字
        findCachedView(ViewIds.num_0)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_1)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_2)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_3)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_4)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_5)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_6)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_7)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_8)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_9)!!.setOnClickListener(this)
        findCachedView(ViewIds.num_dot)!!.setOnClickListener(this)
        //清除按钮
        findCachedView(ViewIds.clearIv)!!.setOnClickListener(this)
        findCachedView(ViewIds.clear2Iv)!!.setOnClickListener(this)
        //选中输入框
        findCachedView(ViewIds.input_ll)!!.setOnClickListener(this)
        // The right field can be selected only by tapping it, because the left field is activated
        // by default.
        findCachedView(ViewIds.input_ll2)!!.setOnClickListener(this)
    }

    /**
     * Lazily created map from view id to the view found under the fragment's root; a null lookup
     * is stored but retried on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
    /**
     * Returns null without caching while the fragment has no view, meaning before onCreateView or
     * after onDestroyView.
     */
    fun findCachedView(@IdRes id: Int): View?{
        var buffer = viewCache
        if(buffer==null){
            buffer= HashMap()
            viewCache = buffer
        }
        var result = buffer[id]
        if(result==null){
            val root = view ?: return null
            result = root.findViewById<View>(id)
            buffer[id]=result
        }
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops views from a destroyed hierarchy from being returned once the
        // view is created again.
        clearViewCache()
    }
}
