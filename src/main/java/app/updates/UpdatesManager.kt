/*
 * Polls the backend on a background thread every three seconds for messages about the procedures
 * this device tracks, turns them into NewUpdate entries in the shared pendingUpdates queue, and
 * broadcasts the newest one to the app. Each poll sends the last-seen message id, the comma-joined
 * procedure ids, and any pending error code and timestamp. A 200 response goes through
 * handleUpdates and then reset. A 4xx or 5xx response goes to scheduleErrorCheck, which starts a
 * 15-second repeating task that broadcasts an error category until a later 200 cancels it.
 * UpdateRemover drops entries from the queue and records their ids so later polls skip them.
 */
package app.updates

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import app.errorui.toDate
import network.ApiClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.velrivo.async.MessageObjectList
import app.velrivo.async.MessageReceivedObject
import app.velrivo.async.NewUpdate
import app.velrivo.async.UpdateType
import preferences.AppPrefs
import session.SessionStore
import retrofit2.HttpException
import app.troubleshooting.TroubleshootingReporter

/**
 * Building a manager starts polling at once through the init block. Polling ends only through
 * stop, after which this manager cannot restart it.
 */
class UpdatesManager(context: Context) {

    /**
     * The thread is built while the manager is being constructed. Its no-argument Handler
     * therefore binds to the Looper of the thread that created the manager, so errorCheckTask runs
     * there and not on the polling thread.
     */
    val thread = CheckForUpdatesThread(context)
    private val appContext = context

    init {
        thread.start()
    }

    /** Ends the polling for good; the screen builds a new manager when it comes back. */
    fun stop() {
        // Interrupting wakes the thread from sleep with an InterruptedException. The catch in run
        // sits outside the while loop, so the thread ends.
        thread.interrupt()
    }

    /** Sends this device's push token to the backend again. */
    fun refreshToken() {
        // Asks Firebase for the instance id and hands the result, the app context and the current
        // session token to TokenSender as the completion listener.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenSender(appContext, SessionStore.getToken()))
    }

    /**
     * The queue lives in the companion object, so it is shared by every manager instance.
     */
    companion object {
        // Master list of updates. Polls and screens change it from different threads, so it is a
        // copy-on-write list.
        @JvmField
        val pendingUpdates = CopyOnWriteArrayList<NewUpdate>()
    }

    object UpdateRemover {
        /**
         * A null update or one without a message id is still passed to remove, but nothing is
         * written to preferences.
         */
        fun removeUpdate(update: NewUpdate?) {
            val messageId = update?.message?.id
            if (!messageId.isNullOrEmpty()) {
                // Each id is written both as the last-seen cursor and under a key equal to itself.
                // isMessageSeen later checks for that second key to skip duplicates.
                AppPrefs.putString(messageId, "lastSeenMessageId")
                AppPrefs.putString(messageId, messageId)
            }
            // Removal matches by equals and takes out only the first match. An update that is not
            // in the queue leaves the queue unchanged.
            pendingUpdates.remove(update)
        }
    }

    /**
     * Runs the poll loop and keeps the error state for the backend. The synchronized methods lock
     * this thread object, so overlapping poll coroutines take turns on the queue and on that
     * state.
     */
    class CheckForUpdatesThread(val context: Context?) : Thread() {

        /**
         * Set to the GMT time of the latest 4xx/5xx response and sent with every poll until reset
         * clears it after a 200.
         */
        private var timeStamp: String? = null
        /**
         * The latest failing HTTP code. It is sent with each poll and read by errorCheckTask.
         */
        private var errorCode: Int? = null
        private var running = true
        /**
         * Tracks which procedures this device polls for. handleUpdates ignores response entries
         * for any procedure not listed here.
         */
        private val proIds = ProcedureIds()
        private val handler = Handler()
        /**
         * True while errorCheckTask is posted. It stops a second failure from posting the task
         * again.
         */
        private var scheduled: Boolean = false

