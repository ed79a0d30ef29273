package cn.valririo.www.valririo_pos_android_new.activity.comm

/** The simple warning as the web-order screens open it (through its companion). */
class SimpleWarningDialogFragmentV2 : SimpleWarningDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(message: String): SimpleWarningDialogFragmentV2 =
            WarningDialogFragment.withText(SimpleWarningDialogFragmentV2(), null, message)
    }
}
