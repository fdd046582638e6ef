/*
 * Shows a one-button message dialog through AlertDialogHelper, always cancelable, with no title
 * and no second button.
 */
package utils

import android.content.Context
import app.logging.AlertDialogHelper

fun Context.show(message: String, positiveButtonTitle: String, onPositiveButtonClick: () -> Unit) =
    AlertDialogHelper.showDialog(this, null, message, positiveButtonTitle, null, onPositiveButtonClick, null, true)
