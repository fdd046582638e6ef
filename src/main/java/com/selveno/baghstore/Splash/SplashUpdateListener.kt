/*
 * Implements () -> Unit, so it can be passed wherever a no-argument callback is expected, holding
 * the SplashModel and activity it acts on.
 */
package com.selveno.baghstore.Splash

import android.content.Intent
import android.net.Uri
import com.selveno.baghstore.Models.SplashModel

/**
 * The update dialog's button: opens the update url when there is one, then closes the splash.
 */
class SplashUpdateListener(private val model: SplashModel, private val activity: SplashScreenActivity) : () -> Unit {
    override fun invoke() {
        // An empty url skips the ACTION_VIEW intent, so the activity only finishes.
        if (model.url.isNotEmpty())
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model.url)))
        activity.finish()
    }
}
