/*
 * Lazily builds one session string per process from two random 53-bit values, encoded by Hashids
 * into a string of at least 64 characters.
 */
package com.talbemex.android.baselib.ext

import org.hashids.Hashids
import java.security.SecureRandom

object CookieExt {

    // 会话值在首次访问时随机生成，之后保持不变
    val cookie: String by lazy {
        val random = SecureRandom()
        // Masking keeps each value non-negative and below 2^53, the range Hashids accepts.
        val first = random.nextLong() and 0x1FFFFFFFFFFFFFL
        val second = random.nextLong() and 0x1FFFFFFFFFFFFFL
        val hashIds = Hashids("HASHIDS_SALT_PLACEHOLDER", 64, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789")
        hashIds.encode(first, second)
    }
}
