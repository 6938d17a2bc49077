/* Stands in for the Amazon Chime SDK's metrics types (not served by any registry). */
package com.amazonaws.services.chime.sdk.meetings.audiovideo.metric

enum class ObservableMetric { audioPacketsReceivedFractionLossPercent, videoAvailableSendBandwidth }

interface MetricsObserver {
    fun onMetricsReceived(metrics: Map<ObservableMetric, Any>)
}
