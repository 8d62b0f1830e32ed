/*
 * Turns each step of the feedback flow into one named event. The five public functions differ only
 * in the event name they pass to report. report asks SystemInfoProvider for the public IP and does
 * all of its work in the callback. There it saves a non-empty IP as the last one, then fills and
 * submits an event with country, OS, IP and launcher fields.
 */
package com.velrovio.hexa.feedback

import android.content.Context

import com.velrovio.hexa.mockup_preview.UnlockPreviewReporter
import com.velrovio.hexa.reporter.util.IpTask
import com.velrovio.hexa.reporter.util.SystemInfoProvider

/**
 * Reports each step of the feedback flow as an event. Like UnlockPreviewReporter, it first asks for
 * the public IP, and drops the event when there is no reporter.
 */
class ShortFeedbackReporter {

    companion object {
        fun reportGiftCardFeedbackAppears(context: Context) = report(context, "feedback_offer")

        fun reportGiftCardFeedbackSureButtonClicked(context: Context) = report(context, "feedback_offer_agreed")

        fun reportGiftCardFeedbackCloseButtonClicked(context: Context) = report(context, "feedback_offer_closed")

        fun reportGiftCardFeedBackEmailSubmitted(context: Context) = report(context, "feedback_email_submitted")

        fun reportGiftCardFeedBackEmailCloseButtonClicked(context: Context) = report(context, "feedback_email_closed")

        private fun report(context: Context, eventName: String) {
            SystemInfoProvider.getPublicIP(context, IpTask.GetPublicIPInterface { ip ->
                if (ip.isNotEmpty()) {
                    SystemInfoProvider.saveLastIP(context, ip)
                }
                val reporter = UnlockPreviewReporter.getLocalReporter() ?: return@GetPublicIPInterface
                val eventBuilder = reporter.newEvent(eventName)
                eventBuilder.put("key", "YOUR_REPORTER_KEY")
                eventBuilder.put("team", "TeamAlpha")
                eventBuilder.put("system", "Client")
                eventBuilder.put("geo", SystemInfoProvider.getCountryCode(context))
                eventBuilder.put("android_os", SystemInfoProvider.getCurrentAndroidVersion())
                // When the public lookup returned nothing, the device's own address is sent
                // instead.
                eventBuilder.put("ip", if (ip.isEmpty()) SystemInfoProvider.getMyIpAddress(context) else ip)
                eventBuilder.put("launcher_name", SystemInfoProvider.getFormattedLauncherName(context))
                eventBuilder.submit()
            })
        }
    }
}
