/*
 * Each load goes through NewsRequest with the page size, code and last newsId. The reply callback
 * parses the JSON items into GetNewsData, decides hasMore from the page length, and either
 * replaces newsList or appends to it. seqNo keeps the highest reply number seen, so older replies
 * are dropped. Every path that ends a request posts "StopGetMore" for a load-more call or
 * "StopSwipeRefresh" otherwise, including the onConnect callback, parse failures and server
 * errors.
 */
package com.drateto.function.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetNewsData
import com.drateto.variable.utility.ConfigLoader
import com.drateto.variable.utility.ToastUtil
import app.net.ConnectionListener
import app.net.TelegramResponse
import request.NewsRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads news for one code in pages, using a newsId cursor. refreshState tells the view which
 * spinner to stop.
 */
class NewsListViewModel(application: Application) :
    AndroidViewModel(application) {

    private val application: Application
    val newsList: MutableLiveData<ArrayList<GetNewsData>?> =
        MutableLiveData<ArrayList<GetNewsData>?>()
    val refreshState: MutableLiveData<String?> = MutableLiveData()
    val hasMore: MutableLiveData<Boolean> = MutableLiveData()
    val pageSize: Int = 50
    private var seqNo: Int = 0

    init {
        this.application = application
        hasMore.value = false
    }

    fun loadNews(code: String, loadMore: Boolean) {
        var lastId: String = ""
        if (loadMore) {
            // A load-more call while hasMore is not true sends no request and only stops the
            // spinner.
            if (hasMore.getValue() != true) {
                refreshState.postValue("StopGetMore")
                return
            }
            if (newsList.getValue() != null) {
                val loaded: ArrayList<GetNewsData> = newsList.getValue()!!
                if (loaded.size > 0) {
                    // The newsId of the last loaded item is the cursor for the next page. With no
                    // list, the cursor stays empty.
                    lastId = loaded.get(loaded.size - 1).newsId
                }
            }
        } else {
            // A fresh load resets hasMore with setValue, so it must run on the main thread, and it
            // sends an empty cursor to fetch the first page.
            hasMore.value = true
        }

        val request: NewsRequest = NewsRequest(application)
        request.requestNews(
            pageSize.toString(),
            code,
            lastId,
            object : ConnectionListener {
                override fun onConnect() {
                    // When this callback fires, the config text under
                    // WITH_SERVER_EXCHANGE_DATA_TIMEOUT is shown as a toast and the matching
                    // spinner is stopped.
                    val config =
                        ConfigLoader.loadConfig(application)
                    ToastUtil.showToast(
                        application,
                        config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                    )
                    if (loadMore) {
                        refreshState.postValue("StopGetMore")
                    } else {
                        refreshState.postValue("StopSwipeRefresh")
                    }
                }

                override fun onMessage(tr: TelegramResponse?) {
                    // Replies numbered below the last handled one are ignored, so a slow earlier
                    // reply cannot overwrite a newer list; an equal number is still handled.
                    if (tr!!.seqNo < seqNo) return
                    else seqNo = tr.seqNo

                    val errorCode: Int = tr.errorCode
                    val subCode: Int = tr.subCode
                    if ((errorCode == 0) && (subCode == 0)) {
                        val gson: Gson = Gson()
                        try {
                            val json: String? = tr.jsonBody
                            val root: JSONObject = JSONObject(json)
                            val datas: JSONArray? =
                                (root.optJSONObject("root")!!.getJSONArray("item"))

                            val data: ArrayList<GetNewsData> = ArrayList<GetNewsData>()
                            val n: Int = datas!!.length()
                            for (i in 0 until n) {
                                val newsData =
                                    gson.fromJson(
                                        datas.getJSONObject(i).toString(),
                                        GetNewsData::class.java
                                    )
                                data.add(newsData)
                            }

                            // A full page means more may exist: with pageSize 50, 50 items set
                            // hasMore true and 37 set it false.
                            if (data.size < pageSize) {
                                hasMore.postValue(false)
                            } else {
                                hasMore.postValue(true)
                            }

                            if (loadMore) {
                                if (data.size > 0) {
                                    val currentList: ArrayList<GetNewsData>? =
                                        newsList.getValue()
                                    // Appends into the list object newsList already holds and
                                    // posts that same object; an empty page posts nothing, and a
                                    // null current list posts null.
                                    currentList?.addAll(data)
                                    newsList.postValue(currentList)
                                }
                            } else {
                                newsList.postValue(data)
                            }
                        } catch (e: Exception) {
                            // Any parse failure stops further paging and shows the exception text.
                            hasMore.postValue(false)
                            ToastUtil.showToast(application, e.toString())
                        } finally {
                            // Runs after success or failure, so the spinner stops either way.
                            if (loadMore) {
                                refreshState.postValue("StopGetMore")
                            } else {
                                refreshState.postValue("StopSwipeRefresh")
                            }
                        }
                    } else {
                        // A non-zero errorCode or subCode leaves newsList and hasMore unchanged.
                        ToastUtil.showToast(application, tr.errorMessage)
                        if (loadMore) {
                            refreshState.postValue("StopGetMore")
                        } else {
                            refreshState.postValue("StopSwipeRefresh")
                        }
                    }
                }
            })
    }
}
