/*
 * Turns a link's query parameters into a prefilled calendar insert screen. addCalendarEvent reads
 * TITLE, MEMO, STARTIME and ENDTIME and passes each time through parseDateMap. A malformed time
 * shows an error dialog through showFormatError and yields an empty map, and an empty map stops
 * the insert. If starting the calendar activity throws, a message dialog is shown instead.
 */
package app.hybrid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import toast.DialogUtil
import java.util.Calendar

class CalendarEventHandler(private val activity: Activity) {

    // Expects yyyyMMddHHmm; the month is stored zero-based for Calendar.
    private fun parseDateMap(date: String): HashMap<String, Int> {
        val result = HashMap<String, Int>()
        try {
            // Accepts years 1900 to 2099, months 01 to 12, days 01 to 31, hours 00 to 23 and
            // minutes 00 to 59, with no separators or seconds.
            val regex = Regex("^(19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])([01]\\d|2[0-3])([0-5]\\d)$")
            if (regex.matches(date)) {
                // For example, "202403151430" yields year 2024, month 2, day 15, hour 14 and
                // minute 30.
                result["year"] = date.substring(0, 4).toInt()
                result["month"] = date.substring(4, 6).toInt() - 1
                result["day"] = date.substring(6, 8).toInt()
                result["hour"] = date.substring(8, 10).toInt()
                result["minute"] = date.substring(10, 12).toInt()
            } else {
                return showFormatError()
            }
        } catch (e: Exception) {
            // Any exception while parsing also shows the error and returns an empty map, so
            // callers never see a partly filled map.
            return showFormatError()
        }
        return result
    }

    fun addCalendarEvent(urlData: String) {
        val uri = Uri.parse(urlData)
        val params = uri.queryParameterNames
        // Both maps start empty, so a missing STARTIME or ENDTIME leaves its map empty and the
        // check further down skips the insert.
        var startMap = HashMap<String, Int>()
        var endMap = HashMap<String, Int>()
        var title = ""
        var memo = ""

        // Each malformed time shows its own dialog, so two bad times produce two dialogs. A
        // repeated parameter name is read once, through getQueryParameter's first value.
        for (name in params) {
            when (name) {
                "TITLE" -> title = uri.getQueryParameter(name).toString()
                "MEMO" -> memo = uri.getQueryParameter(name).toString()
                "STARTIME" -> startMap = parseDateMap(uri.getQueryParameter(name).toString())
                "ENDTIME" -> endMap = parseDateMap(uri.getQueryParameter(name).toString())
            }
        }

        if (startMap.isNotEmpty() && endMap.isNotEmpty()) {
            val startCal = Calendar.getInstance()
            // clear() zeroes the seconds and milliseconds, so the time is exactly the given minute
            // in the default time zone rather than carrying the current seconds.
            startCal.clear()
            startCal.set(
                startMap["year"]!!,
                startMap["month"]!!,
                startMap["day"]!!,
                startMap["hour"]!!,
                startMap["minute"]!!
            )

            val endCal = Calendar.getInstance()
            endCal.clear()
            endCal.set(
                endMap["year"]!!,
                endMap["month"]!!,
                endMap["day"]!!,
                endMap["hour"]!!,
                endMap["minute"]!!
            )

            try {
                val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.timeInMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCal.timeInMillis)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, memo)
                activity.startActivity(intent)
            } catch (e: Exception) {
                // A failure here covers both a missing calendar app and one that cannot accept the
                // insert. The user gets a message, and no retry is made.
                DialogUtil.createMessage(
                    activity,
                    "因您的行事曆停用或未安裝行事曆APP，本次未設定成功。\n若您需要將日期加入行事曆中並提醒您，請至設定中啟用您的行事曆或安裝行事曆APP。\n"
                ).show()
            }
        }
    }

    fun showFormatError(): HashMap<String, Int> {
        DialogUtil.createMessage(activity, "STARTIME&ENDTIME格式錯誤").show()
        return HashMap()
    }
}
