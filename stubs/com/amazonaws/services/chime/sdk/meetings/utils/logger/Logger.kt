/* Stands in for the Amazon Chime SDK's logger (not served by any registry): logs to logcat. */
package com.amazonaws.services.chime.sdk.meetings.utils.logger

import android.util.Log

enum class LogLevel(val priority: Int) { VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6), OFF(7) }

interface Logger {
    fun info(tag: String, msg: String)
    fun error(tag: String, msg: String)
}

class ConsoleLogger(private var level: LogLevel = LogLevel.INFO) : Logger {
    override fun info(tag: String, msg: String) { if (level.priority <= Log.INFO) Log.i(tag, msg) }
    override fun error(tag: String, msg: String) { if (level.priority <= Log.ERROR) Log.e(tag, msg) }
    fun setLogLevel(level: LogLevel) { this.level = level }
    fun getLogLevel(): LogLevel = level
}
