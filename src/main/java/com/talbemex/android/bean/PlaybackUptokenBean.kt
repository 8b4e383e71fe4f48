/*
 * Pairs a key with a token; toString prints both values.
 */
package com.talbemex.android.bean

data class PlaybackUptokenBean(val key: String, val token: String) {
    override fun toString(): String {
        return "PlaybackUptokenBean(key=$key, token=$token)"
    }
}
