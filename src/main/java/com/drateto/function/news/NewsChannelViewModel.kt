/*
 * Keeps a set of stock codes that the view toggles, stored as one comma-joined string in the
 * "NewChannel" preference file, and fetches quotes for the codes of every custom-list group.
 * Construction reads group ids and names, loads and re-saves the stored codes, then calls
 * loadQuotes. loadQuotes removes duplicate group codes and hands them to requestQuotes. The socket
 * callback from requestQuotes posts a Bundle of STKItem keyed by code into quotes, which getItem
 * reads. selectGroup publishes one group's id and stock codes through groupData.
 */
package com.drateto.function.news

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.EnumSet.CustomListType
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.utility.ConfigLoader
import customlist.CustomListUtil
import customlist.GroupUtil
import app.net.ConnectionListener
import app.net.NetworkManager
import app.net.TelegramResponse
import storage.PreferenceStore
import app.request.RequestBuilder

class NewsChannelViewModel(application: Application) :
    AndroidViewModel(application) {

    private val application: Application
    val groupNames: MutableLiveData<Array<String>?> = MutableLiveData<Array<String>?>()
    val groupData: MutableLiveData<Bundle?> = MutableLiveData<Bundle?>()
    /**
     * Codes added by setSubscribed(code, false) and removed by setSubscribed(code, true);
     * isUnsubscribed reports a code's absence from it.
     */
    private val subscribedCodes: HashSet<String>
    private val groupIds: List<String>?
    val quotes: MutableLiveData<Bundle?> = MutableLiveData<Bundle?>()

    init {
        this.application = application
        groupIds = CustomListUtil.getGroupIds(application, CustomListType.ALL)
        groupNames.value = CustomListUtil.getGroupNames(application, CustomListType.ALL)
            .toTypedArray<String>()

        val ps: PreferenceStore = PreferenceStore(application)
        ps.useFile("NewChannel")
        subscribedCodes = HashSet<String>()
        if (ps.contains("NewsChannelEditSubscribe")) {
            val codes: String =
                ps.getString("NewsChannelEditSubscribe", "")
            // An empty stored string is skipped; otherwise "A,,B" splits into "A", "", "B", and
            // the empty entry stays in the set but saveSubscriptions does not write it.
            if (codes.length > 0) {
                val codeArray: List<String> = codes.split(",")
                for (code in codeArray) {
                    if (!subscribedCodes.contains(code)) {
                        subscribedCodes.add(code)
                    }
                }
            }
        }
        // Writing straight back stores the set in joined form, so the file holds each code once.
        saveSubscriptions()

        loadQuotes()
    }

    private fun requestQuotes(codes: String) {
        val marketCode =
            PublishTelegram.getInstance().resolveSymbolMarket(codes, true)
        // An empty market code ends the request with no query, leaving quotes unchanged.
        if (marketCode == "") return

        // The query is sent only while the "S" socket is connected and the code list is non-empty;
        // otherwise nothing is sent and nothing is retried here.
        if (NetworkManager.getInstance().isSocketConnected("S")) {
            if (codes.length > 0) {
                PublishTelegram.getInstance().queryStock(
                    marketCode,
                    RequestBuilder.getInstance().buildQuery(
                        codes,
                        "0001,0005,0009"
                    ), object : ConnectionListener {
                        override fun onConnect() {
                        }

                        override fun onMessage(tr: TelegramResponse?) {
                            val data: String? =
                                ConfigLoader.decode(tr!!.payload)
                            // The decoded payload is parsed as a QUERY telegram, and each item is
                            // stored under its own code, so a later item with the same code
                            // replaces an earlier one.
                            val dataBundle =
                                ParserTelegram.parse(
                                    ParserTelegram.ParserType.QUERY,
                                    data
                                )
                            val bundle: Bundle = Bundle()
                            for (item in dataBundle.items) bundle.putParcelable(
                                item.code,
                                item
                            )
                            // postValue may be called from any thread, and the new Bundle replaces
                            // the old one whole, so codes missing from this reply vanish from
                            // getItem.
                            quotes.postValue(bundle)
                        }
                    })
            }
        }
    }

    fun isUnsubscribed(code: String): Boolean {
        return !subscribedCodes.contains(code)
    }

    fun selectGroup(position: Int): Bundle {
        // A null groupIds gives gid "", while a position outside the list throws
        // IndexOutOfBoundsException.
        val gid: String = groupIds?.get(position) ?: ""
        val bundle: Bundle = Bundle()
        bundle.putString("gid", gid)
        bundle.putStringArray("data", GroupUtil.getStockCodes(application, gid))
        groupData.value = bundle
        return bundle
    }

    fun getItem(code: String): STKItem? {
        return quotes.value?.getParcelable<STKItem?>(code)
    }

    fun loadQuotes() {
        val codes: StringBuilder = StringBuilder()

        val groupIds =
            CustomListUtil.getGroupIds(application, CustomListType.ALL)
        var symbolCode: String
        var builder: StringBuilder = StringBuilder()
        var groupIdCount: Int = groupIds.size
        // Group code strings are joined with a comma between groups, e.g. "A,B" and "B,C" give
        // "A,B,B,C".
        for (i in 0 until groupIdCount) {
            builder.append(GroupUtil.getGroupCodes(groupIds[i]))
            if (i != groupIdCount - 1) {
                if (builder.length > 0) {
                    builder.append(",")
                }
            }
        }

        symbolCode = builder.toString()
        val symbolSet: HashSet<String?> = HashSet<String?>()
        if (symbolCode.length > 0) {
            val symbolCodeArray: List<String> = symbolCode.split(",")
            // 去掉重複設定
            for (symbol in symbolCodeArray) {
                if (!symbolSet.contains(symbol)) {
                    symbolSet.add(symbol)
                    // Each kept code is followed by a comma, so the example becomes "A,B,C," and
                    // that trailing comma is passed on to requestQuotes.
                    codes.append(symbol).append(",")
                }
            }
        }
        requestQuotes(codes.toString())
    }

    fun saveSubscriptions() {
        val joined: StringBuilder = StringBuilder()
        if (subscribedCodes.isNotEmpty()) {
            val codes: Array<String> =
                subscribedCodes.toTypedArray<String>()
            for (i in codes.indices) {
                if (codes[i] != "") {
                    joined.append(codes[i])
                    if (i != (codes.size - 1)) {
                        joined.append(",")
                    }
                }
            }
        }
        val ps: PreferenceStore = PreferenceStore(application)
        ps.useFile("NewChannel")
        ps.putString("NewsChannelEditSubscribe", joined.toString())
    }

    /**
     * Passing true removes the code from subscribedCodes and false adds it; either way the whole
     * set is saved again at once.
     */
    fun setSubscribed(code: String, isSubscribed: Boolean) {
        if (isSubscribed) {
            if (subscribedCodes.contains(code)) {
                subscribedCodes.remove(code)
            }
        } else {
            if (!subscribedCodes.contains(code)) {
                subscribedCodes.add(code)
            }
        }
        saveSubscriptions()
    }
}
