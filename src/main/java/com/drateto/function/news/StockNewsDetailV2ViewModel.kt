/*
 * Loads one news article's summary info and detail item, plus quotes for the stocks it mentions,
 * and publishes each result through LiveData for the screen to observe. loadNewsInfo and
 * loadNewsItem each take the first element of the "item" array under "root" in the JSON reply and
 * map it with Gson. queryStockNames reads the stocks from whatever newsInfo currently holds, so it
 * does nothing until loadNewsInfo has posted a value. queryStockItem fetches a single quote by
 * code. Results are posted from the callbacks, so observers receive them on the main thread.
 */
package com.drateto.function.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ConnectionListener
import app.net.TelegramResponse
import app.request.RequestBuilder
import com.google.gson.Gson
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.utility.ConfigLoader
import com.drateto.variable.utility.ToastUtil
import storage.PreferenceStore
import intent.ActionManager
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import toast.DialogUtil
import loader.NewsInfoLoader
import loader.NewsStockLoader
import model.NewsInfo
import model.NewsItem

class StockNewsDetailV2ViewModel (
    application: Application
) : AndroidViewModel(application) {
    /**
     * Loaded once in init before any write; loadNewsInfo then stores each requested id with the
     * value true.
     */
    private val newsHelper: PreferenceStore =
        PreferenceStore(application)

    /**
     * The setter is private, but clear() swaps in new instances, so observers must subscribe again
     * after calling it.
     */
    var newsInfo : MutableLiveData<NewsInfo> = MutableLiveData()
        private set

    var newsItem : MutableLiveData<NewsItem> = MutableLiveData()
        private set

    var stockList : MutableLiveData<List<STKItem>> = MutableLiveData()
        private set

    var stockItem : MutableLiveData<STKItem> = MutableLiveData()
        private set

    init {
        newsHelper.load()
    }

    /**
     * Observers attached to the old holders stop getting updates. stockList is not replaced and
     * keeps its last value.
     */
    fun clear(){
        newsInfo = MutableLiveData()
        newsItem = MutableLiveData()
        stockItem = MutableLiveData()
    }

    /**
     * A null id returns without a request. Only a reply whose status and error codes are both 0
     * posts anything; any other reply leaves newsItem unchanged.
     */
    fun loadNewsItem(id: String?) {
        if (id == null) {
            return
        }
        NewsStockLoader(getApplication()).query(
            id,
            object : ConnectionListener {
                override fun onConnect() {
                }

                override fun onMessage(telegramData: TelegramResponse) {
                    if (telegramData.statusCode == 0 && telegramData.errorCode == 0) {
                        val gson = Gson()
                        try {
                            val root = JSONObject(telegramData.json).optJSONObject("root")
                            // Each safe call yields null if root, the array or its first element
                            // is missing. Gson returns null for a null string, so null is posted
                            // instead of throwing.
                            val jsonNewsItem = root?.optJSONArray("item")?.optJSONObject(0)?.toString()
                            val item = gson.fromJson(jsonNewsItem, NewsItem::class.java)
                            newsItem.postValue(item)
                        } catch (e: JSONException) {
                            // Malformed JSON posts null so observers can clear what they show.
                            newsItem.postValue(null)
                        }
                    }
                }
            }
        )
    }

    fun queryStockNames() {

        // Returns silently if there is no info yet or it has no stock list.
        val thisNewsInfo = newsInfo.value?: return
        val stockItems = thisNewsInfo.stocks ?: return
        if(stockItems.isNotEmpty()) {
            // comma-separated list of the stock codes of the news
            val stockBuffer = StringBuilder()
            // For codes 2330 and 2317 this builds "2330,2317". The comma is skipped after the last
            // index, so there is no trailing separator.
            for (i in stockItems.indices) {
                stockBuffer.append(stockItems[i].code)
                if (i != stockItems.size - 1) {
                    stockBuffer.append(",")
                }
            }

            PublishTelegram.getInstance().queryStock("S",
                RequestBuilder.getInstance().buildQuery(stockBuffer.toString(), null),
                object : ConnectionListener {
                    override fun onConnect() {

                    }

                    override fun onMessage(telegramData: TelegramResponse) {
                        val tt = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            ConfigLoader.decode(telegramData.data)
                        )

                        // The full parsed list is posted, replacing any earlier list.
                        stockList.postValue(tt.items)
                    }
                })
        }
    }

    fun queryStockItem(code: String){
        PublishTelegram.getInstance().queryStock("S",
            RequestBuilder.getInstance().buildQuery(code, null),object : ConnectionListener{
            override fun onConnect() {
                // This shows the message found under the key WITH_SERVER_EXCHANGE_DATA_TIMEOUT in
                // the message properties.
                ToastUtil.show(
                    getApplication(),
                    ConfigLoader.getMessageProperties(getApplication())
                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                )
            }

            override fun onMessage(telegramData: TelegramResponse) {
                if (telegramData.statusCode == 0 && telegramData.errorCode == 0) {
                    val tt = ParserTelegram.parse(
                        ParserTelegram.ParserType.QUERY,
                        ConfigLoader.decode(telegramData.data)
                    )
                    // Only the first parsed item is used. An empty or null list posts null.
                    val item = tt.items?.firstOrNull()
                    stockItem.postValue(item)
                } else {
                    // On failure the server's message is shown as a toast and stockItem keeps its
                    // previous value.
                    ToastUtil.show(getApplication(), telegramData.message)
                }
            }

        })
    }

    fun loadNewsInfo(id: String?) {
        if(id == null) return
        // The id is recorded before the request is sent, so it stays stored even if the request
        // later fails.
        newsHelper.put(id, true)
        NewsInfoLoader(getApplication())
            .query(
                id, ActionManager.getInstance().getQueryParameter(),
                object : ConnectionListener {
                    override fun onConnect() {
                        ToastUtil.show(
                            getApplication(),
                            ConfigLoader.getMessageProperties(getApplication())
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                        )
                    }

                    override fun onMessage(telegramData: TelegramResponse) {
                        if (telegramData.statusCode == 0 && telegramData.errorCode == 0) {
                            val gson = Gson()
                            try {
                                // Uses the same root/item/first-element path as loadNewsItem; any
                                // missing level ends in null being posted.
                                var jsonNewsInfo = JSONObject(telegramData.json).optJSONObject("root")
                                    ?.optJSONArray("item")?.optJSONObject(0)?.toString()
                                var info = gson.fromJson(jsonNewsInfo, NewsInfo::class.java)
                                newsInfo.postValue(info)
                            } catch (e: JSONException) {
                                newsInfo.postValue(null)
                            }
                        } else {
                            // the error dialog is shown on the main thread
                            viewModelScope.launch {
                                DialogUtil.create(getApplication(), telegramData.message).show()
                            }

                        }
                    }

                })
    }
}