        override fun run() {
            // Any exception thrown by the synchronous part of checkForUpdates, such as a
            // preferences or API-client error, also reaches this catch and ends polling for good.
            try {
                while (running) {
                    sleep(3000) //check every 3 seconds
                    checkForUpdates()
                }
            } catch (ex: Exception) {
            }
        }

        private fun checkForUpdates() {
            // The cursor defaults to "0" when nothing has been seen yet.
            var lastSeen = AppPrefs.getString("lastSeenMessageId")

            if (lastSeen == null) {
                lastSeen = "0"
            }

            val api = ApiClient.procedureApi()

            val token = SessionStore.getToken()
            // When no procedure ids are tracked, the session's current procedure is used and added
            // to proIds, so later polls get the id list from proIds.
            var procedureIds = proIds.getProcedureIds()?.joinToString(",")
            if (procedureIds == null) {
                val onCallProcedure = SessionStore.getProcedureId()
                procedureIds = onCallProcedure
                proIds.addProcedureId(onCallProcedure)
            }

            try {
                // Each poll starts its own coroutine and does not wait for it, so a slow request
                // can overlap with the next poll three seconds later. The methods that touch
                // pendingUpdates and the error state are synchronized for that.
                GlobalScope.launch {
                    // The request carries the current errorCode and timeStamp, so the poll right
                    // after a failure reports that failure to the backend.
                    val request = api.getMessages(token, lastSeen, procedureIds, errorCode, timeStamp)
                    try {
                        val result = request.await()

                        // Reports each poll's procedure ids, success flag and status code. Null
                        // procedure ids are reported as empty strings.
                        context?.let { ctx ->
                            TroubleshootingReporter(ctx).reportPollingOnce(
                                result?.body()?.mapTo(ArrayList()) { it.procedureId ?: "" },
                                result?.isSuccessful.toString(),
                                result?.code()
                            )
                        }

                        when {
                            // A successful response with another code, for example 204, matches
                            // neither branch. It therefore leaves the error state and the
                            // repeating task untouched.
                            result?.isSuccessful == true && result.code() == 200 -> {
                                handleUpdates(result.body())
                                reset()
                            }
                            result?.isSuccessful == false -> {
                                // Only 4xx and 5xx codes start error reporting. Other failing
                                // codes are ignored, and exceptions from await are caught below.
                                when (result.code()) {
                                    in 400..499 -> scheduleErrorCheck(result.code())
                                    in 500..599 -> scheduleErrorCheck(result.code())
                                }
                            }
                        }
                    } catch (e: HttpException) {
                    } catch (t: Throwable) {
                    }
                }
            } catch (ex: Exception) {
            }
        }

