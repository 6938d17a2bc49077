/*
 * Function posted to the UI thread that performs a NavController navigation with the stored
 * destination, arguments and options, ignoring the passed context and swallowing any exception.
 */
package app.errorui

import android.content.Context
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavOptions

class NavigateLambda(private val controller: NavController, private val resId : Int,
        private val args : Bundle?, private val options: NavOptions?): (Context) -> Unit {
    override fun invoke(context: Context) {
            try { controller.navigate(resId, args, options) }
            catch (e : Exception){ }
        }
}
