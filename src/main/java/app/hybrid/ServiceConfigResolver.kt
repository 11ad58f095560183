/*
 * Builds a lookup key from a function name and an environment id and reads the matching setting
 * from ACCInfo.
 */
package app.hybrid

import com.drateto.securities.`object`.ACCInfo
import storage.PreferenceStore

class ServiceConfigResolver {
    private val officialEnv = 0
    private val uatEnv = 1
    private val devEnv = 2

    fun getConfigKey(futureName: String, envId: Int, sp: PreferenceStore): String {
        // FBSMC maps to FBSMC_POST only while saved FBSMC_POSTDATA exists. Every other call
        // removes that saved data.
        val transKey: String = if (futureName == "FBSMC" && !sp.getString("FBSMC_POSTDATA", "").isNullOrEmpty()) {
            "${futureName}_POST"
        } else {
            sp.remove("FBSMC_POSTDATA")
            when (futureName) {
                "W04001" -> "AGREESIGN"
                "W13015" -> "W3126"
                "AGREESIGNFO", "AGREESIGNGO" -> "AGREESIGN"
                "AGREESIGN" -> "AGREESIGN"
                "W3126" -> "W3126"
                else -> futureName
            }
        }

        // Ids 0, 1 and 2 select the official, UAT and dev suffixes, and unknown ids fall back to
        // official. For example, W13015 with id 1 reads W3126_UAT.
        return when (envId) {
            officialEnv -> ACCInfo.getString("${transKey}_OFFICIAL")
            uatEnv -> ACCInfo.getString("${transKey}_UAT")
            devEnv -> ACCInfo.getString("${transKey}_DEV")
            else -> ACCInfo.getString("${transKey}_OFFICIAL")
        }
    }
}