        @Synchronized
        private fun handleUpdates(updates: List<MessageObjectList>?) {
            // The outer loop runs over tracked ids, so queue order follows proIds order rather
            // than response order.
            val listOfIds = proIds.getProcedureIds()

            if (listOfIds == null || updates == null) return

            // ----- FIRST: normal message-based updates -----
            for (procedureId in listOfIds) {
                for (update in updates) {
                    if (update.procedureId != procedureId) continue

                    val currentProcedure = update.procedureId
                    val onCallProcedure = SessionStore.getProcedureId()

                    // Messages are added in response order within each procedure. The last one
                    // added becomes the candidate for broadcast.
                    for (message in update.messages) {
                        val content = message.text
                        val messageId = message.id

                        // Skip messages that were already seen or are already waiting in the queue.
                        val messageSeen = isMessageSeen(messageId)
                        // The queue check catches duplicates that were queued but not yet removed,
                        // because their ids are written to preferences only on removal.
                        val messageAlreadyQueued = pendingUpdates.any { it.message?.id == messageId }
                        if (messageSeen || messageAlreadyQueued) continue

                        // The update type comes from an exact, case-insensitive match on the
                        // message text. Any other text becomes a plain Message.
                        val newUpdate: NewUpdate? = when {

                            content.equals("Video Conference Invitation", ignoreCase = true) -> {
                                val videoUpdate = NewUpdate(
                                    message, currentProcedure,
                                    update.firstName, update.lastName,
                                    update.receivingIdentityId,
                                    UpdateType.VideoConference, false
                                )
                                // Below API 26 the invitation is queued. From API 26 on it is
                                // recorded exactly as UpdateRemover would record it, and the when
                                // yields null.
                                if (Build.VERSION.SDK_INT < 26) {
                                    videoUpdate
                                } else {
                                    // On newer devices the invitation is only marked as seen.
                                    if (!messageId.isNullOrEmpty()) {
                                        AppPrefs.putString(messageId, "lastSeenMessageId")
                                        AppPrefs.putString(messageId, messageId)
                                    }
                                    null
                                }
                            }

                            content.equals(
                                "OR procedure has ended, display OR survey now",
                                ignoreCase = true
                            ) -> {
                                // The last argument is true only when this procedure is the
                                // session's on-call procedure.
                                NewUpdate(
                                    message, currentProcedure,
                                    update.firstName, update.lastName,
                                    update.receivingIdentityId,
                                    UpdateType.SurgeryEnded, currentProcedure == onCallProcedure
                                )
                            }

                            content.equals(
                                "Updates have been discontinued for this device",
                                ignoreCase = true
                            ) -> {
                                // The queue is emptied so the Eject entry is its only item. It is
                                // then broadcast at once, ahead of the final broadcast.
                                pendingUpdates.clear()
                                pendingUpdates.add(
                                    NewUpdate(
                                        message,
                                        currentProcedure,
                                        null,
                                        null,
                                        null,
                                        UpdateType.Eject,
                                        false
                                    )
                                )
                                broadcastUpdates()
                                // This break leaves only the loop over this update's messages.
                                // Later updates and the discharge pass still run.
                                break
                            }

                            else -> {
                                NewUpdate(
                                    message,
                                    currentProcedure,
                                    update.firstName,
                                    update.lastName,
                                    update.receivingIdentityId,
                                    UpdateType.Message,
                                    currentProcedure == onCallProcedure
                                )
                            }
                        }

                        // Null comes only from the video branch on API 26 and above.
                        if (newUpdate != null) {
                            pendingUpdates.add(newUpdate)
                        }
                    }
                }
            }

            // ----- SECOND: discharge & completion -----
            for (procedureId in listOfIds) {
                for (update in updates) {
                    if (update.procedureId != procedureId) continue
                    // The number of procedure entries in the whole response. It is used below to
                    // decide the discharge survey flag.
                    val listSize = updates.size
                    val state = update.procedureState

                    // Only react to discharged or completed procedures
                    if (state != "discharged" && state != "completed") continue

                    val currentProcedure = update.procedureId
                    val transfer = update.transferDetails
                    val transferProcedureId = transfer?.procedureId
                    val transferAccessId = transfer?.accessId
                    val transferSecretKey = transfer?.secretKey

                    // -------- Transfer to another procedure --------
                    val isTransfer = !transferAccessId.isNullOrEmpty() &&
                        !transferProcedureId.isNullOrEmpty() &&
                        !transferSecretKey.isNullOrEmpty() &&
                        proIds.getProcedureIds()?.contains(transferProcedureId) != true

                    if (isTransfer) {
                        // With no stored registration the whole update is skipped, including the
                        // discharge handling below.
                        val registrationResponse = SessionStore.registration() ?: continue

                        registrationResponse.procedureId = transferProcedureId
                        registrationResponse.accessId = transferAccessId
                        registrationResponse.secretKey = transferSecretKey

                        // Track the new procedure we’re switching to
                        val procIdToAdd = registrationResponse.procedureId
                        if (!procIdToAdd.isNullOrEmpty()) {
                            proIds.addProcedureId(procIdToAdd)
                        }

                        // Replace logged-in identity
                        val registrationResponseJson = Gson().toJson(registrationResponse)
                        // The edited registration is saved back as JSON, so the session now points
                        // at the transfer target's procedure, access id and secret key.
                        AppPrefs.putString(
                            registrationResponseJson,
                            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON"
                        )

                        // Remove old procedure from all-proids list and add new one
                        val procIdsList = proIds.getProcedureIds() ?: continue // abort if null
                        if (transferProcedureId == null) continue     // abort if the new procedure is null
                        // Edits the list returned by proIds and saves the remaining ids,
                        // comma-joined, under "allProids".
                        procIdsList.remove(currentProcedure)
                        val allProidsString = procIdsList.joinToString(",")
                        AppPrefs.putString(allProidsString, "allProids")

                        proIds.addProcedureId(transferProcedureId)

                        // A transfer replaces discharge handling, so no discharge entry is queued
                        // for the old procedure.
                        continue
                    }

                    // -------- Discharge --------
                    if (currentProcedure == null) continue

                    // Only entries of type Discharge block a new entry here. An
                    // ORFacilityDischarge already in the queue does not.
                    val hasDischargeInQueue = pendingUpdates.any { it.type == UpdateType.Discharge }

                    if (!hasDischargeInQueue && !proIds.isDischarged(currentProcedure)) {

                        val dischargeType = if (state == "completed") {
                            UpdateType.ORFacilityDischarge
                        } else {
                            UpdateType.Discharge
                        }

                        // The id is "discharge" plus four random characters from the alphabet
                        // shown, so repeated synthetic entries usually differ in id. The text is
                        // always "discharge".
                        val fakeMessage = MessageReceivedObject(
                            "discharge" + (1..4).map { "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz".random() }.joinToString(""),
                            "discharge",
                            null,
                            null,
                            null,
                            0
                        )

                        // Allowed when only one update remains besides the other procedures that are already discharged.
                        val otherProcedures = proIds.getProcedureIds()?.filter { it != currentProcedure }
                        val allowedWhenDischarged = if (otherProcedures != null) {
                            // Example: a response with 3 entries, while 2 of the other tracked
                            // procedures are already discharged, gives 3 - 2 = 1, so showSurvey is
                            // true. If only 1 of them is discharged it gives 2, so it is false.
                            listSize - otherProcedures.count { proIds.isDischarged(it) } == 1
                        } else {
                            true
                        }

                        val dischargeEntry = NewUpdate(
                            message = fakeMessage,
                            procedureId = currentProcedure,
                            firstName = update.firstName,
                            lastName = update.lastName,
                            identityId = update.receivingIdentityId,
                            type = dischargeType,
                            showSurvey = allowedWhenDischarged
                        )
                        pendingUpdates.add(dischargeEntry)
                    }
                }
            }

            // This runs after every 200 response, even when nothing new was queued, so the newest
            // queued entry is broadcast again on each successful poll.
            broadcastUpdates()
        }

