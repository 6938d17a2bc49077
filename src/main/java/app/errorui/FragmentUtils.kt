/*
 * Extension helpers for fragments, views, text views and strings: phone-number checks and
 * matching, request-error reporting, keyboard hiding, fade-in, navigation, inline links, margins
 * and UTC date parsing. For error reporting, handleRequestError first tries to play an error sound
 * through the shared SoundHolder player. It then sorts the exception into a connectivity failure
 * or any other error and calls showNoConnectivityError or showGenericError. Each of those loads
 * its strings from resources and posts a dialog runnable to the activity's UI thread, so they can
 * be called from background threads. The @JvmName wrappers expose the same functions to Java as
 * plain static calls that take the fragment as their first argument.
 */
package app.errorui

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.sound.SoundHolder
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import shared.ApiException
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import org.jetbrains.anko.runOnUiThread
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

fun Fragment.isValidPhone(number: String): Boolean {
    // Keeps only digits and x/X, so "(555) 123-4567" becomes "5551234567" (10 characters, valid)
    // and "1-555-123-4567" becomes 11 characters starting with 1 (valid); an extension's x and
    // digits count toward the length.
    val clean = number.replace(Pattern.compile("[^\\dxX]+").toRegex(), "")
    return clean.length == 10 || (clean.length == 11 && clean.first().toString() == "1")
}

fun Fragment.handleRequestError(e: Exception?, onRetry: (() -> Unit)? = null) {
    // Plays the error sound; any failure here is ignored
    try {
        // The player is stored in the shared holder, replacing any earlier reference, so the
        // completion listener and the UI-thread runnable can reach it; MediaPlayer.create yields
        // null on failure, hence the safe calls.
        SoundHolder.player = MediaPlayer.create(
            MyApplication.instance.applicationContext, R.raw.softbellerror
        )
        SoundHolder.player?.setOnCompletionListener(PlaybackCompletionListener())
        MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
    } catch (ex: Exception) { }

    // A null e matches none of the `is` branches and falls to the generic dialog; timeouts,
    // refused connections and ApiException get the no-connectivity dialog.
    when (e) {
        is ApiException, is SocketTimeoutException,
        is TimeoutException, is ConnectException -> showNoConnectivityError(onRetry)
        else -> showGenericError(onRetry)
    }
}

/**
 * Lets Java callers invoke the extension as a static function that takes the fragment as an
 * explicit argument.
 */
@JvmName("handleRequestErrorOf")
fun handleRequestError(fragment: Fragment, e: Exception?, onRetry: (() -> Unit)?) = fragment.handleRequestError(e, onRetry)

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or is not attached to an activity, since the
    // window token and system service both need them.
    view?.let {
        activity?.let { act ->
            (act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}

/**
 * Strips every non-digit, so "+1 (555) 123-4567" becomes "15551234567".
 */
fun String.digitsOnly(): String =
    replace(Pattern.compile("[^\\d]").toRegex(), "")
        .replace(Pattern.compile("[\\s]").toRegex(), "")

fun String.isValidPhoneText(): Boolean {
    val digits = replace(Pattern.compile("[^\\dxX]+").toRegex(), "")
    return digits.length == 10 || (digits.length == 11 && digits.first().toString() == "1")
}

/**
 * Null is treated as empty. Example: "555-123-4567" and "1 555 123 4567" give "5551234567" and
 * "15551234567"; the second starts with 1 and contains the first, so they match. Two numbers with
 * no leading 1 must be exactly equal.
 */
fun phoneNumbersMatch(num1: String?, num2: String?): Boolean {
    val d1 = num1?.digitsOnly() ?: ""
    val d2 = num2?.digitsOnly() ?: ""
    // Equal empty strings return early; otherwise a number with no digits matches nothing.
    return d1 == d2 || (d1.isNotEmpty() && d2.isNotEmpty() &&
        (d1.first().toString() == "1" || d2.first().toString() == "1") &&
        (d1.contains(d2) || d2.contains(d1))
    )
}

/**
 * Matches on a substring of the attendee ID only; an empty text matches every attendee.
 */
fun containsText(attendeeInfo: AttendeeInfo, text: String): Boolean =
    attendeeInfo.attendeeId.contains(text)

/**
 * Splits on single spaces only, so doubled spaces yield empty pieces that are kept; "hello  world"
 * becomes "Hello  World". Titlecasing uses the default locale.
 */
fun capitalizeWords(s: String): String =
    s.split(" ").joinToString(separator = " ") {
        it.replaceFirstChar { ch ->
            if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString()
        }
    }

/**
 * fillAfter keeps the view fully opaque after the animation ends instead of snapping back.
 */
fun TextView.fadeIn(fadeInTime: Long = 700, callback: (() -> Unit)? = null) {
    val anim = AlphaAnimation(0f, 1f).apply {
        duration = fadeInTime
        fillAfter = true
    }
    startAnimation(anim)
    // Reads back the animation just started through the view's animation property and attaches the
    // listener to it, so the callback is tied to this fade.
    animation.setAnimationListener(FadeAnimationListener(callback))
}

/**
 * Navigation is posted to the UI thread.
 */
fun NavController.navigateSafely(resId: Int, args: Bundle? = null, navOptions: NavOptions? = null) {
    // Posting through the application context allows calls from any thread; NavigateLambda
    // suppresses any navigation exception.
    MyApplication.instance.applicationContext.runOnUiThread(NavigateLambda(this, resId, args, navOptions))
}

// Turns each given substring of the text into a clickable link
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(text)
    // Each search starts one past the previous match's start, so links must appear in the text in
    // the order given, and a repeated substring links successive occurrences.
    var startIndexOfLink = -1
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Moves the selection back to the start and redraws before calling the pair's
                // listener, so the tapped span is not left highlighted.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                // Forces the link colour and an underline regardless of the text view's normal
                // paint.
                textPaint.color = textPaint.linkColor
                textPaint.isUnderlineText = true
            }
        }
        startIndexOfLink = text.toString().indexOf(link.first, startIndexOfLink + 1)
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // LinkMovementMethod is what delivers taps to ClickableSpans; the SPANNABLE buffer type keeps
    // the text a Spannable so the cast in onClick holds.
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

