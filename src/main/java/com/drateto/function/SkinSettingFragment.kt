/*
 * Builds a skin-picker screen: a ViewPager holds one preview page per enabled skin code, and a tab
 * strip shows which one is chosen. onCreate reads the enabled codes from configuration, so it must
 * run before onCreateView builds the pages. Each page's view id holds its skin code, and both the
 * initial setup and every tab selection write that id to the preference store, while selectedIndex
 * tracks the current tab position. The action bar's left button either pops this fragment or, when
 * opened with the fromMode argument, sends an event with the show mode and theme and opens the
 * menu function.
 */
package com.drateto.function

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.`object`.PreferenceKeys
import com.drateto.variable.utility.ConfigLoader
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.SkinUtility
import com.drateto.widget.DratetoTabLayoutV2
import com.drateto.widget.DratetoViewPager
import storage.PreferenceStore
import intent.ActionManager
import skin.ColorKeys
import org.json.JSONException
import org.json.JSONObject

class SkinSettingFragment : BaseFragment() {

    private lateinit var layout: View
    /**
     * Parallel to titles: index i of both lists belongs to skin code enableSkins[i].
     */
    private var pageViews: ArrayList<View>? = null
    private var titles: ArrayList<String>? = null
    private var pagerAdapter: SkinPagerAdapter? = null
    private var viewPager: DratetoViewPager? = null
    private var tabLayout: DratetoTabLayoutV2? = null
    /**
     * A position in enableSkins and pageViews, not a skin code; onFromModeClick sends this
     * position as "theme".
     */
    private var selectedIndex = 0
    /**
     * Skin codes as strings, in tab order.
     */
    private lateinit var enableSkins: Array<String>
    /**
     * Set from the "fromMode" argument in setupActionBar and used there to choose the back
     * button's handler.
     */
    private var isFromMode = false

