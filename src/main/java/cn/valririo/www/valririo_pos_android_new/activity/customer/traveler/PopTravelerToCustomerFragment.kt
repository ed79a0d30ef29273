/*
 * Turns a walk-in customer into a member from a phone number typed in a dialog. newInstance keeps
 * the traveler and callback in fields. OK calls convert, which posts the traveler's uid and the
 * trimmed phone number to the server through the app's request queue. The callback gets the
 * returned SdkCustomer on a successful answer, and null on a refused answer, a request error or
 * the cancel button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer.traveler

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.vo.SdkCustomer

/**
 * A walk-in customer (traveler) known by a pay code becomes a member: the cashier enters the
 * customer's phone, the server makes the member, and the callback gets it (null when cancelled
 * or refused).
 */
class PopTravelerToCustomerFragment : BaseDialogFragment() {
    private var traveler: MutiCodeToCustomer? = null
    private var onConverted: ((SdkCustomer?) -> Unit)? = null

    companion object {
        fun newInstance(traveler: MutiCodeToCustomer, onConverted: (SdkCustomer?) -> Unit): PopTravelerToCustomerFragment {
            val fragment = PopTravelerToCustomerFragment()
            fragment.traveler = traveler
            fragment.onConverted = onConverted
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val phoneEt = EditText(requireContext())
        phoneEt.inputType = InputType.TYPE_CLASS_PHONE
        return AlertDialog.Builder(requireContext())
            .setView(phoneEt)
            .setPositiveButton(android.R.string.ok) { _, _ -> convert(phoneEt.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onConverted?.invoke(null) }
            .create()
    }

    private fun convert(phone: String) {
        // The request starts from a copy of the default parameters, so adding travelerUid and tel
        // leaves the shared map unchanged.
        val params = HashMap<String, Any?>(ApiConfig.DefaultParams)
        params["travelerUid"] = traveler?.uid
        params["tel"] = phone
        val request = ApiRequest(ApiConfig.buildUrl("pos/v1/customer/travelerToCustomer"), params, SdkCustomer::class.java, "travelerToCustomer")
        // The reply arrives after the OK tap has already closed the dialog, so this callback is
        // the only way the result gets back. A server answer that is not a success is passed on as
        // null.
        request.setSuccessListener { data -> onConverted?.invoke(if (data.isSuccess) data.result else null) }
        request.setErrorListener { onConverted?.invoke(null) }
        ManagerApp.getRequestQueue().add(request)
    }
}
