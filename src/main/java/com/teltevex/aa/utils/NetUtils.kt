/*
 * Sends a GET with Fuel on the IO dispatcher and returns at once. The response and any exception
 * are discarded, so the caller never learns the result.
 */
package com.teltevex.aa.utils

import com.github.kittinunf.fuel.Fuel
import com.teltevex.aa.base.corIo

object NetUtils {

    /** A GET in the background whose answer nobody reads, e.g. to count a view or a download. */
    fun get(url: String) {
        corIo {
            try {
                Fuel.get(url).responseString()
            } catch (e: Exception) {
            }
        }
    }
}
