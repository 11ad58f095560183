/*
 * Shows one news item from a list handed in through the fragment arguments, either as a web
 * article in a WebView or as a YouTube video, with previous and next buttons that move through the
 * list. onViewCreated picks the current item from the arguments or the saved state.
 * updateVideoVisibility then asks the view model for related-stock data, and its LiveData
 * observers fill a text line of clickable stock names. A click on a name queries the view model
 * again, and the stockItem observer opens the stock action dialog. AppSettings.refreshCount
 * chooses between a custom action bar (0) and the in-layout top bar, and the value 2 adds portrait
 * checks before orientation is unlocked. The theme, the text zoom and the orientation lock are
 * state shared across these methods, and onCreateView must run first because it builds the
 * binding, the preference store and the orientation listener.
 */
package com.drateto.function.news

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news.binding.ActionBarNewsChannelDetailBinding
import app.news.binding.FragmentStockNewsDetailV2Binding
import app.news.binding.NewsChannelDetailStockBinding
import app.news.binding.NewsChannelDetailTitleBinding
import app.plugin.ServiceLocator
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drateto.function.BaseFragment
import com.drateto.function.DrawableRes
import com.drateto.function.IdRes2
import com.drateto.function.LayoutRes
import com.drateto.function.WarrantDialogPresenter as StockActionMenu
import com.drateto.function.StringRes
import com.drateto.function.kernal.MainActivity
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.`object`.EnumSet
import com.drateto.variable.`object`.IVariableFunction
import com.drateto.variable.`object`.PreferenceKeys
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.`object`.news.GetNewsData
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.StringUtil
import com.drateto.variable.utility.ToastUtil
import com.drateto.widget.SwitchButton
import com.drateto.widget.WarrantActionDialog
import util.DebugConfig
import storage.PreferenceStore
import intent.AccessChecker
import observer.ItemObserver
import model.RelatedStock
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class StockNewsDetailV2 : BaseFragment(), ItemObserver {
    /**
     * Built lazily by showFontSizePopup and set back to null by reloadNews, so the next open
     * rebuilds it for the new item's source type.
     */
    private var mFontPopup: PopupWindow? = null
    private lateinit var mBinding: FragmentStockNewsDetailV2Binding
    /**
     * Set in onViewCreated from the arguments or the saved state; the navigation methods
     * dereference it with !!, so it must be non-null after that point.
     */
    private var newsList: ArrayList<GetNewsData>? = null
    private var currentNews: GetNewsData? = null
    /**
     * Index into newsList; showNextNews and showPrevNews clamp it to 0..size-1.
     */
    private var currentIndex = 0
    /**
     * Created and loaded in onCreateView; it persists the text zoom index under "WebViewSize".
     */
    private var preferenceStore: PreferenceStore? = null
    /**
     * Themed URL of the item being loaded; when that page finishes, NewsWebViewClient clears the
     * WebView history once so the back key cannot return to the about:blank page loaded just
     * before it.
     */
    private var lastUrl: String? = null
    /**
     * Index into textZoomSizes, kept in 0..4 by the zoom buttons and by the check in onCreateView.
     */
    private var textZoomIndex = 0
    /**
     * Percent values for WebSettings.textZoom, one per zoom step.
     */
    private val textZoomSizes = intArrayOf(100, 115, 130, 145, 160)
    private var youtubeFragment: YouTubePlayerSupportFragment? = null
    private var youtubePlayer: YouTubePlayer? = null
    private var isFullscreen = false
    private var orientationListener: OrientationEventListener? = null
    /**
     * Set when the player finishes initializing and reset in onDestroyView; applyThemeColors
     * passes a video URL to the player only while this is true.
     */
    private var isPlayerReady = false
    /**
     * Despite its name, this holds the share-menu ListPopupWindow that onViewCreated builds.
     */
    private var relatedPopup: ListPopupWindow? = null
    /**
     * Whether the related-stock list is expanded; toggleRelatedStocks flips it and reloadNews
     * resets it to collapsed.
     */
    private var isRelatedVisible = false
    /**
     * Non-null only when refreshCount is 0, because only that branch of onCreateView inflates the
     * custom action bar.
     */
    private var actionBarBinding: ActionBarNewsChannelDetailBinding? = null
    private val viewModel: StockNewsDetailV2ViewModel by viewModels()
    /**
     * Enables both arrows, then disables previous at the first item or next at the last item.
     */
    private fun updateNavButtons() {
        // With refreshCount 0 the arrows live in the custom action bar, otherwise in the
        // fragment's own layout.
        if (AppSettings.refreshCount == 0) {
            val bar = actionBarBinding!!
            bar.previousIcon.setEnabled(true)
            bar.nextIcon.setEnabled(true)
            if (currentIndex == 0) {
                bar.previousIcon.setEnabled(false)
            } else if (currentIndex == newsList!!.size - 1) {
                bar.nextIcon.setEnabled(false)
            }
        } else {
            mBinding.previousIcon.setEnabled(true)
            mBinding.nextIcon.setEnabled(true)
            if (currentIndex == 0) {
                mBinding.previousIcon.setEnabled(false)
            } else if (currentIndex == newsList!!.size - 1) {
                mBinding.nextIcon.setEnabled(false)
            }
        }
    }

    /**
     * Adds a theme query to the URL for sources 2 and 3, using the light-mode preference (default
     * light), so "u" becomes "u?theme=light" or "u?theme=dark"; URLs from other sources come back
     * unchanged.
     */
    private fun appendThemeParam(url: String?): String? {
        var result = url
        val data = currentNews
        // Because && binds tighter than ||, this reads as "current item exists and its source type
        // is 2 or 3".
        if (data != null && data.sourceType == 2 || data != null && data.sourceType == 3) {
            val store = PreferenceStore(hostActivity)
            store.setChannel("NewChannel")
            if (store.getBoolean(PreferenceKeys.newsChannelLightMode, true)) {
                result = "$result?theme=light"
            } else {
                result = "$result?theme=dark"
            }
        }
        return result
    }

    /**
     * Receives the asynchronous result of the initialize call in onCreateView, stores the player
     * and wires it to the host activity.
     */
    private inner class YouTubePlayerListener : YouTubePlayer.OnInitializedListener {
        override fun onInitializationSuccess(
            provider: YouTubePlayer.Provider,
            player: YouTubePlayer,
            wasRestored: Boolean,
        ) {
            // Marked ready even for a restored player, so applyThemeColors can hand it URLs.
            isPlayerReady = true
            // The setup below runs only for a fresh player, not for a restored one.
            if (!wasRestored) {
                youtubePlayer = player
                if (hostActivity is MainActivity) {
                    (hostActivity as MainActivity).setYoutubePlayer(youtubePlayer)
                }
                player.let {
                    it.c(false)
                    it.h(1)
                    it.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                    // Copies the fullscreen state into the field and into MainActivity; leaving
                    // fullscreen forces portrait again.
                    it.setOnFullscreenListener { isFullscreen ->
                        this@StockNewsDetailV2.isFullscreen = isFullscreen
                        if (hostActivity is MainActivity) {
                            (hostActivity as MainActivity).setYoutubePlaying(isFullscreen)
                        }
                        if (!isFullscreen) {
                            hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                    val data = currentNews
                    // At start-up only a video item gives its URL to the player; later item
                    // changes reach the player through applyThemeColors.
                    if (data != null && data.mediaType == 1) {
                        it.b(currentNews?.url)
                    }
                }
            }
        }

        override fun onInitializationFailure(
            provider: YouTubePlayer.Provider,
            result: YouTubeInitializationResult,
        ) {
            // The toast shows the failure result's name inside the message.
            ToastUtil.show(hostActivity, "Youtube播放異常(" + result.name + ")")
        }
    }

    /**
     * At the last index the index stays put, so pressing next there reloads the same item; with
     * size 3 and index 2, currentIndex stays 2.
     */
    private fun showNextNews() {
        if (currentIndex == newsList!!.size - 1) {
            currentIndex = newsList!!.size - 1
        } else {
            currentIndex++
        }
        currentNews = newsList?.get(currentIndex)
        updateNavButtons()
        reloadNews()
    }

    /**
     * Clamps at 0 in the same way, so pressing previous on the first item reloads it.
     */
    private fun showPrevNews() {
        if (currentIndex == 0) {
            currentIndex = 0
        } else {
            currentIndex--
        }
        currentNews = newsList?.get(currentIndex)
        updateNavButtons()
        reloadNews()
    }

    /**
     * Builds the related line for articles: the fixed prefix, then each URL-decoded stock name
     * covered by a CodeClickSpan for its stock ID, with a one-character separator between names. A
     * null array leaves only the prefix.
     */
    private fun showRelatedStocks(stocks: Array<RelatedStock>?) {
        val sb = SpannableStringBuilder("相關：")
        // i tracks where the next name starts: the prefix has length 3, so a two-character first
        // name gets a span over 3..5, and i becomes 5 and then 6 after the separator.
        var i = sb.length
        if (stocks != null) {
            for (j in stocks.indices) {
                val name = URLDecoder.decode(stocks[j].stockName)
                sb.append(name)
                val span = CodeClickSpan(stocks[j].stockId)
                // The span covers exactly the name just appended, from i up to the current end.
                sb.setSpan(span, i, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                i += name.length
                if (j != stocks.size - 1) {
                    sb.append("，")
                    // The step of 1 matches the one-character separator; a longer separator would
                    // shift every later span.
                    i++
                }
            }
        }
        mBinding.text.text = sb
    }

    /**
     * Same construction as showRelatedStocks, but it takes a List and writes into the text line
     * shown under the video.
     */
    private fun showRelatedStockList(stocks: List<RelatedStock>?) {
        val sb = SpannableStringBuilder("相關：")
        var i = sb.length
        if (stocks != null) {
            for (j in 0 until stocks.size) {
                val name = URLDecoder.decode(stocks[j].stockName)
                sb.append(name)
                val span = CodeClickSpan(stocks[j].stockId)
                sb.setSpan(span, i, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                i += name.length
                if (j != stocks.size - 1) {
                    sb.append("，")
                    i++
                }
            }
        }
        mBinding.videoRelativeText.text = sb
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onEmptyClick(view: View) {
        // Does nothing
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLandscapeBackClick(view: View) {
        // Reports two results to the parent fragment, first with request code 10001 and then with
        // 10000.
        parentFragment?.onActivityResult(10001, 1, null)
        parentFragment?.onActivityResult(10000, 0, null)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onFontButtonClick(view: View) {
        showFontSizePopup(view as ImageView)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPrevClick(view: View) {
        showPrevNews()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNextClick(view: View) {
        showNextNews()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBackClick(view: View) {
        // A sub page first reports request code 10000 to its parent, and then the fragment is
        // popped in both cases.
        if (isSubPage) {
            parentFragment?.onActivityResult(10000, 0, null)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Always anchors the popup to the action bar's font icon, whichever view was clicked.
     */
    private fun onActionFontClick(binding: ActionBarNewsChannelDetailBinding, view: View) {
        showFontSizePopup(binding.fontIcon)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onActionPrevClick(view: View) {
        showPrevNews()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onActionNextClick(view: View) {
        showNextNews()
    }

    /**
     * Positions follow ShareMenuAdapter's labels: 0 sends the themed link as text through a
     * chooser, 1 opens it with ACTION_VIEW, 2 copies it to the clipboard, and 3 does nothing but
     * dismiss the popup.
     */
    private fun onShareMenuItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long,
    ) {
        val data = currentNews
        val link = appendThemeParam(data?.url)
        when (position) {
            0 -> {
                val intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, link)
                intent.setType("text/plain")
                startActivity(Intent.createChooser(intent, null))
            }

            1 -> {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(link)), null))
            }

            2 -> {
                val cm =
                    hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("URL", link))
                ToastUtil.show(hostActivity, "已複製連結")
            }
        }
        // Every choice, including the last label, closes the popup.
        relatedPopup?.dismiss()
    }

    // Media type 0 shows the web article, 1 shows the YouTube video
    private fun updateVideoVisibility() {
        // Any other mediaType, or a missing item, changes no visibility and loads nothing.
        val data = currentNews
        when (data?.mediaType) {
            0 -> {
                mBinding.groupVideo.visibility = View.GONE
                mBinding.scrollView.visibility = View.VISIBLE
                // A playing video is paused when switching to an article, and any exception from
                // the player is ignored.
                try {
                    val yp = youtubePlayer
                    if (yp != null && yp.e()) {
                        yp.pause()
                    }
                } catch (_: Exception) {
                }
                // The result arrives through the newsInfo observer, which fills the article's
                // related line.
                viewModel.loadNewsInfo(currentNews?.newsId)
            }

            1 -> {
                mBinding.groupVideo.visibility = View.VISIBLE
                mBinding.scrollView.visibility = View.GONE
                // The result arrives through the newsItem observer, which fills the related line
                // under the video.
                viewModel.loadNewsItem(currentNews?.newsId)
            }
        }
    }

    /**
     * First colors the views: sources 2 and 3 follow light or dark mode for the text, the WebView
     * and the root, while other sources only recolor the text and keep the WebView and root white.
     * Then it loads content by media type. Because the theme switch calls this method, toggling
     * the theme also reloads the page.
     */
    private fun applyThemeColors() {
        val store = PreferenceStore(hostActivity)
        store.setChannel("NewChannel")
        val isDay = store.getBoolean(PreferenceKeys.newsChannelLightMode, true)
        val data = currentNews
        if (data != null && data.sourceType == 2 || data != null && data.sourceType == 3) {
            if (isDay) {
                mBinding.text.setBackgroundColor(-855310)
                mBinding.text.setTextColor(-15064795)
                mBinding.webView.setBackgroundColor(Color.WHITE)
                mBinding.root.setBackgroundColor(Color.WHITE)
            } else {
                mBinding.text.setBackgroundColor(-15526119)
                mBinding.text.setTextColor(-3618616)
                mBinding.webView.setBackgroundColor(-15526119)
                mBinding.root.setBackgroundColor(-15526119)
            }
        } else {
            if (isDay) {
                mBinding.text.setBackgroundColor(-855310)
                mBinding.text.setTextColor(-15064795)
            } else {
                mBinding.text.setBackgroundColor(-15526119)
                mBinding.text.setTextColor(-3618616)
            }
            mBinding.webView.setBackgroundColor(Color.WHITE)
            mBinding.root.setBackgroundColor(Color.WHITE)
        }
        when (currentNews?.mediaType) {
            0 -> {
                // An article loads its themed URL, so the page matches the light or dark setting.
                val url = appendThemeParam(currentNews?.url)
                if (url != null) {
                    mBinding.webView.loadUrl(url)
                }
                try {
                    youtubePlayer?.d("")
                } catch (_: Exception) {
                }
                // While an article is shown, sensor rotation is turned off and the screen is
                // locked to portrait, but only when the device can detect orientation.
                if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                    orientationListener!!.disable()
                    hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            1 -> {
                // For a video the WebView is blanked, and the URL goes to the player only after it
                // has initialized.
                mBinding.webView.loadUrl("about:blank")
                if (isPlayerReady) {
                    try {
                        youtubePlayer?.d(currentNews?.url)
                    } catch (_: Exception) {
                    }
                }
                // In mode 2, orientation is unlocked for a video only when the screen is currently
                // portrait; other modes unlock it whenever the sensor is available.
                if (AppSettings.refreshCount == 2) {
                    if (getOrientationState() == Configuration.ORIENTATION_PORTRAIT) {
                        if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                            orientationListener!!.enable()
                            hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                } else if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                    orientationListener!!.enable()
                    hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
        }
    }

    /**
     * Expanded shows the recycler and the pressed tab icon; collapsed clears the adapter's rows,
     * hides the recycler and shows the normal icon.
     */
    private fun updateRelatedButton() {
        if (isRelatedVisible) {
            mBinding.recyclerView.visibility = View.VISIBLE
            mBinding.stock.setTextColor(-15954993)
            val drawable =
                hostActivity.resources.getDrawable(
                    DrawableRes.bk_icon_tab_relatedprice_pressed,
                )
            // setCompoundDrawables uses the drawable's bounds as they are, so a 36dp square is set
            // before it is attached.
            drawable.setBounds(
                0,
                0,
                DisplayUtil.dpFloat(hostActivity, 36).toInt(),
                DisplayUtil.dpFloat(hostActivity, 36).toInt(),
            )
            mBinding.stock.setCompoundDrawables(drawable, null, null, null)
        } else {
            // The adapter exists only in refreshCount 0 mode; in the other mode it is null and
            // this block is skipped.
            mBinding.recyclerView.adapter?.let {
                (it as RelatedStockAdapter).setItems(null)
                it.notifyDataSetChanged()
            }
            mBinding.recyclerView.visibility = View.GONE
            mBinding.stock.setTextColor(-1973791)
            val drawable =
                hostActivity.resources.getDrawable(DrawableRes.bk_icon_tab_relatedprice_normal)
            drawable.setBounds(
                0,
                0,
                DisplayUtil.dpFloat(hostActivity, 36).toInt(),
                DisplayUtil.dpFloat(hostActivity, 36).toInt(),
            )
            mBinding.stock.setCompoundDrawables(drawable, null, null, null)
        }
    }

    private fun showMorePopup(view: View) {
        // Opens the share menu popup built in onViewCreated.
        relatedPopup?.show()
    }

    private fun toggleRelatedStocks(view: View) {
        isRelatedVisible = !isRelatedVisible
        updateRelatedButton()
        // Requests fresh names on every toggle; the stockList observer then fills the adapter.
        viewModel.queryStockNames()
    }

    /**
     * Switches the icon to its pressed image, builds the popup if it is missing, and shows it as a
     * dropdown 70dp to the left of the icon. The dismiss listener puts the normal icon back.
     */
    private fun showFontSizePopup(view: ImageView) {
        view.setImageResource(DrawableRes.bk_navibar_font_pressed)
        if (mFontPopup == null) {
            val popup = PopupWindow()
            val collConfigContentView =
                LayoutInflater.from(hostActivity)
                    .inflate(LayoutRes.popupwindow_news_channel_font, null)
            popup.contentView = collConfigContentView
            popup.isOutsideTouchable = true
            popup.isFocusable = true
            popup.setBackgroundDrawable(BitmapDrawable())
            // The popup takes half the screen width.
            popup.width = (DisplayUtil.screenWidth(hostActivity) * 1 / 2).toInt()
            val groupVisible =
                popup.contentView.findViewById<Group>(IdRes2.group1)
            val data = currentNews
            // Sources 2 and 3 get an 80dp popup with the guideline at 50% and the theme-switch
            // group visible; others get 40dp with the guideline at 100% and the group hidden.
            if (data != null && data.sourceType == 2 || data != null && data.sourceType == 3) {
                popup.height = DisplayUtil.dpFloat(hostActivity, 80).toInt()
                val guide_h =
                    popup.contentView.findViewById<Guideline>(IdRes2.guideline_h1)
                guide_h.setGuidelinePercent(0.5f)
                groupVisible.visibility = View.VISIBLE
            } else {
                popup.height = DisplayUtil.dpFloat(hostActivity, 40).toInt()
                val guide_h =
                    popup.contentView.findViewById<Guideline>(IdRes2.guideline_h1)
                guide_h.setGuidelinePercent(1.0f)
                groupVisible.visibility = View.GONE
            }
            val store = PreferenceStore(hostActivity)
            store.setChannel("NewChannel")
            val isDay = store.getBoolean(PreferenceKeys.newsChannelLightMode, true)
            val switchBtn =
                popup.contentView.findViewById<SwitchButton>(IdRes2.switch_btn)
            // The listener is removed before the switch state is set, so setting it in code does
            // not write the preference or reload the page through WebChannelSwitchListener.
            switchBtn.setOnCheckedChangeListener(null)
            if (isDay) {
                switchBtn.switchToOn()
            } else {
                switchBtn.switchToOff()
            }
            // Once attached, each later toggle by the user writes the preference and reapplies the
            // theme.
            switchBtn.setOnCheckedChangeListener(WebChannelSwitchListener(store, this))
            popup.contentView.findViewById<View>(IdRes2.font_minus).setOnClickListener { view -> decreaseTextZoom(view) }
            popup.contentView.findViewById<View>(IdRes2.font_plus).setOnClickListener { view -> increaseTextZoom(view) }
            popup.setOnDismissListener { restoreFontIcon(view) }
            mFontPopup = popup
        }
        mFontPopup?.showAsDropDown(view, (-DisplayUtil.dpFloat(hostActivity, 70)).toInt(), 0)
    }

    /**
     * Steps the zoom down and stops at 0, saves the index and applies it at once; from index 0 it
     * stays at 0, which is 100%.
     */
    private fun decreaseTextZoom(view: View) {
        textZoomIndex--
        if (textZoomIndex < 0) {
            textZoomIndex = 0
        }
        preferenceStore!!.putInt("WebViewSize", textZoomIndex)
        mBinding.webView.settings.textZoom = textZoomSizes[textZoomIndex]
    }

    /**
     * Steps the zoom up and caps it at 4, which is the last index of textZoomSizes; from 4 it
     * stays at 4, which is 160%.
     */
    private fun increaseTextZoom(view: View) {
        textZoomIndex++
        if (textZoomIndex >= 5) {
            textZoomIndex = 4
        }
        preferenceStore!!.putInt("WebViewSize", textZoomIndex)
        mBinding.webView.settings.textZoom = textZoomSizes[textZoomIndex]
    }

    private fun restoreFontIcon(font: ImageView) {
        font.setImageResource(DrawableRes.bk_navibar_font_normal)
    }

    /**
     * Resets the page state for the new currentNews. The font popup is dropped so it is rebuilt
     * for the new source type, the WebView is blanked, the related list is collapsed, the title is
     * set, and then applyThemeColors loads the content.
     */
    private fun reloadNews() {
        mFontPopup = null
        mBinding.webView.loadUrl("about:blank")
        isRelatedVisible = false
        updateRelatedButton()
        if (newsList!!.size > 0) {
            if (AppSettings.refreshCount == 0) {
                actionBarBinding!!.title.setText(URLDecoder.decode(currentNews?.title ?: ""))
            } else {
                // Sub pages leave the in-layout title untouched.
                if (!isSubPage) mBinding.title.setText(URLDecoder.decode(currentNews?.title ?: ""))
            }
            applyThemeColors()
            // Set after loadUrl has been called, but page-finish callbacks arrive later on the
            // main thread, so onPageFinished still sees this value.
            lastUrl = appendThemeParam(currentNews?.url)
            val store = PreferenceStore(hostActivity)
            store.setChannel("NewChannel")
            // Stores true under the item's news ID in the NewChannel preference channel.
            store.putBoolean(currentNews?.newsId, true)
            updateVideoVisibility()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val data = currentNews
        // Only video items pass the new orientation to the player: true for landscape and false
        // otherwise.
        if (data != null && data.mediaType == 1) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                youtubePlayer?.c(true)
            } else {
                youtubePlayer?.c(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Clears the view model before anything is bound, so data from an earlier view is not
        // shown.
        viewModel.clear()
        preferenceStore = PreferenceStore(hostActivity).apply { load() }
        isViewCreated = true
        super.onCreateView(inflater, container, savedInstanceState)
        // Restores the saved zoom index; a stored value of 5 or more is reset to 0 and written
        // back, so textZoomSizes is indexed safely below.
        textZoomIndex = preferenceStore!!.getInt("WebViewSize", 0)
        if (textZoomIndex >= 5) {
            textZoomIndex = 0
            preferenceStore!!.putInt("WebViewSize", textZoomIndex)
        }
        mBinding = FragmentStockNewsDetailV2Binding.inflate(inflater, container, false)
        // Mode 0 moves the title, back button, font icon and arrows into a custom action bar,
        // hides the in-layout top bar and shows the "more" and related-stock tabs with the stock
        // list.
        if (AppSettings.refreshCount == 0) {
            val bar = ActionBarNewsChannelDetailBinding.inflate(inflater, container, false)
            bar.backButton.text = properties.getProperty("BACK", "返回")
            bar.backButton.setOnClickListener { view -> onBackClick(view) }
            (hostActivity as IVariableFunction).attachBackButton(bar.backButton)
            bar.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(hostActivity, 14))
            bar.fontIcon.setOnClickListener { view -> onActionFontClick(bar, view) }
            bar.previousIcon.setOnClickListener { view -> onActionPrevClick(view) }
            bar.nextIcon.setOnClickListener { view -> onActionNextClick(view) }
            actionBarBinding = bar
            actionBar().setCustomView(actionBarBinding!!.root)
            actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            AccessChecker.markAccessible(actionBarBinding!!.root)
            mBinding.groupTopbar.visibility = View.GONE
            val lp = mBinding.scrollView.layoutParams as ConstraintLayout.LayoutParams
            // Without the top bar, the scroll view's bottom is tied to this guideline so the tab
            // row below stays visible.
            lp.bottomToBottom = mBinding.guidelineHorizontal1.id
            mBinding.groupNocomposite.visibility = View.VISIBLE
            val more = mBinding.more
            more.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(hostActivity, 14))
            more.setTextColor(-1973791)
            more.setText("更多功能")
            val moreImage = hostActivity.resources.getDrawable(DrawableRes.bk_icon_tab_more_normal)
            moreImage.setBounds(0, 0, DisplayUtil.dpInt(hostActivity, 36), DisplayUtil.dpInt(hostActivity, 36))
            more.setCompoundDrawables(moreImage, null, null, null)
            more.setCompoundDrawablePadding(DisplayUtil.dpInt(hostActivity, 16))
            more.setOnClickListener { view -> showMorePopup(view) }
            mBinding.line2.layoutParams.height = DisplayUtil.dpInt(hostActivity, 1)
            val stock = mBinding.stock
            stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(hostActivity, 14))
            stock.setText("相關個股")
            stock.setTextColor(-1973791)
            stock.setCompoundDrawablePadding(DisplayUtil.dpInt(hostActivity, 16))
            stock.setOnClickListener { view -> toggleRelatedStocks(view) }
            val recyclerView = mBinding.recyclerView
            recyclerView.layoutManager = LinearLayoutManager(hostActivity)
            // The adapter is created only in this mode, which is why the related-list code checks
            // for a null adapter.
            recyclerView.adapter = RelatedStockAdapter()
            updateRelatedButton()
        } else {
            // The empty handler takes taps on the root, so they do nothing.
            mBinding.root.setOnClickListener { view -> onEmptyClick(view) }
            val backBtn = mBinding.backButton
            backBtn.layoutParams.width = DisplayUtil.dpFloat(hostActivity, 25).toInt()
            backBtn.layoutParams.height = DisplayUtil.dpFloat(hostActivity, 25).toInt()
            backBtn.setText("")
            backBtn.setBackgroundResource(DrawableRes.actionbar_back)
            backBtn.setOnClickListener { view -> onLandscapeBackClick(view) }
        }
        mBinding.fontIcon.setOnClickListener { view -> onFontButtonClick(view) }
        mBinding.previousIcon.setOnClickListener { view -> onPrevClick(view) }
        mBinding.nextIcon.setOnClickListener { view -> onNextClick(view) }
        val t = mBinding.text
        // The custom movement method makes the stock-name spans clickable; plain text would ignore
        // taps on them.
        t.setMovementMethod(ClickableLinkMovement())
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(hostActivity, 14))
        t.setText("相關：")
        val w = mBinding.webView
        w.setWebViewClient(NewsWebViewClient())
        w.setFocusable(false)
        val settings: WebSettings = mBinding.webView.settings
        // The text zoom starts from the index restored above.
        settings.javaScriptEnabled = true
        settings.displayZoomControls = false
        settings.textZoom = textZoomSizes[textZoomIndex]
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        // The scroll view is given the WebView it wraps.
        mBinding.scrollView.setNestedWebView(mBinding.webView)
        val vt = mBinding.videoRelativeText
        vt.setMovementMethod(ClickableLinkMovement())
        vt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(hostActivity, 14))
        vt.setText("相關：")
        // The player fragment is declared in the layout; initialize reports back to
        // YouTubePlayerListener asynchronously with the API key from the string resources.
        youtubeFragment = childFragmentManager.findFragmentById(IdRes2.youtube_player_fragment) as YouTubePlayerSupportFragment?
        youtubeFragment?.initialize(getString(StringRes.yt_key), YouTubePlayerListener())
        // Watches device rotation: when the angle is near upright portrait (0..10 or 350 and
        // above) and a video is shown while portrait is locked, it releases the lock so the sensor
        // can rotate the screen again. For example 355 qualifies and 20 does not.
        orientationListener =
            object : OrientationEventListener(hostActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(angle: Int) {
                    if (angle >= 0 && angle < 11 || angle >= 350) {
                        // Mode 2 also requires the current configuration to be portrait.
                        if (AppSettings.refreshCount == 2) {
                            if (getOrientationState() == Configuration.ORIENTATION_PORTRAIT) {
                                val data = currentNews
                                if (data != null && data.mediaType == 1 &&
                                    hostActivity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                ) {
                                    hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                }
                            }
                        } else {
                            val data = currentNews
                            if (data != null && data.mediaType == 1 &&
                                hostActivity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            ) {
                                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            }
                        }
                    }
                }
            }
        // The listener is enabled only when the device can report orientation.
        if (orientationListener!!.canDetectOrientation()) {
            orientationListener!!.enable()
        } else {
            orientationListener!!.disable()
        }
        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Pauses any playing video, stops and drops the orientation listener, locks portrait again,
     * and clears isPlayerReady so a new view waits for a fresh player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val yp = youtubePlayer
            if (yp != null && yp.e()) {
                yp.pause()
            }
        } catch (_: Exception) {
        }
        orientationListener?.disable()
        orientationListener = null
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        isPlayerReady = false
    }

    /**
     * For a top-level page the back key first closes the share popup, then steps back in the
     * WebView's history, and only then falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!isSubPage) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val popup = relatedPopup
                if (popup != null && popup.isShowing) {
                    popup.dismiss()
                    return true
                } else if (mBinding.webView.canGoBack()) {
                    mBinding.webView.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * These keys must match the ones read back in onViewCreated from the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("Position", currentIndex)
        outState.putParcelableArrayList("NewsDataList", newsList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A first start reads "NewsPosition" and "NewsData" from the arguments; a restore uses the
        // keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            currentIndex = requireArguments().getInt("NewsPosition")
            newsList = requireArguments().getParcelableArrayList("NewsData")
        } else {
            currentIndex = savedInstanceState.getInt("Position")
            newsList = savedInstanceState.getParcelableArrayList("NewsDataList")
        }
        currentNews = if (newsList != null) newsList!![currentIndex] else null
        if (AppSettings.refreshCount == 0) {
            actionBarBinding?.title?.setText(URLDecoder.decode(currentNews?.title ?: ""))
        }
        // Outside mode 0 the title is shown in the layout unless hideTitle is set; otherwise the
        // in-layout title is emptied.
        if (AppSettings.refreshCount != 0 && !hideTitle) {
            mBinding.title.setText(URLDecoder.decode(currentNews?.title ?: ""))
        } else {
            mBinding.title.setText("")
        }
        // The share menu is anchored to the host toolbar, and clicks go to onShareMenuItemClick.
        val popup = ListPopupWindow(hostActivity)
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setAdapter(ShareMenuAdapter())
        popup.anchorView = mainHost.getToolbar()
        popup.setOnItemClickListener { parent, v, pos, id -> onShareMenuItemClick(parent, v, pos, id) }
        relatedPopup = popup
        popup.listView?.let {
            it.setVerticalFadingEdgeEnabled(false)
            it.setFadingEdgeLength(0)
            it.divider = ColorDrawable(-4079167)
            it.dividerHeight = DisplayUtil.dpFloat(hostActivity, 1).toInt()
        }
        // A sub page hides the action bar in mode 0, while a top-level page shows it and hides the
        // host's progress indicator.
        if (isSubPage) {
            if (AppSettings.refreshCount == 0) actionBar().hide()
        } else {
            actionBar().show()
            mainHost.setProgressVisible(false)
        }
        // Fills the related-stock rows when the view model delivers names; this is skipped where
        // no adapter exists.
        viewModel.stockList.observe(viewLifecycleOwner) { list ->
            mBinding.recyclerView.adapter?.let {
                (it as RelatedStockAdapter).setItems(list as ArrayList<STKItem>)
                it.notifyDataSetChanged()
            }
        }
        viewModel.newsInfo.observe(viewLifecycleOwner) { info ->
            showRelatedStocks(info?.relatedStocks)
        }
        viewModel.newsItem.observe(viewLifecycleOwner) { info ->
            showRelatedStockList(info?.stocks())
        }
        // A click on a related-stock span arrives here and opens the action dialog. The trade
        // variant adds two buttons that pass 2 and 3 to onItemAction and show the action bar
        // again.
        viewModel.stockItem.observe(viewLifecycleOwner) { stockItem ->
            val items = arrayOf<String?>(stockItem?.code, stockItem?.marketType, stockItem?.name)
            val hasTradeActionsValue = ServiceLocator.stockActionHandler.isSupportedItem(stockItem)
            val dialog = WarrantActionDialog(hostActivity, items, hasTradeActionsValue)
            val actionMenu = StockActionMenu(hostActivity, mainHost, mBinding.root)
            if (hasTradeActionsValue) {
                val marketType = stockItem?.marketType
                val code = stockItem?.code
                val name = stockItem?.name
                actionMenu.showWithTradeButtons(
                    dialog,
                    marketType,
                    code,
                    name,
                    View.OnClickListener {
                        ServiceLocator.stockActionHandler.onItemAction(
                            hostActivity,
                            stockItem,
                            2,
                            stockItem?.productType,
                            false,
                        )
                        actionBar().show()
                        dialog.dismiss()
                    },
                    View.OnClickListener {
                        ServiceLocator.stockActionHandler.onItemAction(
                            hostActivity,
                            stockItem,
                            3,
                            stockItem?.productType,
                            false,
                        )
                        actionBar().show()
                        dialog.dismiss()
                    },
                )
            } else {
                val marketType = stockItem?.marketType
                val code = stockItem?.code
                val name = stockItem?.name
                actionMenu.show(dialog, marketType, code, name)
            }
            dialog.showAtBottom()
        }
        // Starts the first load: requests the related data, sets the arrow states, colors the
        // views and loads the page or video.
        updateVideoVisibility()
        updateNavButtons()
        applyThemeColors()
    }

    /**
     * When the fragment becomes visible, sensor rotation is turned back on; when hidden, it is
     * turned off and portrait is locked. Both need a listener that can detect orientation, and the
     * null check covers calls made before onCreateView.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                orientationListener!!.enable()
            }
        } else {
            if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                orientationListener!!.disable()
                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Only WINDOW_CHANGE is handled, and variables must be non-null for it. AFTER_STATUS 1 unlocks
     * rotation for a video, 0 and 2 lock portrait, and other values do nothing.
     */
    override fun onNotificationReceived(
        type: EnumSet.ObserverType?,
        variables: Bundle?,
        data: Bundle?,
    ) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            when (variables!!.getInt("AFTER_STATUS")) {
                1 -> {
                    try {
                        val news = currentNews
                        if (news != null && news.mediaType == 1 &&
                            orientationListener != null && orientationListener!!.canDetectOrientation()
                        ) {
                            orientationListener!!.enable()
                            hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    } catch (_: Exception) {
                    }
                }

                0, 2 -> {
                    try {
                        if (orientationListener != null && orientationListener!!.canDetectOrientation()) {
                            orientationListener!!.disable()
                            hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Clears the history once, when the tracked URL finishes loading, then forgets it, so later
     * links the user follows stay in the history for the back key.
     */
    private inner class NewsWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            if (lastUrl != null && lastUrl == url) {
                lastUrl = null
                view.clearHistory()
            }
            super.onPageFinished(view, url)
        }

        /**
         * Leaves the error to the default WebViewClient handling and only logs it.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            DebugConfig.log(error.toString())
        }
    }

    /**
     * The four labels map by position to the branches of onShareMenuItemClick, so their order must
     * stay the same.
     */
    private inner class ShareMenuAdapter : BaseAdapter() {
        private val menuItems =
            arrayOf<String>(
                "分享",
                "使用瀏覽器開啟",
                "複製連結",
                "取消",
            )

        override fun getCount(): Int = menuItems.size

        override fun getItem(position: Int): Any = position

        override fun getItemId(position: Int): Long = 0

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            val tv: TextView
            val view: View
            // Recycled rows are reused as TextViews; new ones are built at 48dp high with centered
            // 16dp text.
            if (convertView == null) {
                tv = TextView(parent.context)
                tv.gravity = Gravity.CENTER
                tv.setBackgroundColor(-2763049)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(parent.context, 16))
                tv.layoutParams =
                    AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpInt(parent.context, 48))
                view = tv
            } else {
                tv = convertView as TextView
                view = convertView
            }
            // The last row gets a different text color from the others.
            if (position == count - 1) {
                tv.setTextColor(-15954993)
            } else {
                tv.setTextColor(-15064795)
            }
            tv.text = menuItems[position]
            return view
        }
    }

    /**
     * Marks one stock name in the related line; a click asks the view model to look up that code,
     * and the stockItem observer then opens the action dialog.
     */
    private inner class CodeClickSpan(code: String) : ClickableSpan() {
        private val stockCode = code

        override fun onClick(widget: View) {
            viewModel.queryStockItem(stockCode)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Sets its own color and removes the default underline.
            ds.setColor(-14373386)
            ds.setUnderlineText(false)
        }
    }

    /**
     * A header row followed by at most five stock rows, so items[p-1] is shown at position p.
     */
    private inner class RelatedStockAdapter :
        RecyclerView.Adapter<RelatedStockAdapter.RelatedStockViewHolder>() {
        private var items: ArrayList<STKItem>? = null
        private val TYPE_HEADER = 1
        private val TYPE_ITEM = 2

        /**
         * Null items give only the header (1), three items give 4, and eight items give 6.
         */
        override fun getItemCount(): Int {
            if (items != null) {
                if (items!!.size > 5) {
                    return 6
                } else {
                    return items!!.size + 1
                }
            }
            return 1
        }

        override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_ITEM

        override fun onBindViewHolder(
            holder: RelatedStockViewHolder,
            position: Int,
        ) {
            when (getItemViewType(position)) {
                TYPE_HEADER -> {
                    // The header shows the bind time formatted as MM/dd HH:mm:ss in GMT+08:00, and
                    // its refresh icon asks for the stock names again.
                    holder.headerBinding?.let { bind ->
                        bind.root.setBackgroundColor(-16777216)
                        val tz = TimeZone.getTimeZone("GMT+08:00")
                        val cal = Calendar.getInstance(tz, Locale.TAIWAN)
                        val currentDate = cal.time
                        val sdf = SimpleDateFormat("MM/dd HH:mm:ss", Locale.TAIWAN)
                        sdf.timeZone = tz
                        bind.time.text = sdf.format(currentDate)
                        bind.refresh.setOnClickListener { view -> onHeaderRefreshClick(view) }
                        bind.root.setOnClickListener(null)
                    }
                }

                TYPE_ITEM -> {
                    holder.itemBinding?.let { bind ->
                        bind.root.setBackgroundColor(if (position % 2 == 0) -15132391 else -15527149)
                        val bean = items!![position - 1]
                        bind.name.setSTKItem(bean)
                        // A row with an error message shows only the message and hides the price,
                        // change, range and arrow views; a row without one shows those values.
                        if (bean.errorMessage == null) {
                            bind.error.visibility = View.INVISIBLE
                            bind.price.visibility = View.VISIBLE
                            bind.upDownValue.visibility = View.VISIBLE
                            bind.range.visibility = View.VISIBLE
                            bind.arrow.visibility = View.VISIBLE
                            bind.price.setSTKItem(bean)
                            bind.upDownValue.setSTKItem(bean)
                            bind.range.setSTKItem(bean)
                        } else {
                            bind.error.text = bean.errorMessage
                            bind.error.visibility = View.VISIBLE
                            bind.price.visibility = View.INVISIBLE
                            bind.upDownValue.visibility = View.INVISIBLE
                            bind.range.visibility = View.INVISIBLE
                            bind.arrow.visibility = View.INVISIBLE
                        }
                        bind.root.setOnClickListener { view -> onRelatedItemClick(position, view) }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RelatedStockViewHolder {
            // The view type decides which binding the holder carries, and onBindViewHolder reads
            // the matching one.
            if (viewType == TYPE_HEADER) {
                val bind =
                    NewsChannelDetailTitleBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                bind.root.layoutParams.height = DisplayUtil.dpInt(parent.context, 28)
                bind.title.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpFloat(bind.title.context, 12),
                )
                val refresh = bind.refresh
                refresh.layoutParams.width = DisplayUtil.dpInt(refresh.context, 16)
                refresh.layoutParams.height = DisplayUtil.dpInt(refresh.context, 16)
                bind.time.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpFloat(bind.time.context, 12),
                )
                bind.root.setOnClickListener(null)
                return RelatedStockViewHolder(bind.root, bind)
            } else {
                val bind =
                    NewsChannelDetailStockBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                bind.root.layoutParams.height = DisplayUtil.dpInt(parent.context, 32)
                // Each cell is given its STKItem field key, so setSTKItem shows that field.
                bind.name.setStkItemKey("NAME")
                bind.name.setGravity(Gravity.LEFT)
                bind.name.setTextSize(DisplayUtil.dpFloat(bind.name.context, 14))
                bind.price.setStkItemKey("DEAL")
                bind.price.setTextSize(DisplayUtil.dpFloat(bind.price.context, 14))
                bind.upDownValue.setStkItemKey("UPDN_PRICE")
                bind.upDownValue.setTextSize(DisplayUtil.dpFloat(bind.upDownValue.context, 14))
                bind.range.setStkItemKey("RANGE")
                bind.range.setTextSize(DisplayUtil.dpFloat(bind.range.context, 14))
                val arrow = bind.arrow
                arrow.layoutParams.width = DisplayUtil.dpInt(arrow.context, 16)
                arrow.layoutParams.height = DisplayUtil.dpInt(arrow.context, 16)
                val err = bind.error
                err.visibility = View.INVISIBLE
                err.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpFloat(err.context, 14))
                err.setTextColor(-65536)
                return RelatedStockViewHolder(bind.root, bind)
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onHeaderRefreshClick(view: View) {
            viewModel.queryStockNames()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onRelatedItemClick(
            position: Int,
            view: View,
        ) {
            // Rows with an error message do nothing; others open the stock detail event with the
            // whole item list and the index of the clicked item.
            val stockItem = items?.get(position - 1)
            if (stockItem?.errorMessage == null) {
                val args = Bundle()
                args.putString("FunctionType", "EventManager")
                args.putString("FunctionEvent", "StockDetail")
                val config = Bundle()
                config.putParcelableArrayList("ItemSet", items)
                config.putInt("ItemPosition", position - 1)
                args.putBundle("Config", config)
                mainHost.onSaveArgs(args)
            }
        }

        /**
         * Fills a fresh STKItem for each entry through StringUtil.copy and keeps that list; null
         * clears the rows. The caller must call notifyDataSetChanged afterwards.
         */
        fun setItems(newItems: ArrayList<STKItem>?) {
            val copied =
                if (newItems != null) {
                    ArrayList<STKItem>().apply {
                        for (i in newItems.indices) {
                            val item = STKItem()
                            StringUtil.copy(item, newItems[i])
                            add(item)
                        }
                    }
                } else {
                    null
                }
            items = copied
        }

        /**
         * Exactly one of the two bindings is set, depending on the constructor used; the
         * single-argument constructor leaves both null.
         */
        inner class RelatedStockViewHolder : RecyclerView.ViewHolder {
            var headerBinding: NewsChannelDetailTitleBinding? = null
            var itemBinding: NewsChannelDetailStockBinding? = null

            constructor(itemView: View) : super(itemView)

            constructor(
                itemView: View,
                binding: NewsChannelDetailStockBinding,
            ) : super(itemView) {
                itemBinding = binding
            }

            constructor(itemView: View, binding: NewsChannelDetailTitleBinding) : super(itemView) {
                headerBinding = binding
            }
        }
    }

    private inner class WebChannelSwitchListener(
        private val store: PreferenceStore,
        private val owner: StockNewsDetailV2,
    ) : SwitchButton.CheckedChangeListener {
        /**
         * Saves the new light-mode value in the NewChannel channel, then reapplies the theme,
         * which also reloads the content.
         */
        override fun onCheckedChange(isOn: Boolean) {
            store.setChannel(NEW_CHANNEL)
            store.putBoolean(PreferenceKeys.newsChannelLightMode, isOn)
            owner.applyThemeColors()
        }
    }

    /**
     * Handles only down and up events on the text; every other action clears the selection and is
     * consumed. It always returns true, so the TextView never sees the touch.
     */
    private class ClickableLinkMovement : LinkMovementMethod() {
        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent,
        ): Boolean {
            val action = event.action
            // Touch coordinates become layout coordinates by removing the padding and adding the
            // scroll offset.
            var x =
                when (action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                        event.x.toInt() -
                            widget.totalPaddingLeft +
                            widget.scrollX
                    }

                    else -> {
                        Selection.removeSelection(buffer)
                        return true
                    }
                }
            var y =
                when (action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                        event.y.toInt() -
                            widget.totalPaddingTop +
                            widget.scrollY
                    }

                    else -> {
                        Selection.removeSelection(buffer)
                        return true
                    }
                }

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // The first clickable span at the touched character fires, and only on the up event,
            // so a press alone does not trigger it.
            val links = buffer.getSpans(off, off + 1, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                val span = links[0]
                if (action == MotionEvent.ACTION_UP) {
                    span.onClick(widget)
                }
            }
            return true
        }
    }

    companion object {
        /**
         * Must match the "NewChannel" literal used elsewhere in this class, or the theme switch
         * would write to a different preference channel.
         */
        private const val NEW_CHANNEL = "NewChannel"
    }
}
