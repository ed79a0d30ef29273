/*
 * Shows a confirmation screen for automatic product image matching and then tracks the progress of
 * that matching. The product count passed in through arguments is shown first. After that,
 * ProductImageMatcher.state, observed for the life of the view, drives renderState. renderState
 * switches visibility, button labels and progress text based on isRunning and hasTotal. The
 * confirm button starts a run through ProductImageMatcher.startMatching, and the close and cancel
 * buttons leave through the activity's back handling. Build the fragment with Factory.create so
 * the argument key matches the one read in onViewCreated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.voice.ProductImageMatcher
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentProductImageAutoMatchConfirmBinding
import cn.valririo.www.util.ClickGuard

class ProductImageAutoMatchConfirmFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds the binding only between onCreateView and onDestroyView. The binding getter throws if
     * it is used outside that window.
     */
    private var _binding: FragmentProductImageAutoMatchConfirmBinding? = null
    private val binding: FragmentProductImageAutoMatchConfirmBinding
        get() = _binding!!

    init {
        // Set at construction, so the value is already in place before any lifecycle callback
        // runs.
        fragmentType = 4
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentProductImageAutoMatchConfirmBinding.inflate(inflater, container, false)
        // rootView is pointed at the same inflated root that is returned, so the base class field
        // and the fragment's view match.
        rootView = binding.root
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the destroyed view hierarchy is not kept alive by this fragment.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment built without arguments, or without the key, shows a count of 0 until the
        // matcher reports a total.
        val productCount = arguments?.getInt("product_count", 0) ?: 0
        binding.matchCountTv.text = getString(R.string.menu_product_image_auto_match_count, productCount)
        binding.titleBar.findViewById<View>(R.id.close_ib).setOnClickListener(this)
        binding.cancelBtn.setOnClickListener(this)
        binding.confirmBtn.setOnClickListener(this)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. The
        // observer fires again with the current state each time a new view is created.
        ProductImageMatcher.state.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
    }

    private fun renderState(state: ProductImageMatcher.State) {
        // Skips rendering if the view is already gone, rather than using the throwing getter.
        val boundBinding = _binding ?: return
        boundBinding.matchProgressLl.visibility = if (state.hasTotal) View.VISIBLE else View.GONE
        boundBinding.matchLoading.visibility = if (state.isRunning) View.VISIBLE else View.GONE
        boundBinding.matchBackgroundHintTv.visibility = if (state.isRunning) View.VISIBLE else View.GONE
        // The confirm button is hidden while a run is in progress. buttonSpace copies its
        // visibility so the spacing disappears with it.
        boundBinding.confirmBtn.visibility = if (!state.isRunning) View.VISIBLE else View.GONE
        boundBinding.buttonSpace.visibility = boundBinding.confirmBtn.visibility
        boundBinding.confirmBtn.setText(
            if (state.hasTotal) {
                R.string.menu_product_image_auto_match_restart
            } else {
                R.string.menu_product_image_auto_match_start
            }
        )
        // Running shows the label for moving the run to the background, a finished run with a
        // total shows close, and the initial state shows cancel.
        boundBinding.cancelBtn.setText(
            when {
                state.isRunning -> R.string.menu_product_image_auto_match_background
                state.hasTotal -> R.string.close
                else -> R.string.cancel
            }
        )
        // Before any total exists, the argument count stays on screen and the progress section
        // stays hidden.
        if (!state.hasTotal) {
            return
        }

        boundBinding.matchCountTv.text = getString(R.string.menu_product_image_auto_match_count, state.totalCount)
        boundBinding.matchProgressBar.max = state.totalCount
        boundBinding.matchProgressBar.progress = state.processedCount
        // Example: running with 3 of 10 processed shows the progress text. Finished with 10
        // processed and 0 failed shows the success text. Finished with 2 failed shows the result
        // text with 10 and 2.
        boundBinding.matchProgressTv.text = when {
            state.isRunning -> getString(R.string.menu_product_image_auto_match_progress, state.processedCount, state.totalCount)
            state.failedRequestCount == 0 -> getString(R.string.menu_product_image_auto_match_result_success, state.processedCount)
            else -> getString(R.string.menu_product_image_auto_match_result, state.processedCount, state.failedRequestCount)
        }
    }

    override fun onClick(v: View?) {
        // Taps that come too quickly after the previous one are ignored for every button.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.close_ib, R.id.cancelBtn -> {
                activity?.onBackPressed()
            }
            R.id.confirmBtn -> {
                // Reads the matcher's current state directly, so a second start is refused even if
                // the screen has not re-rendered yet.
                if (ProductImageMatcher.currentState.isRunning) {
                    return
                }
                // A false result from startMatching means there was nothing to match and shows a
                // toast. On success the content scrolls back to the top so the progress section is
                // visible.
                if (ProductImageMatcher.startMatching()) {
                    binding.matchContentSv.scrollTo(0, 0)
                } else {
                    showToast(R.string.menu_product_image_auto_match_empty)
                }
            }
        }
    }

    companion object Factory {
        fun create(productCount: Int): ProductImageAutoMatchConfirmFragment = ProductImageAutoMatchConfirmFragment().apply {
            arguments = Bundle().apply {
                putInt("product_count", productCount)
            }
        }
    }
}
