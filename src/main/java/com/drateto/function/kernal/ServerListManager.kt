/*
 * Picks a server-list URL for the current charge mode, requests the server IP table from it over
 * HTTP, and applies the answer to the login flow settings and the open sockets. requestServerList
 * starts a round: selectServerUrl fills serverUrls and restores the rotation position, then
 * requestServers posts to the URL that buildRequestUrl picks. A failed request moves on to the
 * next URL until attemptIndex reaches the number of URLs, and then the last cached answer is
 * replayed instead. Both paths end in handleResponse. All state lives in companion fields shared
 * across calls, so selectServerUrl must run before buildRequestUrl.
 */
package com.drateto.function.kernal

import account.AccountSettings
import android.app.Activity
import android.content.Context
import app.login.flow.LoginManager
import app.net.HttpDispatcher
import app.net.HttpRequest
import app.net.HttpRequest2
import app.net.NetworkManager
import app.net.Record
import app.net.ResponseListener
import com.google.gson.Gson
import com.drateto.function.BoolRes
import com.drateto.loginflow.FlowManager
import com.drateto.loginflow.GetServerBackData
import com.drateto.loginflow.LoginFlowUtils
import com.drateto.loginflow.`object`.GSGroup
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.utility.ConfigLoader
import config.BuildFlags
import common.CacheUtils
import intent.AccessChecker
import storage.PreferenceStore

/**
 * No instance is ever created; the private constructor leaves only the companion's fields and
 * functions in use.
 */
class ServerListManager private constructor() {

