/*
 * Tracks the real-time quote permissions for the US, HK and CN markets and feeds the results to
 * the UI through LiveData. The constructor registers this object with the shared NetworkManager,
 * and onCleared removes it again. Permission data comes from three places: replies to
 * checkSubBrokerageLogin, replies to checkSubBrokerageLoginInfo, and pushes arriving in onPush.
 * Each of them updates the global AppSettings and posts reasons or user messages. serverNames
 * keeps the comma-joined server list for each market from the login reply. flags records which of
 * the HKP, SSP and USP channels have already been sent a registration, so onServerInfo and the
 * login reply send each one at most once, until a port 1 event clears it. Timer starts and stops
 * arrive through handleEvent, and timer expiry is forwarded to FlowManager when the FileComplete
 * preference is set.
 */
package com.drateto.function.kotlin.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.net.DataCallback
import app.net.DebugLog
import app.net.NetworkManager
import app.net.Record
import app.net.ResponseListener
import app.net.ServerInfo
import app.net.SubBrokerListener
import com.drateto.function.kotlin.utility.Hash
import com.drateto.loginflow.FlowManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.utility.LoginTimerUtility
import storage.PreferenceStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import subbrokerage.LoginInfoRequest
import subbrokerage.LoginRequest
import subbrokerage.SubBrokerageMessage