        fun sendErrorBroadcast(errorName: String) {
            // Sent only when a context exists. Receivers get the error category under the extra
            // key.
            val intent = Intent()
            intent.action = "com.easereceiverapp.velrivo.updatesmanager.ERROR_COMMUNICATION_DIALOG_ACTION"
            intent.putExtra("com.easereceiverapp.velrivo.updatesmanager.ERROR_CODE_EXTRA", errorName)
            context?.sendBroadcast(intent)
        }

        @SuppressLint("SimpleDateFormat")
        @Synchronized
        private fun scheduleErrorCheck(code: Int) {
            // Each failure overwrites the code and timestamp, so the task reports only the latest
            // failure.
            errorCode = code

            timeStamp = try {
                // The output is year, month and day, then a literal T, then hours, minutes and
                // seconds and a literal Z, all in GMT.
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HH:mm:ss'Z'", Locale.US)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
                simpleDateFormat.format(java.sql.Timestamp(System.currentTimeMillis()))
            } catch (pe: ParseException) {
                ""
            } catch (ex: IllegalArgumentException) {
                ""
            } catch (e: NullPointerException) {
                ""
            }

            // Later failures only refresh the code and timestamp while the task is already posted.
            if (!scheduled) {
                scheduled = true
                handler.postDelayed(errorCheckTask, 15000)
            }
        }

