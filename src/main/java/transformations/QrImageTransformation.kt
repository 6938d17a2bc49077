/*
 * Glide runs transform to draw the square, then keys its cache by the fixed ID, so all instances
 * share one cached result per image.
 */
package transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a QR code image square on white at the target size, without smoothing, so its modules
 * stay sharp enough to scan.
 */
class QrImageTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = minOf(outWidth, outHeight)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // A pooled bitmap can hold old pixels, and the white fill clears them.
        canvas.drawColor(Color.WHITE)
        // The whole image is scaled into the square: a 300×200 target gives a 200×200 bitmap, and
        // with filtering off each pixel is copied nearest-neighbour.
        canvas.drawBitmap(toTransform, null, Rect(0, 0, size, size), Paint().apply { isFilterBitmap = false })
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is QrImageTransformation

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "transformations.QrImageTransformation"
    }
}
