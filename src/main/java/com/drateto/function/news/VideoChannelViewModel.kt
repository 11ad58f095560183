/*
 * Holds the video list, selected index and current video that VideoChannelDetailV2 observes and
 * updates, and starts video data requests through TelegramSender. Each loadVideo call sends one
 * request with a new VideoDataCallback.
 */
package com.drateto.function.news

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetVideoData
import app.net.ConnectionListener
import app.net.TelegramResponse
import org.json.JSONException
import org.json.JSONObject
import telegram.TelegramSender

class VideoChannelViewModel : ViewModel() {

    val videoList = MutableLiveData<ArrayList<GetVideoData>>()
    val position = MutableLiveData<Int>()
    val currentVideo = MutableLiveData<GetVideoData>()

    fun loadVideo(activity: Activity, id: String) {
        TelegramSender(activity).requestVideo(id, VideoDataCallback())
    }

    internal class VideoDataCallback : ConnectionListener {
        override fun onConnect() {

        }

        override fun onMessage(telegramData: TelegramResponse) {
            // Only a response whose status and error code are both 0 is parsed; its content must
            // be a JSON object with a "root" object holding an "item" array. JSON errors are
            // printed and the callback returns normally.
            if (telegramData.status == 0 && telegramData.errorCode == 0) {
                val gson = Gson()
                try {
                    val jsonObject = JSONObject(telegramData.content)
                    val rootObject = jsonObject.optJSONObject("root")
                    val jsonArray = rootObject.getJSONArray("item")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
