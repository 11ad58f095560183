/*
 * Opens quote sockets per market through NetworkManager according to each market's AppSettings
 * value, and swaps the sockets when a server setting changes. subscribeAll reads the HK, US and CN
 * types in that order. It uses the same index into QUOTE_CODES or DELAYED_QUOTE_CODES and connects
 * both codes of the chosen pair.
 */
package com.drateto.telegram.kotlin.subbrokerage

import com.drateto.variable.`object`.AppSettings
import app.net.NetworkManager

object SubBrokerageManager {

    private val MARKET_TYPES: Array<String> = arrayOf<String>(
        AppSettings.HKType,
        AppSettings.USType,
        AppSettings.CNType
    )

    private val QUOTE_CODES: Array<Array<String>> = arrayOf<Array<String>>(
        arrayOf<String>("HKQ", "HKP"),
        arrayOf<String>("USQ", "USP"),
        arrayOf<String>("SSQ", "SSP")
    )

    private val DELAYED_QUOTE_CODES: Array<Array<String>> = arrayOf<Array<String>>(
        arrayOf<String>("DHKQ", "DHKP"),
        arrayOf<String>("DUSQ", "DUSP"),
        arrayOf<String>("DSSQ", "DSSP")
    )

    fun subscribeAll() {
        val nm = NetworkManager.getInstance()
        for (i in MARKET_TYPES.indices) {
            // Value "1" picks the QUOTE_CODES pair and "2" the DELAYED_QUOTE_CODES pair; any other
            // value connects nothing for that market. For example, a US type of "2" connects DUSQ
            // and DUSP.
            if (MARKET_TYPES[i].equals("1", ignoreCase = true)) {
                val codes: Array<String> = QUOTE_CODES.get(i)
                nm.connectServer(codes[0])
                nm.connectServer(codes[1])
            } else if (MARKET_TYPES[i].equals("2", ignoreCase = true)) {
                val codes: Array<String> = DELAYED_QUOTE_CODES.get(i)
                nm.connectServer(codes[0])
                nm.connectServer(codes[1])
            }
        }
    }

    fun onServerChanged(serverType: ServerType, new: String, old: String) {
        val nm = NetworkManager.getInstance()
        // Equal old and new values do nothing; otherwise the old pair's sockets are removed, only
        // where present, before the new pair is connected.
        if (new != old) {
            when (serverType) {
                SubBrokerageManager.ServerType.US -> {
                    if (old == "1") {
                        if (nm.hasSocket("USQ")) {
                            nm.removeSocket("USQ")
                        }
                        if (nm.hasSocket("USP")) {
                            nm.removeSocket("USP")
                        }
                    } else if (old == "2") {
                        if (nm.hasSocket("DUSQ")) {
                            nm.removeSocket("DUSQ")
                        }
                        if (nm.hasSocket("DUSP")) {
                            nm.removeSocket("DUSP")
                        }
                    }
                    // A new value other than "1" or "2" leaves the US market with no quote sockets
                    // after removal.
                    if (new == "1") {
                        nm.connectServer("USQ")
                        nm.connectServer("USP")
                    } else if (new == "2") {
                        nm.connectServer("DUSQ")
                        nm.connectServer("DUSP")
                    }
                }

                // CN and HK changes are accepted but take no action.
                SubBrokerageManager.ServerType.CN -> {
                }

                SubBrokerageManager.ServerType.HK -> {
                }
            }
        }
    }

    enum class ServerType(val serverName: String) {
        US("USS"),
        CN("SDJ"),
        HK("HKS");
    }
}