class MainViewModel(application: Application, private val savedState: SavedStateHandle) :
    AndroidViewModel(application), SubBrokerListener, DataCallback {


    /**
     * These three LiveData are backed by SavedStateHandle keys, so their values come back after
     * the process is recreated. saveState writes the current values back under the same keys.
     */
    private val timeStampLive = savedState.getLiveData<String>("SubBrokerageTimeStamp")
    val tokenLive: MutableLiveData<Bundle> = savedState.getLiveData("SubBrokerageToken")
    val reasonLive: MutableLiveData<String> = savedState.getLiveData("SubBrokerageReason")
    val againCheckLive: MutableLiveData<Boolean> = savedState.getLiveData("SubBrokerageAgainCheck")
    /**
     * This LiveData is not backed by saved state. buildStatusMessage posts Bundles to it that
     * carry a "Message" string and a "MarketType" string.
     */
    val messageLive: MutableLiveData<Bundle> = MutableLiveData<Bundle>()
    private val pendingLive = MutableLiveData<Any>()
    private val pendingData: LiveData<Any> = pendingLive

    /**
     * Holds the keys "HKP", "SSP" and "USP", each set to true once a registration has been pushed
     * for that channel. The Bundle is null until some path first needs it, and each such path
     * creates it on demand.
     */
    var flags: Bundle? = null
    /**
     * Maps a ServerType serverName to the comma-joined server list, and is filled only by the
     * login reply. If onServerInfo runs before that reply arrives, it finds no entry and pushes
     * nothing, and the channel flag stays unset so a later event can still register.
     */
    var serverNames: Bundle? = null

    init {
        // Starting at false lets the first successful login reply schedule the delayed login-info
        // check. That reply then sets the value to true.
        againCheckLive.postValue(false)
        val networkManager = NetworkManager.getInstance()
        // The sub-listener is guarded against being added twice. onCleared checks the same
        // condition before it removes the sub-listener.
        if (!networkManager.hasSubListener(this)) {
            networkManager.addSubListener(this)
        }
        // toString() serves as the listener key, and onCleared passes the same string to
        // removeListener.
        networkManager.addListener(toString(), this)

        val prefs = PreferenceStore(application)
        prefs.load()
        // Timer events are collected only when FileComplete is true. Because the collection runs
        // in viewModelScope, it ends when this ViewModel is cleared.
        val isFileComplete = prefs.getBoolean("FileComplete", false)
        if (isFileComplete) {
            viewModelScope.launch {
                LoginTimerUtility.getInstance(viewModelScope)
                    .timerEvents()
                    .collect(object : FlowCollector<LoginTimerUtility.Companion.TimerEvent> {
                        override suspend fun emit(value: LoginTimerUtility.Companion.TimerEvent) {
                            // Each timer event only sets the matching timeout flag on FlowManager.
                            when (value) {
                                LoginTimerUtility.Companion.TimerEvent.GetServer -> {
                                    FlowManager.getInstance().setGetServerTimeout(true)
                                }

                                LoginTimerUtility.Companion.TimerEvent.FileUpdate -> {
                                    FlowManager.getInstance().setFileUpdateTimeout(true)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Turns a market key and a status value into a user message. If the key matches no ServerType,
     * flag and title stay empty. Any value other than KICK, BAN or EXPIRED produces no message,
     * and nothing is posted. For example, the US serverName with "BAN" posts a Bundle whose
     * MarketType is "US" and whose Message is the BAN text with the US title inserted.
     */
    private fun buildStatusMessage(key: String?, value: String?) {
        var flag: String = ""
        var title: String = ""
        when (key) {
            SubBrokerageManager.ServerType.US.serverName -> {
                flag = SubBrokerageManager.ServerType.US.name
                title = "美股"
            }

            SubBrokerageManager.ServerType.HK.serverName -> {
                flag = SubBrokerageManager.ServerType.HK.name
                title = "港股"
            }

            SubBrokerageManager.ServerType.CN.serverName -> {
                flag = SubBrokerageManager.ServerType.CN.name
                title = "陸股"
            }
        }

        var message = ""
        when (value) {
            "KICK" -> {
                message =
                    "非專業用戶僅能同時間登入單一裝置查看" + title + "即時報價，您已於其他裝置登入，此裝置將登出即時" + title + "報價權限。"
            }

            "BAN" -> {
                message = "您的即時" + title + "報價權限已失效, 詳情請洽券商。"
            }

            "EXPIRED" -> {
                message = "您的即時" + title + "報價觀看權限已過期，請重新申請。"
            }
        }

        if (message.isNotEmpty()) {
            val args = Bundle()
            args.putString("Message", message)
            args.putString("MarketType", flag)
            messageLive.postValue(args)
        }
    }

    /**
     * The address picks the channel, port 0 registers it and port 1 clears its flag. Example: for
     * "HKP" on port 0, with serverNames holding "a,b" under the HK serverName and no HKP flag set,
     * the code sets HKP to true and pushes ("HKP", "a,b", prodID). Further port 0 events then do
     * nothing until a port 1 event removes the flag.
     */
    override fun onServerInfo(serverInfo: ServerInfo?) {
        serverInfo?.let {
            it.address?.let {
                when (it) {
                    "HKP" -> {
                        if (serverInfo.port == 0) {
                            val param = serverNames?.getString(SubBrokerageManager.ServerType.HK.serverName)
                            // flags is created here so that takeIf has a Bundle to test. When
                            // param is null the flag stays false, which leaves room for a later
                            // event to register.
                            if (flags == null) flags = Bundle()

                            flags?.takeIf {
                                !it.getBoolean("HKP") && param != null
                            }?.apply {
                                putBoolean("HKP", true)
                                DebugLog.log("RegisterSubBrokerageHK=$param")
                                PublishTelegram.getInstance()
                                    .pushWithType("HKP", param, AppSettings.prodID)
                            }
                        } else if (serverInfo.port == 1) {
                            // Port 1 acts only when flags exists and holds HKP. Removing the key
                            // lets the next port 0 event register again.
                            flags?.takeIf {
                                it.getBoolean("HKP")
                            }?.apply {
                                DebugLog.log("RegisterSubBrokerageRemoveHK")
                                remove("HKP")
                            }
                        }
                    }

                    "SSP" -> {
                        // Same steps as the HKP branch, using the CN server list and the SSP flag.
                        if (serverInfo.port == 0) {
                            val param = serverNames?.getString(SubBrokerageManager.ServerType.CN.serverName)
                            if (flags == null) flags = Bundle()

                            flags?.takeIf {
                                !it.getBoolean("SSP") && param != null
                            }?.apply {
                                putBoolean("SSP", true)
                                DebugLog.log("RegisterSubBrokerageCN=$param")
                                PublishTelegram.getInstance()
                                    .pushWithType("SSP", param, AppSettings.prodID)
                            }
                        } else if (serverInfo.port == 1) {
                            flags?.takeIf {
                                it.getBoolean("SSP")
                            }?.apply {
                                DebugLog.log("RegisterSubBrokerageRemoveCN")
                                remove("SSP")
                            }
                        }
                    }

                    "USP" -> {
                        // Same steps as the HKP branch, using the US server list and the USP flag.
                        if (serverInfo.port == 0) {
                            val param = serverNames?.getString(SubBrokerageManager.ServerType.US.serverName)
                            if (flags == null) flags = Bundle()

                            flags?.takeIf {
                                !it.getBoolean("USP") && param != null
                            }?.apply {
                                putBoolean("USP", true)
                                DebugLog.log("RegisterSubBrokerageUS=$param")
                                PublishTelegram.getInstance()
                                    .pushWithType("USP", param, AppSettings.prodID)
                            }
                        } else if (serverInfo.port == 1) {
                            flags?.takeIf {
                                it.getBoolean("USP")
                            }?.apply {
                                DebugLog.log("RegisterSubBrokerageRemoveUS")
                                remove("USP")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only pushes whose service equals "@" followed by prodID are handled. The message is split on
     * ";" and only the segments that start with "M=" are parsed. Unlike the login reply, a push
     * with a non-R status always posts a message and has no preference marker to suppress repeats.
     */
    override fun onPush(service: String, serverName: String, message: String) {
        if (service == '@' + AppSettings.prodID) {
            DebugLog.log("ReceiveSubBrokeragePush=$message")
            val messages = message.split(";").toTypedArray()
            for (statusMessage in messages) {
                if (statusMessage.startsWith("M=")) {
                    // replace removes every occurrence of the "M=" text, not just the leading one,
                    // before the rest is parsed.
                    val list = statusMessage.replace("M=", "")
                    val subBrokerageMessage = SubBrokerageMessage.parse(list)
                    updateUsState(subBrokerageMessage.market(), subBrokerageMessage.status())
                    // Any status that does not contain "R" is treated as a loss or change of
                    // permission. The code posts the reason, records key to value in
                    // AppSettings.extraBundle, and builds a user message.
                    if (!subBrokerageMessage.status().contains("R")) {
                        reasonLive.postValue(subBrokerageMessage.value())
                        if (AppSettings.extraBundle == null) {
                            AppSettings.extraBundle = Bundle()
                        }
                        AppSettings.extraBundle!!.putString(
                            subBrokerageMessage.key(),
                            subBrokerageMessage.value()
                        )
                        buildStatusMessage(subBrokerageMessage.key(), subBrokerageMessage.value())
                    }
                }
            }
        }
    }


    /**
     * Maps status "N" to "0" and "R" to "1". Any other status, null included, maps to "2". Only
     * the market "NYSE" has an effect. Example: with USType "0" and status "R", onServerChanged
     * receives (US, "1", "0"), and only after that call is USType stored as "1".
     */
    fun updateUsState(market: String?, status: String?) {
        if (flags == null) flags = Bundle()
        var marketStatus = "2"
        when (status) {
            "N" -> {
                marketStatus = "0"
            }

            "R" -> {
                marketStatus = "1"
            }
        }
        if ("NYSE" == market) {
            SubBrokerageManager.onServerChanged(
                SubBrokerageManager.ServerType.US,
                marketStatus,
                AppSettings.USType
            )
            AppSettings.USType = marketStatus
        }
    }

    /**
     * Returns right away when there is no qac. Otherwise it sends a login request carrying the
     * token, prodID, SHA-1 hashes of uniqueID and imei, and the channel "GPHONE".
     */
    fun checkSubBrokerageLogin() {
        if (AppSettings.qac.isNullOrEmpty()) {
            DebugLog.log("NoQAC")
            return
        }
        viewModelScope.launch {
            val loginBuilder: LoginRequest.Builder = LoginRequest.Builder()
            loginBuilder.token(AppSettings.qac)
            loginBuilder.prodId(AppSettings.prodID)
            val sha1 = Hash.sha1(AppSettings.uniqueID)
            loginBuilder.uniqueHash(sha1)
            loginBuilder.channel("GPHONE")
            val sha12 = Hash.sha1(AppConfig.imei)
            loginBuilder.imei(sha12)
            val loginRequest: LoginRequest = LoginRequest(getApplication())
            loginRequest.request(loginBuilder, object : ResponseListener {
                override fun onRecord(record: Record?) {
                    // The delay is a random whole number of seconds from 25 to 35 inclusive, so 30
                    // gives 30000 ms. isNotify is false for this follow-up, so it refreshes the
                    // stock list without posting user messages.
                    if (record?.count == 200 && againCheckLive.value == false) {
                        againCheckLive.postValue(true)
                        // 第一次成功時,隨機等 25~35 秒再查一次登入資訊
                        viewModelScope.launch {
                            delay((25..35).random() * 1000L)
                            checkSubBrokerageLoginInfo(false)
                        }
                    }
                    val subBrokerageMessages: List<LoginRequest.LoginStatus> =
                        LoginRequest.parse(record!!.data)
                    for (subBrokerageMessage in subBrokerageMessages) {
                        // The presence of a key in PreferenceStore acts as an "already notified"
                        // marker. Example: the first non-R status for a market posts a message and
                        // stores the key, and a repeat of that status stays silent. An R status
                        // removes the key, so the next non-R status posts a message again.
                        val prefs = PreferenceStore(getApplication())
                        prefs.load()
                        val status = subBrokerageMessage.status()
                        if (!status.contains("R")) {
                            reasonLive.postValue(subBrokerageMessage.value())
                            if (!prefs.contains(subBrokerageMessage.key())) {
                                prefs.putBoolean(subBrokerageMessage.key(), true)
                                buildStatusMessage(subBrokerageMessage.key(), subBrokerageMessage.value())
                            }
                        } else if (prefs.contains(subBrokerageMessage.key())) {
                            prefs.remove(subBrokerageMessage.key())
                        }
                        updateUsState(subBrokerageMessage.market(), subBrokerageMessage.status())

                        // extraBundle is written only when value is non-null, whereas onPush
                        // writes the value without that check.
                        if (AppSettings.extraBundle == null) {
                            AppSettings.extraBundle = Bundle()
                        }
                        if (subBrokerageMessage.value() != null) {
                            AppSettings.extraBundle!!.putString(
                                subBrokerageMessage.key(),
                                subBrokerageMessage.value()
                            )
                        }

                        // The list is joined with commas, so ["a", "b", "c"] becomes "a,b,c". An
                        // empty list, or a list holding a single empty string, leaves sb empty,
                        // and nothing is stored or registered.
                        val list: List<String>? = subBrokerageMessage.list()
                        if (list != null) {
                            if (serverNames == null) {
                                serverNames = Bundle()
                            }
                            val sb = StringBuilder()
                            var i = 0
                            val length: Int = list.size
                            while (i < length) {
                                sb.append(list.get(i))
                                if (i != list.size - 1) {
                                    sb.append(",")
                                }
                                i++
                            }

                            if (sb.isNotEmpty()) {
                                serverNames?.putString(subBrokerageMessage.key(), sb.toString())
                                // The whole serverNames Bundle is posted, and later replies keep
                                // modifying that same object.
                                tokenLive.postValue(serverNames)

                                val networkManager = NetworkManager.getInstance()
                                val key = subBrokerageMessage.key()
                                // A registration is pushed here only if the channel is not flagged
                                // yet and NetworkManager reports it connected. Otherwise
                                // onServerInfo registers it on a later port 0 event, using the
                                // serverNames entry stored above.
                                if (key == SubBrokerageManager.ServerType.US.serverName) {
                                    if (flags == null) flags = Bundle()
                                    flags?.takeIf {
                                        !it.getBoolean("USP") && networkManager.isConnected("USP")
                                    }?.apply {
                                        putBoolean("USP", true)
                                        DebugLog.log("RegisterSubBrokerageUS:$sb")
                                        PublishTelegram.getInstance()
                                            .pushWithType(
                                                "USP",
                                                sb.toString(),
                                                AppSettings.prodID
                                            )
                                    }
                                } else if (key == SubBrokerageManager.ServerType.HK.serverName) {
                                    if (flags == null) flags = Bundle()
                                    flags?.takeIf {
                                        !it.getBoolean("HKP") && networkManager.isConnected("HKP")
                                    }?.apply {
                                        putBoolean("HKP", true)
                                        DebugLog.log("RegisterSubBrokerageHK:$sb")
                                        PublishTelegram.getInstance()
                                            .pushWithType(
                                                "HKP",
                                                sb.toString(),
                                                AppSettings.prodID
                                            )
                                    }
                                } else if (key == SubBrokerageManager.ServerType.CN.serverName) {
                                    if (flags == null) flags = Bundle()
                                    flags?.takeIf {
                                        !it.getBoolean("SSP") && networkManager.isConnected("SSP")
                                    }?.apply {
                                        putBoolean("SSP", true)
                                        DebugLog.log("RegisterSubBrokerageCN:$sb")
                                        PublishTelegram.getInstance()
                                            .pushWithType(
                                                "SSP",
                                                sb.toString(),
                                                AppSettings.prodID
                                            )
                                    }
                                }
                            }
                        }
                    }

                    // Runs after every record, once all statuses in it have been handled.
                    SubBrokerageManager.subscribeAll()
                }

                override fun onError(code: Int, message: String) {
                    DebugLog.log("SubBrokerageLoginError=$code:$message")
                }

            })
        }
    }

    /**
     * Unlike checkSubBrokerageLogin, this method does not check qac before sending the request.
     */
    fun checkSubBrokerageLoginInfo(isNotify: Boolean) {
        viewModelScope.launch {
            val loginBuilder: LoginInfoRequest.Builder = LoginInfoRequest.Builder()
            loginBuilder.token(AppSettings.qac)
            loginBuilder.prodId(AppSettings.prodID)
            val sha1 = Hash.sha1(AppSettings.uniqueID)
            loginBuilder.uniqueHash(sha1)
            loginBuilder.channel("GPHONE")
            val sha12 = Hash.sha1(AppConfig.imei)
            loginBuilder.imei(sha12)

            val loginInfoRequest: LoginInfoRequest = LoginInfoRequest(getApplication())
            loginInfoRequest.request(loginBuilder, object : ResponseListener {
                override fun onRecord(record: Record?) {
                    val list: List<LoginInfoRequest.LoginInfoStatus> =
                        LoginInfoRequest.parse(record!!.data)
                    // The stock set starts from AppSettings.columnLabels. Each market whose status
                    // contains R or D adds its own codes. Because this is a HashSet, the contains
                    // checks never change the result, and the order of the codes is not kept.
                    val set: MutableSet<String> = HashSet<String>()
                    for (stock in AppSettings.columnLabels) {
                        set.add(stock)
                    }

                    for (subBrokerageMessage in list) {
                        updateUsState(subBrokerageMessage.market(), subBrokerageMessage.status())

                        if (subBrokerageMessage.status()
                                .contains("R") || subBrokerageMessage.status()
                                .contains("D")
                        ) {
                            val key = subBrokerageMessage.key()
                            if (key == SubBrokerageManager.ServerType.US.serverName) {
                                if (!set.contains("11")) set.add("11")
                                if (!set.contains("12")) set.add("12")
                                if (!set.contains("13")) set.add("13")
                            } else if (key == SubBrokerageManager.ServerType.HK.serverName) {
                                if (!set.contains("09")) set.add("09")
                            } else if (key == SubBrokerageManager.ServerType.CN.serverName) {
                                if (!set.contains("07")) set.add("07")
                                if (!set.contains("08")) set.add("08")
                            }
                        }

                        // A non-R status always updates reasonLive, but a user message is built
                        // only when isNotify is true.
                        if (!subBrokerageMessage.status()
                                .contains("R")
                        ) {
                            reasonLive.postValue(subBrokerageMessage.value())
                            if (isNotify) {
                                buildStatusMessage(subBrokerageMessage.key(), subBrokerageMessage.value())
                            }
                        }
                    }

                    // Example: with empty columnLabels and a US status of "R", the set is
                    // {"11","12","13"} and the array keeps HashSet order. An empty set joins to
                    // "", which splits into an array holding a single empty string.
                    val join: String = set.joinToString(",")
                    val stocks: Array<String> =
                        join.split(",").toTypedArray<String>()

                    AppSettings.setStockList(stocks)
                }

                // A failed request leaves the stock list and reasonLive unchanged.
                override fun onError(code: Int, message: String) {

                }

            })
        }
    }


    /**
     * Dispatches on the "Event" string, and unknown events are ignored. The start events read
     * their interval from preferences and fall back to 7000 for GetServerTime and 10000 for
     * FileUpdateTime.
     */
    fun handleEvent(event: Bundle) {
        when (event.getString("Event")) {
            "LoginTimerStop" -> {
                LoginTimerUtility.getInstance(viewModelScope).stopLoginTimer()
            }

            "GetServerStart" -> {
                val prefs = PreferenceStore(getApplication())
                prefs.load()
                val interval: Int = prefs.getInt("GetServerTime", 7000)
                LoginTimerUtility.getInstance(viewModelScope).startGetServerTimer(interval)
            }

            "GetServerStop" -> {
                LoginTimerUtility.getInstance(viewModelScope).stopGetServerTimer()
            }

            "FileUpdateStart" -> {
                val prefs = PreferenceStore(getApplication())
                prefs.load()
                val interval: Int = prefs.getInt("FileUpdateTime", 10000)
                LoginTimerUtility.getInstance(viewModelScope).startFileUpdateTimer(interval)
            }

            "FileUpdateStop" -> {
                LoginTimerUtility.getInstance(viewModelScope).stopFileUpdateTimer()
            }
        }
    }

    /**
     * Mirrors the constructor by removing the sub-listener and the listener that was keyed by
     * toString().
     */
    override fun onCleared() {
        super.onCleared()
        val networkManager: NetworkManager = NetworkManager.getInstance()
        if (networkManager.hasSubListener(this)) {
            networkManager.removeSubListener(this)
        }
        networkManager.removeListener(toString())
    }

    /**
     * Copies the current LiveData values into the saved state. messageLive and the flags and
     * serverNames Bundles are not saved.
     */
    fun saveState() {
        savedState["SubBrokerageTimeStamp"] = timeStampLive.value
        savedState["SubBrokerageToken"] = tokenLive.value
        savedState["SubBrokerageReason"] = reasonLive.value
    }
}
