/*
 * Context extension that shows a one-button message dialog through AlertDialogHelper, with no
 * title and no second button; cancelable by default.
 */
package util

import android.content.Context
import app.logging.AlertDialogHelper

fun Context.showDialog(message: String, positiveText: String, onPositive: () -> Unit, cancelable: Boolean = true) =
    AlertDialogHelper.showDialog(this, null, message, positiveText, null, onPositive, null, cancelable)