        private val errorCheckTask: Runnable = object : Runnable {
            override fun run() {
                // 409 is tested before the general 4xx range, so it alone maps to CONFLICT_ERROR.
                // A null code broadcasts nothing, but the task still reposts itself until reset
                // removes it.
                when {
                    errorCode == null -> {
                    }
                    errorCode == 409 -> {
                        sendErrorBroadcast("CONFLICT_ERROR")
                    }
                    errorCode in 400..499 -> {
                        sendErrorBroadcast("CLIENT_ERROR")
                    }
                    errorCode in 500..599 -> {
                        sendErrorBroadcast("SERVER_ERROR")
                    }
                }
                // re-run every 15 seconds
                handler.postDelayed(this, 15000)
            }
        }

        private fun broadcastUpdates() {
            // Keeps the latest message createTime under "LastSetMessage". In the non-empty branch
            // each update replaces the stored value only if its date is later.
            var mostRecentDate: String? = AppPrefs.getString("LastSetMessage")
            for (update in pendingUpdates) {
                val currentUpdateDate = update.message?.createTime
                if (mostRecentDate.isNullOrEmpty()) {
                    // mostRecentDate is not changed in this branch, so every update is written in
                    // turn and the stored value ends as the last update's createTime.
                    AppPrefs.putString(currentUpdateDate ?: "", "LastSetMessage")
                } else {
                    // parse if not null, otherwise skip
                    var newer = mostRecentDate
                    if (currentUpdateDate != null) {
                        if (mostRecentDate.toDate().before(currentUpdateDate.toDate())) {
                            newer = currentUpdateDate
                        }
                    }
                    if (mostRecentDate != newer) {
                        if (currentUpdateDate != null) {
                            if (mostRecentDate.toDate().before(currentUpdateDate.toDate())) {
                                mostRecentDate = currentUpdateDate
                            }
                        }
                        AppPrefs.putString(mostRecentDate, "LastSetMessage")
                    }
                }
            }
            if (pendingUpdates.size > 0) {
                //make sure that the video invitation initiates the alarm
                val videoCount = pendingUpdates.count { it.type == UpdateType.VideoConference }
                val lastIsVideo = pendingUpdates.last().type == UpdateType.VideoConference

                // If there is a video update and it is not the last item, move the first one to the end
                if (videoCount > 0 && !lastIsVideo) {
                    val firstVideo = pendingUpdates.firstOrNull { it.type == UpdateType.VideoConference }
                    if (firstVideo != null) {
                        pendingUpdates.remove(firstVideo)
                        pendingUpdates.add(firstVideo)
                    }
                }
                try {
                    // Broadcast only the newest update.
                    val newestUpdate = pendingUpdates.last()
                    
                    val intent = Intent()
                    intent.action = "com.easereceiverapp.velrivo.updatesmanager.UPDATES_QUERIED_ACTION"
                    intent.putExtra("update", newestUpdate)
                    context?.sendBroadcast(intent)
                } catch (ex: Exception) {
                }
            }
        }

        /** Returns `true` if [id] has already been seen (i.e. this message is a duplicate). */
        private fun isMessageSeen(id: String?): Boolean {
            if (id.isNullOrEmpty()) return false  // blank ids are valid — do not treat as duplicates
            // A key equal to the id exists only after the id was recorded by UpdateRemover or by
            // the video branch.
            return AppPrefs.preferences.contains(id)
        }

        @Synchronized
        private fun reset() {
            // Clearing these stops the next poll from sending stale error details.
            errorCode = null
            timeStamp = null

            if (scheduled) {
                // Removing the callbacks cancels the self-reposting task. Clearing scheduled lets
                // a later failure start it again.
                handler.removeCallbacks(errorCheckTask)
                scheduled = false
            }
        }
    }
}
