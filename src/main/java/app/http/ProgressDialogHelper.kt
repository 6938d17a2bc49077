/*
 * Resets the app's stored and in-memory session state, and selects active survey questions by day.
 * clearSessionState deletes media files, clears two preference stores, resets MyApplication flags
 * and the cached bitmap, and empties pending updates. It then optionally opens GetStartedActivity
 * and cancels all notifications, in that order. The companion functions filter QuestionObject
 * lists by displayOrder, used as a day number, and by active == true.
 */
package app.http

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.updates.UpdatesManager
import preferences.AppPrefs
import survey.QuestionObject
import java.util.ArrayList

class ProgressDialogHelper {

    /**
     * With a null context, the easePatientMgrPrefs store, the activity launch and the notification
     * cancel are skipped. AppPrefs is still cleared and the in-memory flags are still reset.
     */
    fun clearSessionState(
        context: Context?,
        startActivity: Boolean,
        showAppStore: Boolean
    ) {

        AppUtils.deleteDownloadedMedia(context)

        var preference: SharedPreferences? = null
        var editor: SharedPreferences.Editor? = null

        if (context != null) {
            preference = context.getSharedPreferences(
                "easePatientMgrPrefs",
                Context.MODE_PRIVATE
            )
        }
        if (preference != null) {
            editor = preference.edit()
        }

        editor?.clear()
        editor?.apply()


        val prefs = AppPrefs.preferences
        val appPrefsEditor = prefs.edit()
        appPrefsEditor.clear()
        appPrefsEditor.apply()

        // reset in-memory state
        MyApplication.isCaptureBlocked = false
        MyApplication.isLocked = false
        MyApplication.isInForeground = false
        MyApplication.cachedBitmap = null

        // clear pending updates
        UpdatesManager.pendingUpdates.clear()


        try {
            if (startActivity && context != null) {
                val intent = Intent(
                    context,
                    GetStartedActivity::class.java)
                // showAppStore reaches GetStartedActivity under the "appstore" extra.
                intent.putExtra("appstore", showAppStore)
                context?.startActivity(intent)
            }
        } catch (e: ClassNotFoundException) {
        }


        //clear notification
        if (context != null) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }


    }

    companion object {


        /**
         * Keeps entries whose displayOrder is exactly 6 and whose active is true; false or null
         * active values are dropped, and input order is kept.
         */
        fun collectEnabledOnDay6(apiQuestions: List<QuestionObject>): ArrayList<QuestionObject> {
            val arrayListRemaining: ArrayList<QuestionObject> = ArrayList()
            for (item in apiQuestions) {
                if (item.displayOrder == 6) {
                    if (item.active == true) {
                        arrayListRemaining.add(item)
                    }
                }
            }

            return arrayListRemaining
        }

        /**
         * Collects active entries for each day from startDay + 1 through 6, grouped by ascending
         * day and in input order within a day. For example, startDay 3 scans days 4, 5 and 6,
         * while startDay 6 or more gives an empty list.
         */
        fun collectEnabledAfterDay(startDay: Int, apiQuestions: ArrayList<QuestionObject>): ArrayList<QuestionObject> {
            val arrayListRemaining: ArrayList<QuestionObject> = ArrayList()

            var day = startDay + 1
            while (day < 7) {
                for (item in apiQuestions) {
                    if (item.displayOrder == day) {
                        if (item.active == true) {
                            arrayListRemaining.add(item)
                        }
                    }
                }

                day++
            }

            return arrayListRemaining
        }


        // finds next enabled entry starting from day after currentDayIdx; wraps 5→1; returns (entries, dayKey) or (null,null)
        fun findNextEnabledEntry(currentDayIdx: Int, apiQuestions: List<QuestionObject>): Pair<ArrayList<QuestionObject>?, Int?> {
            // check days after currentDayIdx up to 5
            var day = currentDayIdx + 1
            // A currentDayIdx of 5 or more restarts at day 1, so this loop then covers days 1
            // through 5 and can return the current day itself.
            if (day > 5) day = 1
            while (day < 6) {
                for (item in apiQuestions) {
                    if (item.displayOrder == day) {
                        if (item.active == true) {
                            // Only the first active entry of the matched day is returned, even
                            // when that day has several, so the list always holds one item.
                            val arrayListRemaining = arrayListOf(item)
                            return Pair(arrayListRemaining, day)
                        }
                    }
                }
                day++
            }

            // wrap: check days 1..(currentDayIdx - 1)
            var d = 1
            // Earlier days are tried only after nothing later matched. With actives on days 1 and
            // 4, currentDayIdx 2 returns day 4, while currentDayIdx 4 finds day 5 empty and wraps
            // to day 1.
            while (d < currentDayIdx) {
                for (item in apiQuestions) {
                    if (item.displayOrder == d) {
                        if (item.active == true) {
                            val arrayListRemaining = arrayListOf(item)
                            return Pair(arrayListRemaining, d)
                        }
                    }
                }
                d++
            }

            return Pair(null, null)
        }
    }

}
