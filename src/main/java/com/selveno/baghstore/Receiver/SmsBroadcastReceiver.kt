/*
 * Filters SMS retriever broadcasts down to the successful ones and passes their text to whatever
 * listener is set at that moment.
 */
package com.selveno.baghstore.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Hands the text of a successful SMS retriever broadcast to its listener.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {
    /**
     * Set by the owner before a message arrives; while it is null, received texts are discarded.
     */
    var listener: SmsListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        // A missing or non-Status extra gives null, which fails the SUCCESS check; timeouts and
        // other status codes are ignored the same way.
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode == CommonStatusCodes.SUCCESS)
            extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { listener?.onSmsReceived(it) }
    }

    interface SmsListener {
        fun onSmsReceived(message: String)
    }
}
