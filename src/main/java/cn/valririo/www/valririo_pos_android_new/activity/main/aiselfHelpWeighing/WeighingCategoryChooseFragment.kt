/*
 * Lets the user choose and order the categories kept in TableStatusDao as AiQuickCashCategory
 * rows, and toggle the "search_hide_ctg_product" flag. loadCategories fills allOptions from
 * CategoryRepository and rebuilds chosenOptions, from the saved rows or from the current picks.
 * rebuildDisplayList then derives displayOptions for a three-column grid: chosen options first,
 * the rest next, and a trailing add entry. Taps toggle a choice, and a long-press drag reorders
 * only the chosen prefix. Saving replaces every stored row with the chosen list in its current
 * order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.mo.AiQuickCashCategory
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.product.PopupAddCategoryFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterWeighingChooseCategoryBinding
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentWeighingCategoryChooseBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.view.NpaGridLayoutManager
import cn.valririo.www.vo.SdkCategoryOption
import app.db.CategoryRepository
import data.TableStatusDao
import app.voice.SpUtils
import com.squareup.otto.Subscribe as h_2

class WeighingCategoryChooseFragment : BaseFragment(), View.OnClickListener {

    /**
     * Cleared in onDestroyView; every handler that touches views returns early while it is null.
     */
    private var binding: FragmentWeighingCategoryChooseBinding? = null

    /**
     * The chosen options, in order. Their index becomes categoryOrder on save, and they always
     * fill the first chosenOptions.size slots of displayOptions.
     */
    private val chosenOptions = ArrayList<SdkCategoryOption>()

    // Chosen options first, then the rest, then a trailing null for the "add category" entry
    private val displayOptions = ArrayList<SdkCategoryOption?>()

    /**
     * Holds at most one option per category uid.
     */
    private var allOptions: List<SdkCategoryOption> = emptyList()

    private var adapter: CategoryAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * True only while ItemTouchHelper is in the drag state; taps and saves are ignored while it is
     * set.
     */
    private var dragging: Boolean = false

    init {
        fragmentType = 4
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_weighing_category_choose, container, false)
        binding = FragmentWeighingCategoryChooseBinding.bind(rootView)
        onRootViewInflated()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return

        binding.closeTv.setOnClickListener(this)
        binding.saveTv.setOnClickListener(this)
        binding.searchHideCtgProductLl.setOnClickListener(this)

        // Defaults to activated when no value has been stored yet.
        binding.searchHideCtgProductLl.isActivated = SpUtils.getBoolean2("search_hide_ctg_product", true)

        binding.categoryRv.layoutManager = NpaGridLayoutManager(requireContext(), 3)
        val spacing = resources.getDimensionPixelSize(R.dimen.dp_20)
        binding.categoryRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Offsets go only on the right and bottom of each cell, so items are spaced apart
                // without a leading gap.
                outRect.set(0, 0, spacing, spacing)
            }
        })

        adapter = CategoryAdapter()
        binding.categoryRv.adapter = adapter
        // The drag helper attaches to categoryRv, so it must be set up after the binding and
        // adapter exist.
        setupDragHelper()

        // On first display the selection comes from the stored rows, not from memory.
        loadCategories(restoreSavedSelection = true)
    }

    override fun onDestroyView() {
        // The helper is detached before the adapter is dropped, so it holds no reference to the
        // old RecyclerView.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
        binding?.categoryRv?.adapter = null
        adapter = null
        dragging = false
        super.onDestroyView()
        binding = null
    }

    override fun onClick(v: View?) {
        val binding = this.binding ?: return
        when (v?.id) {
            R.id.closeTv -> activity?.onBackPressed()
            R.id.saveTv -> {
                // A save that arrives mid-drag or as a rapid repeat click is dropped.
                if (dragging || ClickGuard.isFastClick()) {
                    return
                }

                // Full replace: all rows are deleted, then one is inserted per chosen option. For
                // example, chosen [B, A] stores B with order 0 and A with order 1.
                TableStatusDao.getInstance().deleteAll()
                chosenOptions.forEachIndexed { index, option ->
                    val savedCategory = AiQuickCashCategory().apply {
                        categoryOrder = index
                        name = option.sdkCategory.name
                        uid = option.sdkCategory.uid
                    }

                    TableStatusDao.getInstance().insert(savedCategory)
                }
                // The toggle is persisted only here; closing with closeTv discards the change.
                SpUtils.putBoolean2("search_hide_ctg_product", binding.searchHideCtgProductLl.isActivated)
                setResult(-1, null)
                activity?.onBackPressed()
            }
            R.id.search_hide_ctg_product_ll -> {
                // isActivated serves as the on/off state of this toggle.
                binding.searchHideCtgProductLl.isActivated = !binding.searchHideCtgProductLl.isActivated
            }
            else -> Unit
        }
    }

    @h_2
    fun onRefreshEvent(event: RefreshEvent) {
        // Only type 27 triggers a reload. It keeps the in-memory picks and refreshes the list of
        // available categories.
        if (event.type == 27) {
            loadCategories(restoreSavedSelection = false)
        }
    }

    /**
     * Rebuilds allOptions and chosenOptions, then the display list. The restoreSavedSelection
     * argument picks the source of the selection: true reads the stored rows, false reuses
     * chosenOptions.
     */
    private fun loadCategories(restoreSavedSelection: Boolean) {
        this.binding ?: return

        val cacheCategories = CategoryRepository.getInstance().getCategoryOptions()
        // distinctBy keeps the first option for each uid. A null result from the repository yields
        // an empty list.
        allOptions = cacheCategories
            ?.distinctBy { it.sdkCategory.uid }
            ?: emptyList()

        val optionByCategoryUid = allOptions.associateBy { it.sdkCategory.uid }
        val selectedUids = mutableListOf<Long>()
        if (restoreSavedSelection) {
            // Stored rows are sorted by categoryOrder, so the saved order is restored.
            val saved = TableStatusDao.getInstance().searchDatas(null, null)
            saved.sortedWith(CategoryOrderComparator()).forEach { selectedUids.add(it.uid) }
        } else {
            // The current picks are copied before chosenOptions is cleared below, which keeps
            // their order.
            chosenOptions.forEach { selectedUids.add(it.sdkCategory.uid) }
        }

        chosenOptions.clear()
        // Duplicate uids are dropped, and so are uids with no current option. For example, saved
        // uids [5, 9, 5, 7] with options for 5 and 9 give chosen [opt5, opt9].
        selectedUids.distinct().forEach { uid ->
            optionByCategoryUid[uid]?.let { chosenOptions.add(it) }
        }

        rebuildDisplayList()
    }

    /**
     * Rebuilds the display list from chosenOptions and allOptions. For example, chosen [B] and all
     * [A, B, C] give [B, A, C, null].
     */
    private fun rebuildDisplayList() {
        val chosenUids = chosenOptions.map { it.sdkCategory.uid }.toSet()
        displayOptions.clear()
        displayOptions.addAll(chosenOptions)
        allOptions.forEach { option ->
            if (!chosenUids.contains(option.sdkCategory.uid)) {
                displayOptions.add(option)
            }
        }
        displayOptions.add(null)
        // The whole list is refreshed because positions shift whenever the selection changes.
        adapter?.notifyDataSetChanged()
    }

    private fun toggleSelection(position: Int) {
        if (binding == null || dragging) {
            return
        }
        // Guards against RecyclerView.NO_POSITION (-1) and stale positions from a click during a
        // layout change.
        if (position !in displayOptions.indices) {
            return
        }
        val option = displayOptions[position]
        if (option == null) {
            (activity as? BaseActivity)?.showFragment(PopupAddCategoryFragment.newInstance())
            return
        }

        // Matching is by uid, so an equal category is found even if the object differs.
        val chosenIndex = chosenOptions.indexOfFirst { it.sdkCategory.uid == option.sdkCategory.uid }
        if (chosenIndex >= 0) {
            chosenOptions.removeAt(chosenIndex)
        } else {
            // A newly chosen option is appended, so it appears at the end of the chosen prefix.
            chosenOptions.add(option)
        }
        rebuildDisplayList()
    }

    private fun setupDragHelper() {
        val callback = object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean = true

            override fun isItemViewSwipeEnabled(): Boolean = false

            // Only items inside the chosen prefix can move, in any direction. Unchosen items and
            // the add entry return 0, which means they cannot be dragged.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                val position = viewHolder.adapterPosition
                return if (position in chosenOptions.indices) {
                    makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                } else {
                    0
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // A move is refused unless both ends lie in the chosen prefix, which keeps
                // unchosen items and the add entry in place.
                if (from !in chosenOptions.indices || to !in chosenOptions.indices || from == to) {
                    return false
                }
                // Both lists are moved the same way, so the prefix stays in step without a full
                // rebuild. For example, from 0 to 2 on chosen [A, B, C] gives [B, C, A].
                val moved = chosenOptions.removeAt(from)
                chosenOptions.add(to, moved)
                val movedDisplay = displayOptions.removeAt(from)
                displayOptions.add(to, movedDisplay)
                adapter?.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun canDropOver(
                recyclerView: RecyclerView,
                current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Stops a dragged item from being dropped over an unchosen slot.
                val position = target.adapterPosition
                return position in chosenOptions.indices
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // When the drop ends, actionState is no longer the drag state, so dragging resets
                // and saveTv is enabled again.
                dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
                binding?.saveTv?.isEnabled = !dragging
                if (dragging) {
                    viewHolder?.itemView?.alpha = 0.85f
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Restores the alpha lowered during the drag, because the view may be reused by
                // another item.
                viewHolder.itemView.alpha = 1f
            }
        }
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(binding?.categoryRv)
    }

    private inner class CategoryAdapter : RecyclerView.Adapter<CategoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val itemBinding = AdapterWeighingChooseCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return CategoryViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            // An item counts as selected purely by its position within the chosen prefix.
            holder.bind(displayOptions[position], position < chosenOptions.size)
        }

        override fun getItemCount(): Int = displayOptions.size
    }

    private inner class CategoryViewHolder(
        private val itemBinding: AdapterWeighingChooseCategoryBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        init {
            itemBinding.root.setOnClickListener {
                // The position is read when the click happens, so it reflects any moves made since
                // binding.
                toggleSelection(adapterPosition)
            }
        }

        fun bind(option: SdkCategoryOption?, selected: Boolean) {
            // The null entry shows only the add icon, and a real option shows only its category
            // layout.
            itemBinding.addIv.visibility = if (option == null) View.VISIBLE else View.GONE
            itemBinding.categoryLl.visibility = if (option != null) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the cell size the same whether or not the item is
            // selected.
            itemBinding.stateIv.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            itemBinding.root.setBackgroundResource(
                if (selected) R.drawable.weighing_category_checked else R.drawable.weighing_category_unchecked
            )
            // The null add entry gets an empty name.
            itemBinding.nameTv.text = option?.sdkCategory?.name.orEmpty()
        }
    }

    private class CategoryOrderComparator : Comparator<AiQuickCashCategory> {
        override fun compare(o1: AiQuickCashCategory, o2: AiQuickCashCategory): Int {
            // Sorts ascending by categoryOrder. sortedWith is stable, so rows with equal orders
            // keep their stored sequence.
            return compareValues(o1.categoryOrder, o2.categoryOrder)
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all its state is loaded in onViewCreated.
         */
        fun newInstance(): WeighingCategoryChooseFragment {
            return WeighingCategoryChooseFragment()
        }
    }
}
