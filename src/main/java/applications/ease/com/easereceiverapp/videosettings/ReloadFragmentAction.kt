/*
 * Callback that makes the fragment reload its primary contact name.
 */
package applications.ease.com.easereceiverapp.videosettings

internal class ReloadFragmentAction(private val fragment: VideoSettingsFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.loadPrimaryContactName()
    }
}
