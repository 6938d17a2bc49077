/*
 * Callback that makes the fragment reload its primary contact.
 */
package applications.ease.com.easereceiverapp.videosettings

internal class RefreshFragmentAction(private val fragment: VideoSettingsFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.loadPrimaryContact()
    }
}