    private val backClickListener = View.OnClickListener { v -> onFromModeClick(v) }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {}
        override fun onTabUnselected(tab: TabLayout.Tab) {}
        // Moves the check image to the new tab and stores that page's id, so picking tab 2 of
        // "2,1,3,0" stores skin 3.
        override fun onTabSelected(tab: TabLayout.Tab) {
            val store = PreferenceStore(activity)
            store.load()
            selectedIndex = tab.position
            tabLayout?.setTabImageResources(
                selectedIndex,
                DrawableRes.ic_rect_check_normal,
                DrawableRes.ic_rect_check_pressed
            )
            // pageViews is only filled once onCreateView has run; the listener is attached at its
            // end.
            store.putInt(PreferenceKeys.skinSetting, pageViews!![selectedIndex].id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prop = ConfigLoader.getProperties(activity)
            .getProperty("SKIN_SETTING_ENABLE", "2,1,3,0")
        // With the default "2,1,3,0" this gives ["2","1","3","0"]. Entries are not trimmed, so a
        // spaced entry fails toInt in onCreateView.
        enableSkins = prop.split(",").toTypedArray()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setupActionBar(inflater, container)
        mainHost.setSlidingEnabled(false)

        layout = inflater.inflate(LayoutRes.fragment_skin_setting, container, false)
        layout.setBackgroundColor(SkinUtility.getSkinColor(ColorKeys.background))

        // The adapter is attached here with empty lists and replaced after the pages are built
        // below.
        viewPager = layout.findViewById<View>(IdRes2.viewpager) as DratetoViewPager
        tabLayout = layout.findViewById<View>(IdRes2.tabs) as DratetoTabLayoutV2
        pageViews = ArrayList()
        titles = ArrayList()
        pagerAdapter = SkinPagerAdapter(pageViews, titles!!)
        viewPager!!.adapter = pagerAdapter

        tabLayout?.let {
            it.visibility = View.VISIBLE
            it.setupWithViewPager(viewPager, true)
            it.removeAllTabs()
        }

        val store = PreferenceStore(activity)
        store.load()

        val prop = ConfigLoader.getProperties(activity)
        val defaultSkin = prop.getProperty("SKIN_SETTING_DEFAULT", "2").toInt()
        // The stored skin code, or the configured default when nothing has been stored yet.
        val skin = store.getInt(PreferenceKeys.skinSetting, defaultSkin)

        selectedIndex = 0
        // If no code matches the stored skin, selectedIndex stays 0. With "2,1,3,0" and stored
        // skin 3, it ends at 2.
        for (i in enableSkins.indices) {
            if (enableSkins[i].toInt() == skin) selectedIndex = i
            val pageView = LayoutInflater.from(activity)
                .inflate(LayoutRes.item_skin_setting_page, null)
            val image = pageView.findViewById<View>(IdRes2.image) as ImageView
            image.scaleType = ImageView.ScaleType.FIT_XY
            when (enableSkins[i]) {
                "0" -> image.setImageResource(DrawableRes.skin_original)
                "1" -> image.setImageResource(DrawableRes.skin_rich)
                "2" -> image.setImageResource(DrawableRes.skin_clear)
                "3" -> image.setImageResource(DrawableRes.skin_simple)
                else -> image.setImageResource(android.R.drawable.ic_dialog_info)
            }
            // The page id carries the skin code that gets stored on selection
            pageView.id = enableSkins[i].toInt()
            // Each tab title comes from a property named after the skin code, such as
            // SKIN_SETTING_3.
            titles?.add(properties.getProperty("SKIN_SETTING_" + enableSkins[i]))
            pageViews?.add(pageView)
        }
        // A fresh adapter over the filled lists, so the pager and tabs see every page.
        pagerAdapter = SkinPagerAdapter(pageViews, titles!!)
        viewPager?.adapter = pagerAdapter

        val tabsLayout = layout.findViewById<View>(IdRes2.tabsLayout) as RelativeLayout
        // Fixes the tab bar at 56dp, converted to pixels for this device.
        tabsLayout.layoutParams.height = DisplayUtil.dpToPx(activity, 56).toInt()

        tabLayout?.let {
            it.visibility = View.VISIBLE
            it.setupWithViewPager(viewPager, true)
            it.setTabTextSize(DisplayUtil.dpToPx(activity, 14))
            it.setTabIconSize(
                DisplayUtil.dpToPx(activity, 24).toInt(),
                DisplayUtil.dpToPx(activity, 24).toInt()
            )
            it.setTabImageResources(
                selectedIndex,
                DrawableRes.ic_rect_check_normal,
                DrawableRes.ic_rect_check_pressed
            )
            // Writes the resolved skin back, so a default or fallback choice is stored even if the
            // user never taps a tab.
            store.putInt(PreferenceKeys.skinSetting, pageViews!![selectedIndex].id)
        }
        // Opens the pager on the page of the current skin.
        viewPager?.currentItem = selectedIndex
        // Added last, so the setup above does not run the listener.
        tabLayout?.addOnTabSelectedListener(tabSelectedListener)

        return layout
    }

    private fun setupActionBar(inflater: LayoutInflater, container: ViewGroup?) {
        // Missing arguments count as false.
        isFromMode = arguments?.getBoolean("fromMode", false) ?: false
        val viewBar = inflater.inflate(LayoutRes.actionbar_normal, container, false)
        val action = actionBar()
        action.setDisplayShowCustomEnabled(true)
        action.setDisplayShowHomeEnabled(false)
        action.setBackgroundDrawable(null)
        action.customView = viewBar

        // The action bar views are found by tag, not by id.
        val back = viewBar.findViewWithTag<View>("BtnLeft") as Button
        back.text = properties.getProperty("OK", "")
        if (isFromMode) {
            back.setOnClickListener(backClickListener)
        } else {
            back.setOnClickListener { v -> onCloseClick(v) }
        }
        val viewTitle = viewBar.findViewWithTag<View>("Text") as TextView
        viewTitle.setTextColor(Color.WHITE)
        viewTitle.text = properties.getProperty("SKIN_SETTING_TITLE")
        val next = viewBar.findViewWithTag<View>("BtnRight") as Button
        next.visibility = View.GONE
    }

    /**
     * Reports the tab position as "theme", not the skin code stored in preferences.
     */
    private fun onFromModeClick(v: View) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("showMode", AppSettings.showMode)
            jsonObject.put("theme", selectedIndex)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sends the event before the menu is opened through mainHost.
        ActionManager.getInstance().sendEvent("First_ShowModeAndTheme", jsonObject)
        val args = Bundle()
        args.putString("FunctionType", "EventManager")
        args.putString("FunctionEvent", "Menu")
        mainHost.openFunction(args)
    }

    private fun onCloseClick(v: View) {
        parentFragmentManager.popBackStack()
    }

    /**
     * Serves prebuilt page views. It creates none and keeps them in memory while they are
     * off-screen.
     */
    private class SkinPagerAdapter(
        private val views: ArrayList<View>?,
        private val titles: ArrayList<String>
    ) : PagerAdapter() {

        override fun getCount(): Int {
            // Returns 0 when views is null, otherwise the number of titles. This relies on titles
            // and views having the same length.
            return (views ?: return 0).let { titles.size }
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Adds the prebuilt view at child index 0 and returns that same view as the page key
            // for isViewFromObject.
            container.addView(views!![position], 0)
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
            container.removeView(views!![position])
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
