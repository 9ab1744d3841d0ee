/*
 * Supplies random cache-busting numbers for VAST requests.
 */
package com.callara.displaysdk.coresdkdisplay.util

import kotlin.jvm.JvmStatic
import kotlin.random.Random

object SCSRandomUtil {
    /**
     * This gives us 8-digit numbers between 10000000 and 99999999 inclusively
     *
     * @return Random int used to bust up VAST server's cache with random number.
     */
    @JvmStatic
    fun randomVastCacheBustingInt(): Int {
        // The upper bound is exclusive, so results range from 10000000 to 99999999.
        return Random.nextInt(10000000, 100000000)
    }
}