    companion object ServerRequester {
        /**
         * URLs for the current round as returned by selectServerUrl; buildRequestUrl indexes it
         * and requestServers compares attemptIndex with its size, so both throw if it is still
         * null.
         */
        private var serverUrls: Array<String>? = null

        /**
         * Group the URLs came from; requestServers reads its timeout in seconds. getRandomServers
         * always replaces it, and so does selectServerUrl in mode 0 when a last IP is stored.
         */
        private var serverGroup: GSGroup? = null

        private var attemptIndex = 0

        /**
         * Successes in a row at the same rotation position, persisted as "GS_SameIpCount"; at
         * three or more, selectServerUrl starts the rotation over from the first URL.
         */
        private var sameIpCount = 0

        /**
         * sendHttpPost replaces this with a fresh instance on each received record; handleResponse
         * parses into it and syncServerIps reads its serverIP table.
         */
        private var serverBackData: GetServerBackData? = null

        /**
         * Index in serverUrls of the last URL used; -1 makes the next request start at index 0
         * because buildRequestUrl increments before indexing.
         */
        private var rotationIndex = -1

        // 各連線模式保存輪詢位置所用的鍵
        private var domainIndexNames =
            arrayOf(
                "ChinaDomainIndex",
                "InternetDomainIndex",
                "CHTDomainIndex",
                "FETDomainIndex",
                "VIBODomainIndex",
                "QMADomainIndex",
                "TCCDomainIndex"
            )

        interface ServerListCallback

        /**
         * 請求取得伺服器列表
         * */
        @JvmStatic
        fun requestServerList(context: Context, callback: ServerListCallback?) {
            // selectServerUrl may also restore rotationIndex and sameIpCount from storage, so it
            // runs first even when no request follows.
            serverUrls = selectServerUrl(context)
            // Resetting here gives the new round one attempt per URL.
            attemptIndex = 0
            val isMobileNetwork = LoginFlowUtils.isMobileNetwork(context)

            // True when TelecomForceWifi is set, or when TelecomForceCell is not set and the
            // device is on a mobile network; the charge mode must also be 0 for anything to be
            // sent.
            val shouldRequest = (context.getResources().getBoolean(BoolRes.TelecomForceWifi)
                    || (!context.getResources().getBoolean(BoolRes.TelecomForceCell) && isMobileNetwork))
            if (shouldRequest && BuildFlags.getChargeMode() == 0) {
                requestServers(context, null, callback)
            }
        }

        /**
         * Falls back to a GSGroup built from the mode number when "GS_ServerList_<mode>" is empty
         * or does not parse; either way serverGroup is set before its random list is returned.
         */
        private fun getRandomServers(
            context: Context,
            chargeMode: Int
        ): Array<String>? {
            val prefs = PreferenceStore(context)
            prefs.load()
            val urlContent = prefs.getString("GS_ServerList_" + chargeMode, "")!!

            if (urlContent.length == 0) {
                serverGroup = GSGroup(chargeMode)
            } else {
                serverGroup = parseServerGroup(urlContent)
                if (serverGroup == null) {
                    serverGroup = GSGroup(chargeMode)
                }
            }
            return serverGroup!!.getRandomList()
        }

        /**
         * Any exception from Gson is swallowed and yields null, which getRandomServers treats like
         * an empty entry.
         */
        private fun parseServerGroup(json: String?): GSGroup? {
            val gson = Gson()
            var result: GSGroup? = null
            try {
                result = gson.fromJson(json, GSGroup::class.java)
            } catch (ex: Exception) {
            }
            return result
        }

        /**
         * 取得伺服器IP
         *
         * @param context:  Context
         * @param campaign: 活動
         * @param callback: 回調
         */
        private fun requestServers(
            context: Context,
            campaign: String?,
            callback: ServerListCallback?
        ) {
            var timeout = 0
            // serverGroup.timeout is in seconds, so 5 becomes 5000; a missing group or a value of
            // zero or less passes 0 to the request.
            if (serverGroup != null && serverGroup!!.timeout > 0) {
                timeout = serverGroup!!.timeout * 1000
            } else {
                timeout = 0
            }
            // Every attempt goes out with isHttps false, so sendHttpPost uses method 0 and
            // structure 2.
            sendHttpPost(
                context, buildRequestUrl(context, campaign).toString(),
                false, timeout,
                object : LoginFlowUtils.HttpCallback {
                    override fun onHttpException(code: String, message: String) {
                        LoginFlowUtils.FlowLog.log("onHttpException:$code,$message")

                        // 尚有未嘗試的伺服器時改連下一組
                        if (attemptIndex < serverUrls!!.size) {
                            // Resetting here means the count saved on the next success starts
                            // again at 1.
                            sameIpCount = 0
                            requestServers(context, campaign, null)
                        } else {
                            // 全部失敗時改用上次成功的快取
                            val prefs = PreferenceStore(context)
                            prefs.load()
                            // Same key handleResponse writes after a successful parse.
                            val key = "getServerCache_" + BuildFlags.getChargeMode()
                            var chargeMode = ""
                            val cachedContent = prefs.getString(key, "")

                            // Modes map to names handleResponse understands; any other mode, such
                            // as 3, leaves an empty name, which handleResponse handles like CHINA
                            // at position 0.
                            if (BuildFlags.getChargeMode() == 0) {
                                chargeMode = "INTERNET"
                            } else if (BuildFlags.getChargeMode() == 4) {
                                chargeMode = "QMA"
                            } else if (BuildFlags.getChargeMode() == 1) {
                                chargeMode = "CHT"
                            } else if (BuildFlags.getChargeMode() == 2) {
                                chargeMode = "FET"
                            } else if (BuildFlags.getChargeMode() == 5) {
                                chargeMode = "TCC"
                            }

                            // Mode 5 answers are text parsed as WEB; the rest go as bytes under
                            // "3G", which handleResponse sends to the byte parser. If
                            // serverBackData was never created, handleResponse only saves the
                            // rotation index.
                            if (BuildFlags.getChargeMode() == 5) {
                                handleResponse(context, chargeMode, cachedContent, null, "WEB")
                            } else {
                                handleResponse(
                                    context,
                                    chargeMode,
                                    null,
                                    CacheUtils.toBytes(cachedContent),
                                    "3G"
                                )
                            }
                        }
                    }

                    // Uses the same mode-to-name mapping as the cache fallback, then parses the
                    // string value just received.
                    override fun onHttpSuccess(
                        data: String, bytes: ByteArray?
                    ) {

                        var chargeMode = ""
                        if (BuildFlags.getChargeMode() == 0) {
                            chargeMode = "INTERNET"
                        }
                        else if (BuildFlags.getChargeMode() == 4) {
                            chargeMode = "QMA"
                        }
                        else if (BuildFlags.getChargeMode() == 1) {
                            chargeMode = "CHT"
                        }
                        else if (BuildFlags.getChargeMode() == 2) {
                            chargeMode = "FET"
                        }
                        else if (BuildFlags.getChargeMode() == 5) {
                            chargeMode = "TCC"
                        }

                        if (BuildFlags.getChargeMode() == 5) {
                            handleResponse(context, chargeMode, data, null, "WEB")
                        } else {
                            handleResponse(context, chargeMode, null, CacheUtils.toBytes(data), "3G")
                        }
                    }
                })
        }


        /**
         * Results arrive only through the callback. With no network the callback gets "-99" and
         * the NO_APN_SETTING text at once, and in that case it must not be null.
         */
        private fun sendHttpPost(
            context: Context, url: String, isHttps: Boolean, timeout: Int,
            callback: LoginFlowUtils.HttpCallback?
        ) {
            if (AccessChecker.isNetworkAvailable(context)) {
                val httpData = HttpRequest()
                httpData.url = url
                httpData.timeout = timeout
                // 請求方式與封包結構代碼
                if (isHttps) {
                    httpData.method = 1
                    httpData.structure = 3
                } else {
                    httpData.method = 0
                    httpData.structure = 2
                }

                httpData.token = AppSettings.getPushToken()
                httpData.listener = object : ResponseListener {
                    override fun onRecord(httpData: Record) {
                        // A fresh instance is set before the callback runs so the handleResponse
                        // call it leads to parses into an empty object; errors leave the previous
                        // instance in place.
                        serverBackData = GetServerBackData()

                        if (callback != null) {
                            callback.onHttpSuccess(
                                httpData.value, httpData.data
                            )
                        }
                    }

                    override fun onError(
                        errorCode: Int,
                        errorMessage: String
                    ) {
                        if (callback != null) {
                            // The numeric code is turned into a string so callers see the same
                            // form as the "-99" case.
                            callback.onHttpException(
                                Integer.toString(errorCode), errorMessage
                            )
                        }
                    }
                }
                HttpDispatcher.dispatch(
                    HttpRequest2(
                        httpData
                    )
                )
            } else {
                callback!!.onHttpException("-99", ConfigLoader.getConfig(context).getProperty("NO_APN_SETTING"))
            }
        }

        /**
         * 依取得的IP表檢查連線，不在列表中的連線重新建立
         */
        private fun syncServerIps() {
            // A connected socket is kept when its key is p, IPA or IPB, or when its current IP is
            // in the server's list for that key; otherwise its current IP is dropped from that
            // list, the list is stored, and the socket is removed and connected again by key.
            // Example: list [a, b] with current IP c removes nothing, stores [a, b] and
            // reconnects.
            val manager = NetworkManager.getInstance()

            // 取得本地 Sockets
            val sockets = manager.getSockets()

            // 取得 Server 用於檢查的IP表
            val serverIpList = serverBackData!!.serverIP

            for (sk in sockets!!) {
                // Null when the server sent no list for this key; the p, IPA and IPB path stores
                // that null as is.
                val ip = serverIpList[sk.key]

                if (sk.isConnected()) {
                    if (sk.key == "p" || sk.key == "IPA" || sk.key == "IPB") {
                        manager.putIpList(sk.key, ip)
                        continue
                    }
                    if (ip != null && ip.contains(sk.getCurrentIp())) {
                        manager.putIpList(sk.key, ip)
                        continue
                    }
                }

                // 1.清除舊IP
                // 2.連接新的IP
                var i = 0
                // Only the first entry equal to the current IP is removed, and the list held in
                // serverBackData's table is changed in place.
                val size = ip!!.size
                while (i < size) {
                    if (ip[i] == sk.getCurrentIp()) {
                        ip.removeAt(i)
                        break
                    }
                    i++
                }
                manager.putIpList(sk.key, ip)
                manager.removeSocket(sk.key)
                manager.connectServer(sk.key)
            }
        }


        /**
         * 選用哪一組 Get Server IP，模式 0 時優先使用保存的IP，其餘隨機取得
         *
         * @param context
         * @return
         */
        fun selectServerUrl(context: Context): Array<String>? {
            // Mode 0 uses the stored last IP entry when there is one; modes 1, 2, 4 and 5 take the
            // random list. Each mode also picks a domainIndexNames position: 0→1, 1→2, 2→3, 4→5,
            // 5→6. Any other mode returns null and reads position 0.
            var ips: Array<String>? = null
            var index = 0

            val lastIpBuffer = CacheUtils.readData(context, AppSettings.groupCode + "_GETSERVER_IP")
            val lastIp = if (lastIpBuffer != null) CacheUtils.readString(lastIpBuffer) else null

            if (BuildFlags.getChargeMode() == 0) {
                if (lastIp != null && lastIp != "") {
                    // The group is built from the stored string rather than JSON, and its
                    // serverlist URIs are kept in order.
                    serverGroup = GSGroup(lastIp)
                    val tempUrlList = ArrayList<String>()
                    for (i in 0 until serverGroup!!.serverlist.size) {
                        tempUrlList.add(serverGroup!!.serverlist[i].uri)
                    }
                    ips = tempUrlList.toTypedArray()
                } else {
                    ips = getRandomServers(context, BuildFlags.getChargeMode())
                }
                index = 1

            } else if (BuildFlags.getChargeMode() == 1) {
                index = 2

                ips = getRandomServers(context, BuildFlags.getChargeMode())

            } else if (BuildFlags.getChargeMode() == 2) {
                index = 3

                ips = getRandomServers(context, BuildFlags.getChargeMode())

            } else if (BuildFlags.getChargeMode() == 4) {
                index = 5
                ips = getRandomServers(context, BuildFlags.getChargeMode())
            } else if (BuildFlags.getChargeMode() == 5) {
                index = 6

                ips = getRandomServers(context, BuildFlags.getChargeMode())

            }

            val domainRotation = CacheUtils.readData(context, domainIndexNames[index])
            if (domainRotation != null) {
                val prefs = PreferenceStore(context)
                prefs.load()

                // Loaded only when a rotation entry exists; otherwise the in-memory count stays as
                // it was.
                sameIpCount = prefs.getInt("GS_SameIpCount", 0)

                if (sameIpCount >= 3) { // 相同IP使用達三次後重新從頭輪詢
                    sameIpCount = 0
                    rotationIndex = -1
                } else {
                    val rotationIndexStr = CacheUtils.readString(domainRotation)
                    // Subtracting 1 undoes the increment in buildRequestUrl, so a stored "2" gives
                    // 1 and the next request uses index 2 again; toInt throws on a non-number.
                    rotationIndex = rotationIndexStr.toInt() - 1
                }
            } else {
                rotationIndex = -1
            }

            return ips
        }


        /**
         * Returns a query string starting with "?", meant to follow a bare URL. p, h, u and v go
         * through LoginFlowUtils.encode, while campaign, the easy mode flag and the account type
         * are appended as they are.
         */
        fun buildQueryParams(
            context: Context,
            campaign: String?
        ): String {
            val query = StringBuilder()

            query.append("?p=")
            query.append(LoginFlowUtils.encode("G:" + AppSettings.groupCode))
            query.append("&h=")
            query.append(LoginFlowUtils.encode(AppConfig.osVersion ?: ""))
            query.append("&u=")
            query.append(LoginFlowUtils.encode("G:" + AppSettings.getPushToken()))
            query.append("&v=")
            query.append(
                LoginFlowUtils.encode(
                    "G:" + AccountSettings.getVersionPrefix() + AppSettings.getDeviceUuid()
                )
            )
            query.append("&dev=phone")
            query.append("&single=")
            query.append(AccountSettings.getEasyMode())
            query.append("&s=1")

            // A non-empty campaign fills m and skips both the a value and the stored uid.
            if (campaign != null && campaign.length > 0) {
                query.append("&m=").append(campaign)
            } else {
                if (BuildFlags.getChargeMode() == 1) {
                    query.append("&a=").append("Android")
                } else {
                    query.append("&a=").append("Android2")
                }

                // m carries the uid only when one is stored.
                val uid = CacheUtils.readUserData(context, "uid")
                if (uid != null) {
                    query.append("&m=").append(CacheUtils.readString(uid))
                }
            }

            query.append("&app_ver=")
            query.append(AppSettings.getAccountType())

            return query.toString()
        }

        fun buildRequestUrl(
            context: Context,
            campaign: String?
        ): StringBuilder {
            // attemptIndex counts requests across retries and is compared with serverUrls.size on
            // failure. With three URLs, three requests go out before the cache fallback.
            // requestServerList sets it back to 0 for each new round.
            attemptIndex++

            val serverList = serverUrls!!
            val serverCount = serverList.size
            // Example: with three URLs, rotationIndex 2 becomes 3 and wraps to 0; starting from -1
            // it becomes 0.
            rotationIndex++

            // 依序輪詢伺服器
            rotationIndex = rotationIndex % serverCount
            val baseUrl = StringBuilder()

            return baseUrl.append(serverUrls!![rotationIndex]).append(buildQueryParams(context, campaign))
        }

        /**
         * 處理取得的 IP
         *
         * @param context
         * @param chargeMode
         * @param re
         * @param dsp_re
         * @param authenticateMode WEB、DSP 或其他
         */
        fun handleResponse(
            context: Context, chargeMode: String, re: String?,
            dsp_re: ByteArray?, authenticateMode: String
        ) {
            // The rotation index is saved before parsing, so it is kept even when parsing fails or
            // serverBackData is null. Names map to positions CHINA 0, INTERNET 1, QMA 3, CHT 4,
            // FET 5 and TCC 6; an unknown name stays at 0.
            var index = 0
            if (chargeMode.equals("CHINA", ignoreCase = true)) {
                index = 0
            } else if (chargeMode.equals("INTERNET", ignoreCase = true)) {
                index = 1
            } else if (chargeMode.equals("QMA", ignoreCase = true)) {
                index = 3
            } else if (chargeMode.equals("CHT", ignoreCase = true)) {
                index = 4
            } else if (chargeMode.equals("FET", ignoreCase = true)) {
                index = 5
            } else if (chargeMode.equals("TCC", ignoreCase = true)) {
                index = 6
            }

            CacheUtils.writeData(
                context,
                domainIndexNames[index],
                CacheUtils.toBytes(Integer.toString(rotationIndex))
            )

            val claims = FlowManager.getInstance().getFlowSettings()
            // When the flow settings have no activity yet, context must be an Activity or the cast
            // throws.
            if (claims.activity == null) LoginManager.applyFlowSettings(context as Activity)
            claims.osVersion = AppConfig.osVersion ?: ""

            var b = false

            // WEB parses re as text, DSP parses re as UTF-8 bytes (so re must not be null), and
            // any other mode parses dsp_re; a null serverBackData ends the call with nothing
            // parsed.
            if (authenticateMode.equals("WEB", ignoreCase = true)) {
                if (serverBackData == null) return
                b = serverBackData!!.parseWebData(claims, re)

            } else if (authenticateMode.equals("DSP", ignoreCase = true)) {
                if (serverBackData == null) return
                b = serverBackData!!.parseData(
                    claims,
                    re!!.toByteArray(Charsets.UTF_8)
                )
            } else {
                if (serverBackData == null) return
                b = serverBackData!!.parseData(claims, dsp_re)
            }


            // Nothing is cached or counted unless parsing succeeds, so the fallback in
            // requestServers always replays the last answer that parsed.
            if (b) {
                val prefs = PreferenceStore(context)
                prefs.load()

                if (authenticateMode.equals("WEB", ignoreCase = true)) {
                    prefs.putString("getServerCache_" + BuildFlags.getChargeMode(), re)
                } else if (authenticateMode.equals("DSP", ignoreCase = true)) {
                    prefs.putString("getServerCache_" + BuildFlags.getChargeMode(), re)
                } else {
                    // Bytes are stored as a string and turned back into bytes by
                    // CacheUtils.toBytes when the fallback reads them.
                    prefs.putString(
                        "getServerCache_" + BuildFlags.getChargeMode(),
                        CacheUtils.readString(dsp_re)
                    )
                }

                // 正常IP 連接成功後，要累計相同IP計數
                sameIpCount++
                prefs.putInt("GS_SameIpCount", sameIpCount)
                prefs.putString("ClientIP", serverBackData?.getClientIP())

                // Only mode 0 copies the quote layout, and only when BuildFlags has one, then
                // checks the sockets against the new IP table.
                if (BuildFlags.getChargeMode() == 0) {
                    if (BuildFlags.getQuoteLayout() != null) {
                        AppSettings.quoteLayout = BuildFlags.getQuoteLayout()
                    }

                    // 檢查連線是否正常
                    syncServerIps()
                }
            }
        }
    }
}
