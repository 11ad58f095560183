/*
 * Hosts a WebView form page and connects it to the app in both directions. onCreateView registers
 * this fragment with the page as the JavaScript object "external" and installs a client that calls
 * the page's setPreFormData with app settings after every finished load. onViewCreated then loads
 * the form from a randomly chosen stored base address. The page answers through notify, whose
 * commands either leave the screen via closeOrGoBack or open a link outside the app, and onDestroy
 * tears the WebView down.
 */
package com.drateto.function.kotlin.subbrokerage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import app.plugin.ServiceLocator

import com.drateto.function.BaseFragment
import com.drateto.function.IdRes2
import com.drateto.function.LayoutRes
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.AppSettings

import storage.PreferenceStore

import java.net.URLDecoder
import java.net.URLEncoder

import kotlin.random.Random

import kotlinx.coroutines.launch

open class SubBrokerageOrder : BaseFragment() {

    private lateinit var rootView: View
    protected lateinit var webView: WebView

    /**
     * Holds only the pairs from the latest notify call, because each call clears it first.
     */
    protected val params = Bundle()

    // Called from the page's JavaScript with "key=value&key=value" pairs
    @JavascriptInterface
    open fun notify(pairs: String?) {
        if (pairs == null) {
            return
        }
        params.clear()
        // For "cmd=back&x" this yields cmd → "back" and x → "", since a pair without "=" maps to
        // an empty string. Only the text between the first and second "=" is kept as the value.
        val dataArray = pairs.split("&")
        val iter = dataArray.iterator()

        while (iter.hasNext()) {
            val data = iter.next().split("=")

            if (data.size > 1) {
                params.putString(data[0], data[1])
            } else {
                params.putString(data[0], "")
            }
        }

        // JavaScript interface calls arrive on a WebView background thread, so each command moves
        // onto the view lifecycle scope, which runs on the main thread and is cancelled with the
        // view. A missing or unknown cmd does nothing.
        when (params.getString("cmd", "")) {
            "back" -> {
                viewLifecycleOwner.lifecycleScope.launch {
                    closeOrGoBack()
                }
            }
            "openNewPage" -> {
                val target = params.getString("url")
                viewLifecycleOwner.lifecycleScope.launch {
                    // The page sends the address URL-encoded, so it is decoded before parsing.
                    val url = Uri.parse(URLDecoder.decode(target))
                    val intent = Intent(Intent.ACTION_VIEW, url)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // With component and selector cleared, the system picks a handler from the
                    // data URI and the browsable category alone.
                    intent.component = null
                    intent.selector = null
                    this@SubBrokerageOrder.hostActivity.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =
            LayoutInflater.from(hostActivity).inflate(LayoutRes.fragment_sub_brokerage_order, container, false)

        rootView = view
        webView = view.findViewById(IdRes2.webView)
        with (webView) {
            addJavascriptInterface(this@SubBrokerageOrder, "external")
            clearCache(true)
            clearHistory()
            with(settings) {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
            }

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Each of the nine values is URL-encoded and wrapped in single quotes.
                    // Encoding turns a quote into %27, so a value cannot end the JavaScript string
                    // literal early. The plugin slot-2 value falls back to "" and its enabled flag
                    // becomes "Y" or "N".
                    val argStr = String.format(
                        "'%s','%s','%s','%s','%s','%s','%s','%s','%s'",
                        URLEncoder.encode(AppSettings.groupCode),
                        URLEncoder.encode(AppSettings.quoteLayout),
                        URLEncoder.encode(ServiceLocator.pluginApi.getPluginValue(2) ?: ""),
                        URLEncoder.encode(AppConfig.appName),
                        URLEncoder.encode("GPHONE"),
                        URLEncoder.encode(Build.VERSION.SDK_INT.toString()),
                        URLEncoder.encode(AppConfig.appVersion),
                        URLEncoder.encode(if (ServiceLocator.pluginApi.isPluginEnabled(2)) "Y" else "N"),
                        URLEncoder.encode(fragmentArgs.getString("wvprops", "")))

                    view?.loadUrl("javascript:setPreFormData($argStr)")
                }
            }
        }

        mainHost.setNavigationVisible(false)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is detached from its parent before destroy is called on it.
        if (webView != null && rootView != null) {
            if (rootView is ViewGroup) {
                (rootView as ViewGroup).removeView(webView)
            }
            webView.removeAllViews()
            webView.clearHistory()
            webView.clearCache(true)
            webView.destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean = super.onKeyDown(keyCode, keyEvent)

    override fun onResume() {
        super.onResume()

        if (progressDialog.isShowing()) {
            progressDialog.hide()
        }
    }

    override fun isBackStackAllowed(): Boolean = false

    fun closeOrGoBack() {
        // With an empty back stack there is no entry to pop, so it navigates to "Menu" with Back
        // set to false instead.
        if (parentFragmentManager.getBackStackEntryCount() == 0) {
            val args = Bundle()
            args.putBoolean("Back", false)
            navigateTo("Menu", args)
            return
        }
        parentFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val psObject = PreferenceStore(context)
        psObject.load()

        // "qac" holds comma-separated base addresses. With "A,B" the index is 0 or 1, and the page
        // loaded is, for example, "Apublic/v1/uss/form". Loading happens here, after onCreateView
        // has installed the client, so onPageFinished can inject the form data.
        if (psObject.containsKey("qac")) {
            val qac: String = psObject.getString("qac", "")
            val qacArray: List<String> = qac.split(",")

            if (qacArray.isNotEmpty()) {
                val index: Int = Random.nextInt(0, qacArray.size)
                webView.loadUrl(qacArray[index] + "public/v1/uss/form")
            }
        }
    }
}
