/*
 * Sends messages from the five Logger methods to android.util.Log, filtered against the configured
 * level. Each public method passes a fixed priority from 1 to 5 to one private helper, which drops
 * or routes the message.
 */
package logging

import android.util.Log
import helpers.OneofCaseHelper

class AndroidLogger(val level: Int) : Logger {

    override fun debug(tag: String, msg: String) {
        println(2, tag, msg)
    }

    override fun error(tag: String, msg: String) {
        println(5, tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        println(4, tag, msg)
    }

    override fun verbose(tag: String, msg: String) {
        println(1, tag, msg)
    }

    override fun info(tag: String, msg: String) {
        println(3, tag, msg)
    }

    // priority runs from 1 (verbose) to 5 (error)
    private fun println(priority: Int, tag: String, msg: String) {
        // The ordinal runs 0..4. A message is dropped when its ordinal is below the value
        // OneofCaseHelper.ordinal returns for level. For example, warn gives ordinal 3.
        val ordinal = priority - 1
        if (ordinal < OneofCaseHelper.ordinal(level)) {
            return
        }
        // Only priorities 1..5 are passed here, so every call that passes the filter reaches one
        // of these branches.
        when (ordinal) {
            0 -> Log.v(tag, msg)
            1 -> Log.d(tag, msg)
            2 -> Log.i(tag, msg)
            3 -> Log.w(tag, msg)
            4 -> Log.e(tag, msg)
        }
    }
}
