/*
 * Builds the form body or query string for a hybrid web page, chosen by the transaction id in a
 * Bundle. buildPostData reads TXID, PLATFORM and FUTURE_NAME and branches on the id. Most branches
 * take fields from UserGroup's first user, hash a branch-specific string with KeyHelper.md5 into a
 * checksum and put everything into a JSONObject. buildEncryptedData then encrypts that JSON with
 * the KeyHelper key and iv, Base64-encodes it, strips whitespace and URL-encodes it. Most
 * encrypted branches call recordTxId with a profile string before getKey or md5 are read. The
 * three setters must run before buildPostData for their values to reach the FBSLEND, W3126/W13015,
 * FBSBlockST and "a" payloads.
 */
package app.hybrid

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import com.fubon.securities.fbcode
import com.google.gson.JsonParser
import com.drateto.securities.`object`.UserDetailInfo
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.utility.TPParameters
import com.drateto.variable.`object`.AppSettings
import crypto.KeyHelper
import io.ReadUtil
import storage.PreferenceStore
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject
import util.CipherUtil
import helper.CodecHelper
import util.Logger
import util.NetworkUtils

/**
 * Keeps arriveId, bidAccount and accountParts between calls, so one instance carries whatever the
 * setters last stored into every later buildPostData call.
 */
class PostDataBuilder {

    /**
     * One KeyHelper per builder. It supplies the key and iv for buildEncryptedData and the md5
     * used for every checksum, and receives each branch's recordTxId call.
     */
    private val keyProvider = KeyHelper()
    /**
     * Empty until setArriveId runs. FBSLEND sends it as arriveID, and W3126/W13015 send it as uid
     * in place of the user ID when it is non-empty.
     */
    private var arriveId: String = ""
    /**
     * Added to the FBSBlockST extra as "account" only when non-empty; the default empty string
     * leaves the key out.
     */
    private var bidAccount: String = ""
    /**
     * Read only by the "a" branch, which uses elements 0 and 1. A null array gives "-", but a
     * non-null array needs at least two elements or get(1) throws outside that branch's try.
     */
    private var accountParts: Array<String>? = null

