package common

import android.app.Activity
import android.content.Context
import android.view.WindowManager

/** After an update's countdown ends, the window takes touches again (screen transitions block them). */
fun endCountdown(context: Context?) {
    (context as? Activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}
