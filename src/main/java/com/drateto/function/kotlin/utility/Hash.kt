/*
 * Hashes strings with SHA-1 and returns the digest as lowercase hex. The enum maps each algorithm
 * to its MessageDigest name.
 */
package com.drateto.function.kotlin.utility

import java.security.MessageDigest

object Hash {

    /**
     * 加密演算法型態
     *
     */
    enum class AlgorithmType(type: String) {
        SHA1("SHA-1")
        ;

        private val type: String

        fun getType(): String {
            return type
        }

        init {
            this.type = type
        }
    }

    /**
     * 雜湊加密
     *
     * @param type：加密演算法名稱
     * @param data：待加密的字串
     * @return 加密過的字串
     */
    private fun digest(type: String, data: String): String {
        val md = MessageDigest.getInstance(type)
        // Kotlin's toByteArray encodes as UTF-8, and SHA-1 gives 20 bytes.
        val bytes = md.digest(data.toByteArray())
        var value = ""
        for (b in bytes) {
            // A negative byte is formatted as unsigned, so -1 becomes "ff". The 20 bytes give 40
            // hex characters.
            value += String.format("%02x", b)
        }
        return value
    }

    /**
     * SHA1加密
     *
     * @param data：待加密的字串
     * @return 加密過的字串
     */
    fun sha1(data: String): String {
        return digest(AlgorithmType.SHA1.getType(), data)
    }
}
