package com.velrovio.hexa.feedback.data

import android.content.Context
import android.util.Log

import com.velrovio.hexa.reporter.util.ServerConnection

import org.json.JSONObject

import java.io.IOException

/**
 * Sends the address that the user left for feedback to the feedback server's /feedback.
 */
class ShortFeedbackManager {

    companion object {
        private const val TAG = "ShortFeedbackManager"

        /** Sends off the calling thread; a failed send is logged and dropped. */
        fun sendShortFeedbackEmail(context: Context, email: String) {
            val url = ServerConnection.getServerUrl(context) + "/feedback"
            val body = JSONObject().put("email", email).toString()
            Thread {
                try {
                    ServerConnection.send(url, body)
                } catch (e: IOException) {
                    Log.w(TAG, "feedback not sent", e)
                }
            }.start()
        }
    }
}