// Null arguments keep the current margin
fun View.setMargins(left: Int?, top: Int?, right: Int?, bottom: Int?) {
    // Views whose layout params are not margin params are left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    if (params != null) {
        params.setMargins(
            left ?: params.leftMargin,
            top ?: params.topMargin,
            right ?: params.rightMargin,
            bottom ?: params.bottomMargin
        )
        // Reassigning the params makes the view request a new layout so the margins take effect.
        layoutParams = params
    }
}

/**
 * Reuses the connectivity title and OK text; only the message differs from the no-connectivity
 * dialog. Nothing is shown when the fragment is detached.
 */
fun Fragment.showGenericError(onRetry: (() -> Unit)?) {
    val title = resources.getString(R.string.no_connectivity_detected_title)
    val message = resources.getString(R.string.generic_error_msg)
    val ok = resources.getString(R.string.no_connectivity_detected_ok)
    val retry = getString(R.string.retry_string_terms_fragment)
    val cancel = getString(R.string.cancel)
    activity?.let {
        it.runOnUiThread(GenericErrorDialogRunnable(onRetry, it, message, cancel, retry, title, this, ok))
    }
}

@JvmName("showGenericErrorOf")
fun showGenericError(fragment: Fragment, onRetry: (() -> Unit)?) = fragment.showGenericError(onRetry)

/**
 * The activity is captured once, and that same non-null reference is handed to the dialog
 * runnable.
 */
fun Fragment.showNoConnectivityError(onRetry: (() -> Unit)?) {
    val title = resources.getString(R.string.no_connectivity_detected_title)
    val message = resources.getString(R.string.no_connectivity_detected_msg)
    val ok = resources.getString(R.string.no_connectivity_detected_ok)
    val retry = getString(R.string.retry_string_terms_fragment)
    val cancel = getString(R.string.cancel)
    val currentActivity = activity
    if (currentActivity != null) {
        activity?.runOnUiThread(
            NoConnectivityDialogRunnable(onRetry, currentActivity, message, cancel, retry, title, ok)
        )
    }
}

@JvmName("showNoConnectivityErrorOf")
fun showNoConnectivityError(fragment: Fragment, onRetry: (() -> Unit)?) = fragment.showNoConnectivityError(onRetry)

// Parses a UTC timestamp; falls back to the current date when parsing yields null
fun String.toDate(): Date {
    val timeZone = TimeZone.getTimeZone("UTC")
    // Input must include milliseconds and a literal trailing Z. Text that does not match makes
    // parse throw ParseException rather than reach the fallback.
    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    format.timeZone = timeZone
    return format.parse(this) ?: Date()
}
