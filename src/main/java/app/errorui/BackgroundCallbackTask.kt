/*
 * Runs the supplied action on an AsyncTask worker thread, starting as soon as it is constructed.
 */
package app.errorui

import android.os.AsyncTask

class BackgroundCallbackTask(
    val action: () -> Unit
) : AsyncTask<Void, Void, Void>() {

    init {
        execute()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        action()
        return null
    }
}
