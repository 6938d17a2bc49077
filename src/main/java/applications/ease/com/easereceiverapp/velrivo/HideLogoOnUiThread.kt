/*
 * A function object that ignores its Context and hides the fragment's logo holder and logo image.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.content.Context
import android.view.View

class HideLogoOnUiThread(private val frag: UpdatesScreenFrag)
	: (Context) -> Unit {

	override fun invoke(context: Context) {
		frag.hospitalsHolderUpdatesFrag.visibility = View.GONE
		frag.hospitalsLogoUpdatesFrag.visibility = View.GONE
	}
}
