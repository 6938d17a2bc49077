/*
 * Shows the fragment's logo holder and image with the given bitmap, ignoring the Context, and
 * stores the bitmap as the application-wide cached logo.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication

class ShowLogoBitmapOnUiThread(
	private val frag: UpdatesScreenFrag,
	private val bitmap: Bitmap) : (Context) -> Unit {

	override fun invoke(context: Context) {
		frag.hospitalsHolderUpdatesFrag.visibility = View.VISIBLE
		frag.hospitalsLogoUpdatesFrag.visibility = View.VISIBLE
		frag.hospitalsLogoUpdatesFrag.setImageBitmap(bitmap)

		// sameAs compares size, config and pixel data, so an identical bitmap leaves the cached
		// instance unchanged.
		if( ! bitmap.sameAs(MyApplication.cachedBitmap) )
			MyApplication.cachedBitmap = bitmap
	}
}
