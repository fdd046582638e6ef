/*
 * Builds and shows AlertDialogs themed with R.style.AlertDialogCustom. showDialog always adds a
 * positive button and adds a negative one only when its text is given; showConfirmDialog forwards
 * to it with a default negative text. Callbacks are Kotlin Function0 values, so Kotlin lambdas can
 * be passed directly.
 */
package app.logging;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.example.baghstore.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A message dialog with a positive and an optional negative button; a null callback only closes it.
 */
public final class AlertDialogHelper {

    /**
     * Each button closes the dialog after running its callback. cancelable decides whether back or
     * an outside tap can close it without either button.
     */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  String negativeText, Function0<Unit> onPositive, Function0<Unit> onNegative,
                                  boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (onPositive != null) onPositive.invoke();
                });
        // Without negative text the dialog has a single button, and onNegative is never called.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (onNegative != null) onNegative.invoke();
            });
        }
        builder.show();
    }

    /** Like showDialog, but always offers a way out: a null negative text becomes "انصراف". */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
                                         String negativeText, Function0<Unit> onPositive, Function0<Unit> onNegative,
                                         boolean cancelable) {
        showDialog(context, title, message, positiveText, negativeText != null ? negativeText : "انصراف",
                onPositive, onNegative, cancelable);
    }
}
