/*
 * Adapts WebBridgeBase to a WebView, handling the page's navigation requests, app and device
 * queries, alerts and server requests. requestServer sends a command to the TP server through
 * PublishTelegram. It answers the JavaScript callback the page named with a JSON string holding
 * cmd, code, desc and data. Code "0" means success and "A101" means failure. Several hooks have
 * empty bodies or only call super.
 */
package app.hybrid

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.AccountsObject
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.tpparser.TPTelegramData
import com.drateto.securities.widget.WebBridgeBase
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.trade.account.AccountResultHandler
import com.drateto.trade.account.TPLibAdapter
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.`object`.IFunction
import app.net.ConnectionListener
import app.net.TelegramResponse
import report.ReportHelper as ReportLauncher
import app.ui.DialogHelper
import org.json.JSONException
import org.json.JSONObject

class WebViewBridge(
    private val activity: Activity,
    view: WebView,
    private val function: IFunction
) : WebBridgeBase(activity, view) {

    /**
     * Builds the failure payload with an empty data field. A JSONException is only printed, and
     * whatever was built is still sent.
     */
    private fun sendCallbackResult(code: String, desc: String, callback: String) {
        val result = JSONObject()
        try {
            result.put("cmd", "sendto")
            result.put("code", code)
            result.put("desc", desc)
            result.put("data", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendToJs(callback, result.toString())
    }

    /**
     * Blank and unrecognised page names do nothing, and "login" has an empty branch. Both report
     * pages open through the same launcher, passing source along.
     */
    override fun handlePage(page: String, source: String) {
        if (page.isNotBlank()) {
            when (page) {
                "back" -> activity.onBackPressed()
                "login" -> {}
                "mail_cmoney" -> {
                    // Hands the personal message list request to the host through onSaveArgs
                    // instead of navigating from the bridge.
                    val extras = Bundle()
                    extras.putString("FunctionType", "EventManager")
                    extras.putString("FunctionEvent", "PersonalMessageList")
                    function.onSaveArgs(extras)
                }
                "orderReport" -> ReportLauncher.openReport(activity, source)
                "dealReport" -> ReportLauncher.openReport(activity, source)
            }
        }
    }

    override fun handleEvent(cmd: String?, code: String?, type: String?) {
    }

    override fun getVersionName(): String = AppSettings.getVersionName()

    override fun getUserGroup(): String = UserGroup.getInstance().getUserInfo().toString()

    override fun getExtraParam(param: String?): String = ""

    override fun getImei(): String = AppConfig.imei

    override fun getPackageName(): String = getContext().packageName

    override fun getLoginTime(): Long =
        TPLibAdapter.getInstance(activity).loginHelper.getLoginTime()

    override fun getSerialNumber(): String = AppSettings.getSN()

    override fun onError(message: String) {
    }

    override fun onLoad(url: String?) {
        super.onLoad(url)
    }

    override fun requestServer(command: String, server: String, callback: String) {
        // The server name is compared case-insensitively. Only "TP" is handled, and any other
        // server gets no callback at all.
        when (server.uppercase()) {
            "TP" -> {
                // The loading indicator is started only when the function reports it is not ready.
                if (!function.isReady()) {
                    function.startLoading()
                }

                PublishTelegram.getInstance().queryStockWithSource(
                    "p",
                    "TP_SERVER",
                    ACCInfo.getInstance().getTPProdID(),
                    command,
                    object : ConnectionListener {
                        // This callback always answers with A101 and the timeout text, and it does
                        // not call clearCache.
                        override fun onConnect() {
                            sendCallbackResult("A101", "電文傳送逾時", callback)
                        }

                        override fun onMessage(tele: TelegramResponse) {
                            if (tele.isSuccess()) {
                                val data: TPTelegramData = AccountResultHandler.parseTelegram(activity, tele)
                                val pwCenter = (data.tp as AccountsObject).PWCENTER
                                // PWCENTER is inserted without quoting or escaping, so the payload
                                // parses only if that value is already valid JSON.
                                val json = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":$pwCenter}"
                                sendToJs(callback, json)
                            } else {
                                // The failure description joins category and code with a dot. For
                                // example, category 2, code 15 and message X give "2.15:X".
                                val code = "${tele.errorCategory}.${tele.errorCode}"
                                sendCallbackResult("A101", "$code:${tele.errorMessage}", callback)
                            }
                            // The cache is cleared after every telegram response, whether it
                            // succeeded or failed.
                            function.clearCache()
                        }
                    }
                )
            }
        }
    }

    /**
     * Failed messages are rendered as HTML. Other messages appear in a titled dialog.
     */
    override fun showAlert(message: String, failed: Boolean) {
        if (failed) {
            DialogHelper.showHtmlMessage(activity, message)
        } else {
            DialogHelper.showTitledMessage(activity, "提示訊息", message)
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
    }

    override fun callNative(
        title: String?,
        message: String?,
        buttonText1: String?,
        buttonText2: String?,
        cancelable: Boolean,
        extra: String?
    ) {
        super.callNative(title, message, buttonText1, buttonText2, cancelable, extra)
    }

    override fun isNativeBridge(): Boolean = true
}
