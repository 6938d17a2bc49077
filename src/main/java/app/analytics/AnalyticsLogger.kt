/*
 * Sends named events to Firebase Analytics, turning each map entry into a Bundle extra via
 * bundleOf, whose supported value types apply.
 */
package app.analytics

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun logEvent(name: String, params: Map<String, Any?>) {
        firebaseAnalytics.logEvent(name, bundleOf(*params.toList().toTypedArray()))
    }
}
