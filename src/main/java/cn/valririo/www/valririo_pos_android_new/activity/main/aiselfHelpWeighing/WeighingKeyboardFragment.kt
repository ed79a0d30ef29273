/*
 * Provides an on-screen letter keyboard whose typed text is built up in a StringBuilder and
 * mirrored into the textTv view. onViewCreated registers this fragment as the click listener on
 * the top area, the search and close controls, the delete key and each letter key. onClick then
 * tells those views apart by id. Letter keys append through appendKey, delete removes the last
 * character, and the top area, search and close all leave through the activity's back handling.
 * The typed text is only shown on screen; nothing in this fragment hands it to another component.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import views.ViewIds

class WeighingKeyboardFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the typed letters in order. Only appendKey and the delete branch change it, and textTv
     * is rewritten from it after each change.
     */
    private val keyBuffer = StringBuilder()
    init {
        // Assigned at construction, before any lifecycle callback reads it.
        fragmentType = 3
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_weighing_keyboard, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every control shares this single listener, so the id checks in onClick decide what each
        // tap does. A key that is not registered here never reaches onClick.
        requireView().findViewById<LinearLayout>(ViewIds.topContentLl).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.searchTv).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_close).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.num_del).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_q).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_w).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_e).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_r).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_t).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_y).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_u).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_i).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_o).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_p).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_a).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_s).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_d).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_f).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_g).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_h).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_j).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_k).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_l).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_z).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_x).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_c).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_v).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_b).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_n).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.num_m).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping outside the keyboard area closes it in the same way as the search and close
            // controls.
            R.id.topContentLl -> {
                activity!!.onBackPressed()
            }
            R.id.searchTv -> {
                // Search also only goes back; keyBuffer is not passed anywhere from this branch.
                activity!!.onBackPressed()

            }
            R.id.num_close -> {
                activity!!.onBackPressed()
            }
            R.id.num_del -> {
                // The emptiness check keeps deleteCharAt from being called at index -1. For
                // example, QW becomes Q, and with an empty buffer nothing changes and textTv is
                // not rewritten.
                if (keyBuffer.isNotEmpty()) {
                    keyBuffer.deleteCharAt(keyBuffer.length - 1)
                    // requireView throws if the fragment has no view at the time of the click.
                    val textTv = requireView().findViewById<TextView>(ViewIds.textTv)
                    textTv.text = keyBuffer.toString()
                }
            }
            // Each letter key appends one uppercase letter. Their order follows the keyboard rows,
            // not the alphabet.
            R.id.num_q -> appendKey("Q")
            R.id.num_w -> appendKey("W")
            R.id.num_e -> appendKey("E")
            R.id.num_r -> appendKey("R")
            R.id.num_t -> appendKey("T")
            R.id.num_y -> appendKey("Y")
            R.id.num_u -> appendKey("U")
            R.id.num_i -> appendKey("I")
            R.id.num_o -> appendKey("O")
            R.id.num_p -> appendKey("P")
            R.id.num_a -> appendKey("A")
            R.id.num_s -> appendKey("S")
            R.id.num_d -> appendKey("D")
            R.id.num_f -> appendKey("F")
            R.id.num_g -> appendKey("G")
            R.id.num_h -> appendKey("H")
            R.id.num_j -> appendKey("J")
            R.id.num_k -> appendKey("K")
            R.id.num_l -> appendKey("L")
            R.id.num_z -> appendKey("Z")
            R.id.num_x -> appendKey("X")
            R.id.num_c -> appendKey("C")
            R.id.num_v -> appendKey("V")
            R.id.num_b -> appendKey("B")
            R.id.num_n -> appendKey("N")
            R.id.num_m -> appendKey("M")
        }

    }

    /**
     * Appends the key and then replaces the whole displayed text with the buffer, so typing Q then
     * W shows QW rather than only the last key.
     */
    private fun appendKey(key: String) {
        keyBuffer.append(key)
        // The text view is looked up on every keystroke instead of being cached. requireView
        // throws if the view has already been destroyed.
        val resultTv = requireView().findViewById<TextView>(ViewIds.textTv)
        resultTv.text = keyBuffer.toString()
    }

    companion object {
    }
}
