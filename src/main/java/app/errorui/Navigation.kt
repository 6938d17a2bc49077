/*
 * Non-extension form of navigateSafely for callers passing the controller as an argument.
 */
package app.errorui

import android.os.Bundle
import androidx.navigation.NavController

fun navigateSafely(navController: NavController, resId: Int, args: Bundle? = null) =
    navController.navigateSafely(resId, args)
