/*
 * Shows one tab per stock group, each listing that group's codes in a two-column grid, and lets
 * the user flip a per-code flag in NewsChannelViewModel, one code at a time or all at once. The
 * view model's groupNames set the tab titles and page count of a ViewPager. PageAdapter fills each
 * page from viewModel.selectGroup(position) and hands the codes to a CustomListAdapter. Every
 * toggle writes to the view model and then refreshes the whole PageAdapter, so the select-all
 * state and item icons are always re-read from the view model rather than kept in views. Leaving
 * through the hardware back key or the custom back button notifies the target fragment, then pops
 * the back stack.
 */
package com.drateto.function.news

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayoutMediator
import com.drateto.function.BaseFragment
import com.drateto.function.IdRes
import com.drateto.function.LayoutRes
import com.drateto.variable.`object`.IVariableFunction
import com.drateto.variable.utility.DisplayUtil
import app.news.binding.FragmentNewsChannelEditSubscribeBinding
import app.news.binding.NewsChannelEditSubscribeListBinding
import app.news.binding.NewsChannelEditSubscribePageBinding
import app.net.ServerInfo
import toast.DialogUtil

class NewsChannelEditSubscribe : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below throws if
     * read outside that window.
     */
    private var _binding: FragmentNewsChannelEditSubscribeBinding? = null
    /**
     * Created in onCreateView; the observers in onViewCreated and the view holders rely on it, so
     * they depend on onCreateView running first.
     */
    private lateinit var pageAdapter: PageAdapter

    private val binding get() = _binding!!

    private val viewModel: NewsChannelViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Set before super.onCreateView runs, so the base implementation can read it during that
        // call.
        hasCustomActionBar = true
        super.onCreateView(inflater, container, savedInstanceState)

        /// 自行客製化 ActionBar
        val customActionBar = inflater.inflate(
            LayoutRes.actionbar_news_channel_edit_subscribe,
            container,
            false
        )

        // back
        val btnBack = customActionBar.findViewById<View>(IdRes.back)
        // Takes the same exit path as the hardware back key in onKeyDown.
        btnBack.setOnClickListener { v -> this.onBackButtonClick(v) }
        (mActivity as IVariableFunction).registerBackButton(btnBack)

        // info
        val btnInfo = customActionBar.findViewById<View>(IdRes.info)
        btnInfo.visibility = View.VISIBLE

        // dpToPx returns a fractional pixel value; toInt truncates it for layout params.
        btnInfo.layoutParams.width = DisplayUtil.dpToPx(mActivity, 25).toInt()
        btnInfo.layoutParams.height = DisplayUtil.dpToPx(mActivity, 25).toInt()

        btnInfo.setOnClickListener { v -> this.onInfoButtonClick(v) }

        // title
        val textTitle = customActionBar.findViewById<View>(IdRes.title) as TextView
        // The size is passed in px units because dpToPx has already scaled it; the default sp unit
        // would scale it a second time.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(mActivity, 18))
        textTitle.gravity = Gravity.CENTER
        textTitle.text = "編輯訂閱個股"

        actionBar.customView = customActionBar
        // setDisplayOptions with one flag clears every other display option, so only the custom
        // view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar.show()

        _binding = FragmentNewsChannelEditSubscribeBinding.inflate(
            inflater,
            container,
            false
        )

        pageAdapter = PageAdapter()
        binding.viewPager.adapter = pageAdapter
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment keeps no references to destroyed views.
        _binding = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here and true is returned, so the base handler never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popBackStackWithResult()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.viewModel?.let {
            it.groupNames.observe(viewLifecycleOwner) {
                // Tab titles come from the same array by position; a null array gives null titles.
                TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                    tab.text = it?.get(position)
                }.attach()
                // Only the page count depends on this array; a null array gives zero pages.
                pageAdapter.setPages(it)
                pageAdapter.notifyDataSetChanged()
            }
            it.groupData.observe(viewLifecycleOwner) {
                it?.getString("gid")
            }
            // Rebinding refreshes the names each row gets from viewModel.getItem.
            it.quotes.observe(viewLifecycleOwner) {
                pageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onPacketReceived(data: ServerInfo?) {
        // A null packet throws at the assertion. Only a packet with port 0 and address "S" reloads
        // quotes, and the quotes observer then rebinds the pages.
        if (data!!.port == 0 && data.address == "S") {
            viewModel.loadQuotes()
        }
    }

    private fun onBackButtonClick(v: View) {
        popBackStackWithResult()
    }

    private fun onInfoButtonClick(v: View) {
        val dialog = DialogUtil.builder(mActivity)
            .setTitle("訊息")
            .setMessage("1. 此內容為您的自選群組個股，您可訂閱或取消該商品之新聞。\n2. 如需新增個股請於「自選報價」功能操作")
            .setPositiveButton("關閉", null)
            .create()
        dialog.show()
    }

    fun popBackStackWithResult() {
        val target = targetFragment
        // Does nothing if there is no target; otherwise it passes 10002 as both request and result
        // code with no Intent, before the pop.
        target?.onActivityResult(10002, 10002, null)
        parentFragmentManager.popBackStack()
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {
        private var pages: Array<String>? = null

        override fun getItemCount(): Int {
            return pages?.size ?: 0
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Page content comes from the view model by position, not from the pages array.
            holder.bindPage(viewModel.selectGroup(position), position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val binding = NewsChannelEditSubscribePageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return PageViewHolder(binding)
        }

        fun setPages(pages: Array<String>?) {
            this.pages = pages
        }

        inner class PageViewHolder(private val binding: NewsChannelEditSubscribePageBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                // Each page holder creates its grid adapter once and reuses it on every rebind.
                binding.pageList.adapter = CustomListAdapter()
                binding.pageList.layoutManager = GridLayoutManager(binding.root.context, 2)
                binding.textSelectAll.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToPx(mActivity, 17)
                )
            }

            fun bindPage(data: Bundle, position: Int) {
                // The bundle must hold a string array under "data"; a missing array throws here.
                val codes = data.getStringArray("data")!!
                var selected = 0

                // Counts the codes for which isUnsubscribed is true. Example: 3 codes with all 3
                // true selects the icon; with 2 true it stays clear.
                for (code in codes) {
                    if (viewModel.isUnsubscribed(code)) {
                        selected++
                    }
                }

                binding.iconSelectAll.isSelected = selected == codes.size
                // Shows the group's total code count, e.g. 全選(3) for three codes.
                binding.textSelectAll.text = "全選(${codes.size})"
                // Replaced on each bind, so the listener captures this page's current codes.
                binding.clickSelectAll.setOnClickListener {
                    binding.iconSelectAll.let {
                        it.isSelected = !it.isSelected
                    }

                    // Writes only the codes whose flag disagrees with the new icon state. Example:
                    // icon now selected and codes A (true) and B (false) means only B gets
                    // setSubscribed(B, true).
                    for (stockCode in codes) {
                        if (binding.iconSelectAll.isSelected) {
                            if (!viewModel.isUnsubscribed(stockCode)) {
                                viewModel.setSubscribed(stockCode, true)
                            }
                        } else {
                            if (viewModel.isUnsubscribed(stockCode)) {
                                viewModel.setSubscribed(stockCode, false)
                            }
                        }
                    }
                    // Rebinds every page, so the select-all icon and row icons are re-derived from
                    // the view model.
                    pageAdapter.notifyDataSetChanged()
                }

                (binding.pageList.adapter as CustomListAdapter).apply {
                    setItems(codes)
                    notifyDataSetChanged()
                }
            }
        }
    }

    private inner class CustomListAdapter :
        RecyclerView.Adapter<CustomListAdapter.ItemViewHolder>() {
        private var items: Array<String>? = null

        override fun getItemCount(): Int = items?.size ?: 0

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
            holder.bind(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = NewsChannelEditSubscribeListBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemViewHolder(binding)
        }

        fun setItems(items: Array<String>?) {
            this.items = items
        }

        fun getItems(): Array<String>? {
            return items
        }

        private inner class ItemViewHolder(private val binding: NewsChannelEditSubscribeListBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                binding.textName.setTextSize(DisplayUtil.dpToPx(mActivity, 17))
                binding.textName.setTextMargin(0)
                binding.textName.setGravity(Gravity.LEFT)
                binding.textCode.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToPx(mActivity, 14)
                )
                // Every row gets a fixed height of 64dp converted to whole pixels.
                binding.root.layoutParams.height = DisplayUtil.dpToPx(mActivity, 64).toInt()
            }

            fun bind(position: Int) {
                // Falls back to an empty code when the item array is null.
                val code = getItems()?.get(position) ?: ""
                binding.textCode.text = code

                // Codes containing ".US" show the raw code as the name and hide the code line.
                // Other codes look up their item in the view model, and the name view reads its
                // "NAME" key.
                if (code.contains(".US")) {
                    binding.textName.setText(code)
                    binding.textName.setSTKItem(null)
                    binding.textCode.visibility = View.GONE
                    binding.textName.setStkItemKey(null)
                } else {

                    val item = viewModel.getItem(code)
                    binding.textName.setText(null)
                    binding.textName.setSTKItem(item)
                    binding.textCode.visibility = View.VISIBLE
                    binding.textName.setStkItemKey("NAME")

                }
                binding.textName.invalidate()

                // The row icon mirrors isUnsubscribed for this code.
                binding.iconSelect.isSelected = viewModel.isUnsubscribed(code)
                binding.root.setOnClickListener {
                    // Passes the inverse of the current icon state, then refreshes every page so
                    // this row and its page's select-all icon redraw from the view model.
                    viewModel.setSubscribed(code, !binding.iconSelect.isSelected)
                    pageAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
