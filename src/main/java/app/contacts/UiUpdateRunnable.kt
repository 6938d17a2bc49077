package app.contacts

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import com.cyrilin.receiver.R
import branding.BrandingInfo
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Runnable that updates the UI. Type 0 shows the SMS preview on the
 * confirmation screen; any other type finishes a survey page, opening the
 * foundation screen when the page asks for it.
 */
class UiUpdateRunnable(private val type: Int, private val first: Any, private val second: Any) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val fragment = first as SMSConfirmationFragment
                // Ref.ObjectRef is shared with NameLookupCallback, which fills in the name before
                // posting this runnable.
                val userName = second as Ref.ObjectRef<String>
                fragment.dismissProgress()
                val text = fragment.activity?.resources?.getString(R.string.sms_sharing_updates_screen_new) ?: ""
                // The string resource takes two arguments: the name, or an empty string when none,
                // and a literal "####" placeholder.
                val userNameHint = String.format(Locale.US, text, userName.element ?: "", "####")
                fragment.smsMessage.text = Html.fromHtml(userNameHint)
                fragment.smsBubbleView.visibility = View.VISIBLE
                val bounce = AnimationUtils.loadAnimation(fragment.context, R.anim.bounce)
                // DampedBounceInterpolator gives the bounce animation its damped oscillation.
                bounce.interpolator = DampedBounceInterpolator()
                fragment.msgContainer.startAnimation(bounce)
            }
            else -> {
                val branding = first as BrandingInfo
                val surveyFrag = second as SurveyFragment
                // Only empty strings block the foundation screen; null values pass
                if (branding.isActive == true && branding.url?.length != 0 && branding.imageUrl?.length != 0) {
                    val bundle = Bundle()
                    bundle.putString("ARG_FOUNDATION_IMG_URL", branding.imageUrl)
                    bundle.putString("ARG_FOUNDATION_WEBSITE_URL", branding.url)
                    surveyFrag.navController?.navigateSafely(R.id.action_SurveyFragment_to_foundationFrag, bundle)
                    return
                }
                // Reached when the foundation screen is not requested or either URL is an empty
                // string.
                surveyFrag.finishWithRatingPrompt()
            }
        }
    }
}
