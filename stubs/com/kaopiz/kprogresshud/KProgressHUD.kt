// Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which no registry here serves: a plain
// dialog with a spinning progress bar, with the members the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

class KProgressHUD(context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Ignored here; the library uses the style to choose its indicator view.
     */
    fun setStyle(style: Style) = this

    fun setDimAmount(dimAmount: Float) = apply { dialog.window?.setDimAmount(dimAmount) }

    fun setAnimationSpeed(scale: Int) = this

    fun setCancellable(isCancellable: Boolean) = apply { dialog.setCancelable(isCancellable) }

    fun show() = apply { if (!dialog.isShowing) dialog.show() }

    fun isShowing() = dialog.isShowing

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = KProgressHUD(context)
    }
}