    /**
     * Encrypts jsonData with the KeyHelper key and iv, then Base64-encodes, strips whitespace and
     * URL-encodes the result. Returns "" only if URL encoding throws. The Base64 flags and key
     * case depend on txId and on whether the JSON text contains "scode".
     */
    private fun buildEncryptedData(txId: String, jsonData: String): String {
        var key = keyProvider.getKey()
        var iv = keyProvider.getIv()
        // Base64.DEFAULT pads with '=' and wraps lines; NO_PADDING drops the padding but still
        // wraps. The line breaks from either are stripped afterwards by removeWhitespace.
        var wrapAt = Base64.DEFAULT

        // KYC payloads use the key as is; others upper-case it when the payload carries an scode
        if (txId != "KYC_O_01") {
            // The test runs on the whole JSON text and is case-sensitive. The FBS_O_01, IFUM_O_01
            // and DCA/BOND payloads carry only "Platform", so they take NO_PADDING with the key
            // left as is. All "scode" payloads get an upper-cased key and iv with padding.
            if (jsonData.contains("scode")) {
                // The !! throws NullPointerException if KeyHelper has no key or iv yet. That is
                // why recordTxId is called first in the branches that reach here.
                key = key!!.uppercase(Locale.getDefault())
                iv = iv!!.uppercase(Locale.getDefault())
            } else {
                wrapAt = Base64.NO_PADDING
            }
        }

        // encryptToBase64 takes the iv first and the key second, the reverse of the order they are
        // read above.
        val encryptedData = encryptToBase64(iv!!, key!!, jsonData, wrapAt)
        // Removes the line breaks Base64 wrapping inserts, so the encoded payload reaches the URL
        // encoder as one unbroken string.
        val base64Data: String = removeWhitespace(encryptedData)
        Logger.log("PostWebView_Base64Data = $base64Data")

        try {
            // URL encoding turns the Base64 '+', '/' and '=' into %2B, %2F and %3D, so they
            // survive inside the form value after "data=".
            return URLEncoder.encode(base64Data, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Joins the current user's accounts (not user 0) into "code;branch-account," entries, each
     * with a trailing comma. An account with market "G", branch "1234" and number "567" gives
     * "FS;1234-567,". No accounts gives "".
     */
    private fun buildAccountList(): String {
        val accounts = UserGroup.getInstance().getCurrentUser().getAccounts()
        return accounts.joinToString("") { info ->
            val code = when {
                // Only the market types G and E are remapped, to FS and FF; any other type is
                // copied through unchanged.
                info.getMarketType() == "G" -> "FS"
                info.getMarketType() == "E" -> "FF"
                else -> info.getMarketType()
            }
            "$code;${info.getBranchCode()}-${info.getAccountNo()},"
        }
    }

    /**
     * Converts iv, key and data to UTF-8 bytes, passes them to CipherUtil.encrypt and
     * Base64-encodes the ciphertext with the caller's flags. The FBSMC branch uses it directly
     * with its own key and iv.
     */
    private fun encryptToBase64(iv: String, key: String, data: String, flags: Int): String {
        return Base64.encodeToString(
            CipherUtil.encrypt(iv.toByteArray(), key.toByteArray(), data.toByteArray()),
            flags
        )
    }

    /**
     * Always holds "market". "pageno" and "branchaccount" are added only when pageNo is non-empty.
     * For example, ("FU", "", activity, 1) gives {"market":"FU"}, and ("SK", "3", activity, 0)
     * also gets pageno "3" and the last mapped account for index 0.
     */
    private fun buildExtraJson(market: String, pageNo: String, activity: Activity, branchIndex: Int): JSONObject {
        val extra = JSONObject().apply {
            put("market", market)
            if (pageNo.isNotEmpty()) {
                put("pageno", pageNo)
                put("branchaccount", getBranchAccount(activity, branchIndex))
            }
        }
        return extra
    }

    /**
     * Returns "branch-account" from the last mapped account at categoryIndex, or "" when none is
     * mapped. The AGREESIGN, AGREESIGNFO and AGREESIGNGO paths pass indexes 0, 1 and 2.
     */
    private fun getBranchAccount(activity: Activity, categoryIndex: Int): String {
        return if (UserGroup.getInstance().getLastMapAccount(activity, categoryIndex) == null) {
            ""
        } else {
            val info = UserGroup.getInstance().getLastMapAccount(activity, categoryIndex)
            info.getBranchCode() + "-" + info.getAccountNo()
        }
    }

    /**
     * Deletes every tab, CR, LF and other whitespace character, so "ab\ncd ef" becomes "abcdef".
     * This flattens wrapped Base64 before URL encoding.
     */
    private fun removeWhitespace(str: String): String {
        return Pattern.compile("\t|\r|\n|\\s*").matcher(str).replaceAll("")
    }

    /**
     * Dispatches on TXID and returns "" for an empty or unmatched id. Inside the try-wrapped
     * branches it also returns "" when JSON building or encryption throws. FBSMERGE, FBSMC and
     * FBSSALSE build their strings without buildEncryptedData.
     */
    fun buildPostData(activity: Activity, sp: PreferenceStore, dataBundle: Bundle): String {
        val txId = dataBundle.getString("TXID", "")
        val scode = dataBundle.getString("PLATFORM", "")
        val fromGo = dataBundle.getString("FUTURE_NAME", "")
        // A single formatted sync time feeds the checksum, the JSON timestamp and the profile
        // name, so all three agree within one call.
        val time = NetworkUtils.formatDateTime(AppSettings.lastSyncTime)
        var proFile = ""
        var _checksum = ""
        var user_id = ""
        var user_pwd = ""
        var arg = ""
        var ip = ""
        var j_data: JSONObject
        var token = ""
        var toMD5Data = ""
        var PostData = ""


        // Returning here keeps an empty id from reaching UserGroup at all.
        if (txId.isEmpty()) {
            return ""
        }

        // User 0 supplies ID, password, IP and token in most branches. FBSSALSE and
        // buildAccountList use getCurrentUser instead.
        val userInfo = UserGroup.getInstance().getUser(0)
        
        if (txId == "FBS_O_01") {
            val isUst = dataBundle.getBoolean("ISUST", false)
            keyProvider.recordTxId(txId)
            user_id = userInfo.getID()
            // The account id is branch code plus account number with no separator, taken from the
            // first filtered type-2 account. It is "" when that list is null or empty.
            val stockAccounts = UserGroup.getInstance().filterAccounts(activity, UserGroup.getInstance().getAccountsByType(2))
            var accountId = ""
            if (stockAccounts != null && !stockAccounts.isEmpty()) {
                val first = stockAccounts[0]
                accountId = first.getBranchCode() + first.getAccountNo()
            }

            // Fields are joined with no separators before hashing. ID "A1", account "0001234",
            // platform "P", time "T" and key "K" hash the text "A10001234PTK".
            toMD5Data = user_id + accountId + scode + time + keyProvider.getKey()
            toMD5Data = keyProvider.md5(toMD5Data)

            val j_data = JSONObject()
            return try {
                j_data.put("Idno", user_id)
                j_data.put("AccountIdno", accountId)
                j_data.put("Platform", scode)
                j_data.put("Timestamp", time)
                j_data.put("checksum", toMD5Data)
                // ISUST only appends "&target=trade" after the encrypted data; the payload itself
                // is the same.
                if (isUst) {
                    PostData = "txid=" + txId + "&data="
                    PostData += buildEncryptedData(txId, j_data.toString()) + "&target=trade"
                } else {
                    PostData = "txid=" + txId + "&data="
                    PostData += buildEncryptedData(txId, j_data.toString())
                }
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "IFUM_O_01") {
            // The AccountIdno field carries the user ID, and the checksum covers ID + platform +
            // key with no timestamp.
            keyProvider.recordTxId(txId)
            user_id = UserGroup.getInstance().getUser(0).getID()
            toMD5Data = user_id + scode + keyProvider.getKey()
            _checksum = keyProvider.md5(toMD5Data)
            j_data = JSONObject()
            return try {
                j_data.put("Platform", scode)
                j_data.put("checksum", _checksum)
                j_data.put("AccountIdno", user_id)
                PostData = "txid=" + txId + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "DCA_O_01" || txId == "BOND_O_01" || fromGo == "FBSTWSTREGU") {
            keyProvider.recordTxId(txId)
            user_id = userInfo.getID()
            user_pwd = userInfo.getPWD()
            toMD5Data = user_id + user_pwd + scode + time + keyProvider.getKey()
            // Only BOND_O_01 lower-cases the hash. The other ids here keep whatever case md5
            // returns, so the server-side comparison differs by id.
            if (txId == "BOND_O_01") {
                _checksum = keyProvider.md5(toMD5Data).lowercase(Locale.getDefault())
            } else {
                _checksum = keyProvider.md5(toMD5Data)
            }
            j_data = JSONObject()
            return try {
                j_data.put("Idno", user_id)
                j_data.put("Password", user_pwd)
                j_data.put("Platform", scode)
                j_data.put("Timestamp", time)
                j_data.put("checksum", _checksum)
                if (fromGo == "FBSTWSTREGU") {
                    PostData = "txid=" + txId + "&data="
                    // The output of buildEncryptedData is URL-encoded a second time here, so each
                    // '%' from the first pass becomes "%25".
                    PostData += URLEncoder.encode(buildEncryptedData(txId, j_data.toString()), "UTF-8")
                } else {
                    PostData = "txid=" + txId + "&data="
                    PostData += buildEncryptedData(txId, j_data.toString())
                }
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSMERGE") {
            // Plain-text body with no encryption or checksum. u0 lists each SC user's string form
            // followed by a comma, u1 is the encoded user ID, and p1 and p2 carry the IP and
            // platform.
            PostData = "u0="
            var allA: List<UserDetailInfo> = ArrayList()
            allA = userInfo.getSCUserList()
            if (!allA.isEmpty()) {
                for (a in allA) {
                    PostData += "$a,"
                }
            }
            PostData += "&u1=" + fbcode.encode(userInfo.getID()) + "&p0=QueryTenderOffer" + "&p1=" + userInfo.getIP() + "&p2=" + scode
            return PostData

        } else if (txId == "a") {
            // Profile recorded with KeyHelper is built from the PLATFORM value and the time.
            proFile = "FBS_" + scode + "_" + time
            keyProvider.recordTxId(proFile)
            user_id = userInfo.getID()
            // ["0001", "234"] gives "0001-234", and a null array gives "-". This same text goes
            // into both the checksum and the "account" field.
            arg = "" + (accountParts?.get(0) ?: "") + '-' + ((accountParts?.get(1) ?: ""))
            ip = userInfo.getIP()
            // The checksum input is comma-joined, as in "id,0001-234,platform,ip,time", and is
            // hashed then upper-cased. It includes no key.
            toMD5Data = StringBuffer().append(user_id)
                .append(",").append(arg)
                .append(",").append(scode)
                .append(",").append(ip)
                .append(",").append(time)
                .toString()

            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("account", arg)
                j_data.put("scode", scode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("checksum", _checksum)
                // The posted profile embeds txId, so it reads "FBS_a_" followed by the time.
                PostData = "profile=" + "FBS_" + txId + "_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSMC") {
            // fields: [0] key, [1] iv, [2] prefix of the dated A0 value
            val encrypts = ReadUtil.readString(CodecHelper().encode(TPParameters.getInstance().getKeyData()))
                .split((",").toRegex())
                .toTypedArray()
            val todayDate = Date()
            // The pattern is yyyyMMdd in the device's default locale and time zone. A0 therefore
            // changes at local midnight, and A1 sends the same date string in clear.
            val todayDateFormat = SimpleDateFormat("yyyyMMdd")
            val todayDateStr = todayDateFormat.format(todayDate)
            toMD5Data = encrypts[2] + todayDateStr
            // The date-stamped text is upper-cased before encryption, so the server must expect
            // the upper-case form.
            toMD5Data = toMD5Data.uppercase(Locale.getDefault())
            var data =
                encryptToBase64(encrypts[1], encrypts[0], toMD5Data, Base64.DEFAULT)
            data = URLEncoder.encode(removeWhitespace(data))
            var user = userInfo.getUserCode()
            // The !! throws if the user has no user code. Each encrypted value is flattened and
            // URL-encoded the same way as A0.
            user = encryptToBase64(encrypts[1], encrypts[0], user!!, Base64.DEFAULT)
            user = URLEncoder.encode(removeWhitespace(user))
            var scodeStr = encryptToBase64(encrypts[1], encrypts[0], "etouch", Base64.DEFAULT)
            scodeStr = URLEncoder.encode(removeWhitespace(scodeStr))
            // Begins with '?', so this is a query string rather than a form body like the other
            // branches.
            PostData =
                "?A0=" + data + "&A1=" + todayDateStr + "&A2=" + scode + "&A3=" + user + "&A4=" + scodeStr
            // A stored FBSMC_POSTDATA value is decoded and used as the prefix. A3 is left out in
            // that case, and the entry is removed so it is consumed once. With nothing stored, the
            // method returns before any remove.
            val post = sp.getString("FBSMC_POSTDATA", "")
            if (post.isNullOrEmpty()) {
                return PostData
            } else {
                PostData =
                    URLDecoder.decode(post) + "&A0=" + data + "&A1=" + todayDateStr + "&A2=" + scode + "&A4=" + scodeStr
            }
            sp.remove("FBSMC_POSTDATA")
            return PostData
        } else if (txId == "KYC_O_01") {
            // Profile embeds the fixed "a" segment and the txId.
            proFile = "FBS_a_" + txId + "_" + time
            keyProvider.recordTxId(proFile)
            user_id = userInfo.getID()
            ip = userInfo.getIP()
            val returnURL = ""
            // The fields are joined with no separators and the KeyHelper key is appended last. The
            // hash is not upper-cased, unlike most other branches.
            toMD5Data = StringBuffer().append(user_id)
                .append("a")
                .append(ip)
                .append(time)
                .append("FubonMobileCA")
                .append(scode)
                .append(keyProvider.getKey())
                .toString()

            _checksum = keyProvider.md5(toMD5Data.toString())
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                // account is empty and scode is fixed to "a", while the PLATFORM value travels as
                // "platform". Because the id is KYC_O_01, buildEncryptedData keeps the key
                // unchanged.
                j_data.put("account", "")
                j_data.put("scode", "a")
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("CAType", "FubonMobileCA")
                j_data.put("platform", scode)
                j_data.put("returnUrl", returnURL)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + "FBS_a_" + txId + "_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "BrokerageProject") {
            // The branch's fixed scode 30014 is written into both the recorded and the posted
            // profile names.
            proFile = "FBS_" + txId + "30014_" + time
            Logger.log("PostWebView_proFile = $proFile")
            keyProvider.recordTxId(proFile)
            user_id = userInfo.getID()
            ip = userInfo.getIP()
            val scodeBP = "30014"
            // The account is empty, so the input has two adjacent commas: "id,,30014,ip,time".
            toMD5Data = StringBuffer()
                .append(user_id)
                .append(",")
                .append("")
                .append(",")
                .append(scodeBP)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            Logger.log("PostWebView_toMD5Data = $toMD5Data")
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_md5result = $_checksum")

            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("account", "")
                j_data.put("scode", scodeBP)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + "FBS_" + txId + "30014_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "ESG") {
            // The ESG checksum has no user ID: "a,ip,time" is hashed and then upper-cased.
            val ESGscode = "a"
            proFile = "FBS_ESG$ESGscode" + "_" + time
            keyProvider.recordTxId(proFile)
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(ESGscode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            j_data = JSONObject()
            return try {
                j_data.put("scode", ESGscode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("checksum", _checksum)
                // The posted profile uses the PLATFORM scode, while the recorded proFile uses
                // ESGscode.
                PostData = "profile=" + "FBS_ESG" + scode + "_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "QUOTA") {
            val quotaSco_Code = "a"
            // Profile recorded from the fixed code "a".
            proFile = "FBS_" + txId + quotaSco_Code + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_profile = $proFile")
            user_id = userInfo.getID()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(quotaSco_Code)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            // Only the logged copy is upper-cased; md5 below runs on the original-case text.
            Logger.log("PostWebView_to5Data = " + toMD5Data.uppercase())
            _checksum = keyProvider.md5(toMD5Data)
            _checksum = _checksum.uppercase(Locale.getDefault())
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("scode", quotaSco_Code)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("checksum", _checksum)
                // The posted profile uses the PLATFORM value in place of the fixed code used in
                // proFile.
                PostData = "profile=" + "FBS_" + txId + scode + "_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSLEND") {
            val lendScode = "a"
            // Follows the same comma-joined, upper-cased checksum pattern as QUOTA, with the fixed
            // code "a".
            proFile = "FBS_LEND" + lendScode + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_profile = $proFile")
            user_id = userInfo.getID()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(lendScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("scode", lendScode)
                j_data.put("ip", ip)
                // arriveID is always present in the JSON, holding the value from setArriveId or ""
                // when none was set.
                if (!TextUtils.isEmpty(arriveId)) {
                    j_data.put("arriveID", arriveId)
                } else {
                    j_data.put("arriveID", "")
                }
                j_data.put("timestamp", time)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + "FBS_LEND" + lendScode + "_" + time + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSCHDACCOUNT") {
            // From this branch on, most branches hash "id,token,scode,ip,time" and post the same
            // proFile they record.
            proFile = "FBS_ChangeDelivery" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            // Fixed scode 34000 goes into both the checksum and the JSON.
            val chgAccountScode = "34000"
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(chgAccountScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", chgAccountScode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "AGREESIGN" || txId == "W04001" || txId == "AGREESIGNGO" || txId == "AGREESIGNFO") {
            // The optional JSONDATA, C_MARKET and C_PAGENO bundle values control how the "extra"
            // object is built below.
            val jsondata = dataBundle.getString("JSONDATA", "")
            val market = dataBundle.getString("C_MARKET", "")
            val pageno = dataBundle.getString("C_PAGENO", "")
            proFile = "FBS_" + "ContractSign" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            val contractSignScode = "30014"
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(contractSignScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", contractSignScode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("pagecode", "")
                // When JSONDATA is empty, AGREESIGN gets an SK extra only if C_MARKET is
                // non-empty, since C_MARKET's value is not copied in. W04001 gets no extra at all.
                if (jsondata.isEmpty()) {
                    if (txId == "AGREESIGN" && !market.isEmpty()) {
                        j_data.put("extra", buildExtraJson("SK", pageno, activity, 0))
                    } else if (txId == "AGREESIGNFO") {
                        j_data.put("extra", buildExtraJson("FU", pageno, activity, 1))
                    } else if (txId == "AGREESIGNGO") {
                        j_data.put("extra", buildExtraJson("FS", pageno, activity, 2))
                    }
                } else {
                    val extra = JSONObject()
                    // JSONDATA must be a JSON object with string market, branchaccount and pageno.
                    // A missing key or a bad parse throws inside the try, so the method returns
                    // "".
                    val root = JsonParser.parseString(jsondata).asJsonObject
                    val market_json = root["market"].asString
                    val branchaccount_json = root["branchaccount"].asString
                    val pageno_json = root["pageno"].asString
                    extra.put("market", market_json)
                    extra.put("branchaccount", branchaccount_json)
                    extra.put("pageno", pageno_json)
                    j_data.put("extra", extra)
                }
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "W3126" || txId == "W13015") {
            proFile = "FBS_TSFProfiles_$time"
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            // A non-empty arriveId replaces the user ID as uid and in the checksum. The !! throws
            // if the ID is null when no arriveId is set.
            user_id = if (!TextUtils.isEmpty(arriveId)) arriveId else userInfo.getID()!!
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            val tsfScode = "30014"
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(tsfScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", tsfScode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSBlockST") {
            // Fixed scode 34000 goes into the checksum and the JSON, while the channelCode below
            // uses 30014.
            val BlockSTscode = "34000"
            proFile = "FBS_" + "BlockStock" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(BlockSTscode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", BlockSTscode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("pagecode", "")
                val extra = JSONObject()
                extra.put("channelCode", "S_30014")
                // "account" is added only after setBidAccount has stored a non-empty value;
                // otherwise the key is absent from extra.
                if (!TextUtils.isEmpty(bidAccount)) {
                    Logger.log("PostWebView_BID-AC = $bidAccount")
                    extra.put("account", bidAccount)
                }
                extra.put("stockno", "")
                extra.put("theme", "")
                j_data.put("extra", extra)
                Logger.log("PostWebView_extra = $extra")
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSACCSLOGIC") {
            // Same pattern as FBSBlockST, but its extra holds only channelCode "S_30014".
            val ACCSLOGICscode = "30014"
            proFile = "FBS_" + "ACCSLOGIC" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(ACCSLOGICscode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", ACCSLOGICscode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("pagecode", "")
                val extra = JSONObject()
                extra.put("channelCode", "S_$ACCSLOGICscode")
                j_data.put("extra", extra)
                Logger.log("PostWebView_extra = $extra")
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSSALSE") {
            // Plain-text body with no encryption or checksum. u0 is buildAccountList's output and
            // u1 is the encoded ID of the current user.
            PostData = "u0=" + buildAccountList() + "&u1=" +
                    fbcode.encodeId(UserGroup.getInstance().getCurrentUser().getID())
            return PostData
        } else if (txId == "FBSSTRADE" || txId == "FBSSTRADESO" || txId == "FBSSTRADEFO") {
            // C_MARKET and C_ACC are used only by the plain FBSSTRADE variant; C_PAGECODE goes to
            // every variant.
            val c_market = dataBundle.getString("C_MARKET", "")
            val c_account = dataBundle.getString("C_ACC", "")
            val c_pagecode = dataBundle.getString("C_PAGECODE", "")
            val SmartTradeScode = "34045"
            proFile = "FBS_" + "SmartTrade" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(SmartTradeScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", SmartTradeScode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("pagecode", c_pagecode)
                val extra = JSONObject()
                // SO and FO use fixed markets SK and FU with the last mapped account at index 0 or
                // 1, or "" when none is mapped.
                if (txId == "FBSSTRADESO") {
                    extra.put("market", "SK")
                    val branchaccount_SO = if (UserGroup.getInstance().getLastMapAccount(activity, 0) == null) {
                        ""
                    } else {
                        val info = UserGroup.getInstance().getLastMapAccount(activity, 0)
                        info.getBranchCode() + "-" + info.getAccountNo()
                    }
                    extra.put("branchaccount", branchaccount_SO)
                } else if (txId == "FBSSTRADEFO") {
                    extra.put("market", "FU")
                    val branchaccount_FO = if (UserGroup.getInstance().getLastMapAccount(activity, 1) == null) {
                        ""
                    } else {
                        val info = UserGroup.getInstance().getLastMapAccount(activity, 1)
                        info.getBranchCode() + "-" + info.getAccountNo()
                    }
                    extra.put("branchaccount", branchaccount_FO)
                } else {
                    // A blank C_MARKET becomes "ALL", and C_ACC is passed through as
                    // branchaccount.
                    extra.put("market", if (c_market.isBlank()) "ALL" else c_market)
                    val branchaccount = if (c_account.isBlank()) "" else c_account
                    extra.put("branchaccount", branchaccount)
                }
                // All three variants send the same fixed flags and an empty stockInfo.
                extra.put("ismenudisable", "0")
                extra.put("islayoutdisable", "1")
                extra.put("stockInfo", "")

                j_data.put("extra", extra)
                Logger.log("PostWebView_extra = $extra")
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSASSET") {
            // Only the asset page reads C_IS_DARKMODE; its payload also carries a pagecode and a
            // channel IP.
            val c_pagecode = dataBundle.getString("C_PAGECODE", "")
            val assetScode = "30014"
            proFile = "FBS_" + "ASSET" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(assetScode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", assetScode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("pagecode", c_pagecode)
                val extra = JSONObject()
                extra.put("channelCode", "S_$assetScode")
                extra.put("channelIp", "127.0.0.1")
                val IsDarkMode = dataBundle.getString("C_IS_DARKMODE", "0")
                // isDarkMode is true only when C_IS_DARKMODE is non-empty and not "0". "1" gives
                // true, while "0", "" or a missing key give false.
                val darkMode = IsDarkMode.isNullOrEmpty() || IsDarkMode == "0"
                extra.put("isDarkMode", !darkMode)
                j_data.put("extra", extra)
                Logger.log("PostWebView_extra = $extra")
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else if (txId == "FBSFRPAY") {
            // Same pattern as the other 30014 branches, with no extra object.
            val FRPAYscode = "30014"
            proFile = "FBS_" + "FundingRepay" + "_" + time
            keyProvider.recordTxId(proFile)
            Logger.log("PostWebView_Profile = $proFile")
            user_id = userInfo.getID()
            token = userInfo.getTOKEN()
            ip = userInfo.getIP()
            toMD5Data = StringBuffer().append(user_id)
                .append(",")
                .append(token)
                .append(",")
                .append(FRPAYscode)
                .append(",")
                .append(ip)
                .append(",")
                .append(time)
                .toString()
            _checksum = keyProvider.md5(toMD5Data.toString())
            _checksum = _checksum.uppercase()
            Logger.log("PostWebView_5Data = $_checksum")
            j_data = JSONObject()
            return try {
                j_data.put("uid", user_id)
                j_data.put("token", token)
                j_data.put("scode", FRPAYscode)
                j_data.put("ip", ip)
                j_data.put("timestamp", time)
                j_data.put("platform", scode)
                j_data.put("checksum", _checksum)
                PostData = "profile=" + proFile + "&data="
                PostData += buildEncryptedData(txId, j_data.toString())
                PostData
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            // Any txId not matched above yields an empty body.
            return ""
        }
    }

    /**
     * Must be called before buildPostData to affect FBSLEND and W3126/W13015. The value persists
     * until it is set again.
     */
    fun setArriveId(value: String) {
        arriveId = value
    }

    /**
     * Must be called before an FBSBlockST build for the account to appear. It persists for later
     * calls.
     */
    fun setBidAccount(value: String) {
        bidAccount = value
    }

    /**
     * Must be called before building txId "a". Pass null for "-", or an array of at least two
     * elements.
     */
    fun setAccountParts(value: Array<String>?) {
        accountParts = value
    }
}
