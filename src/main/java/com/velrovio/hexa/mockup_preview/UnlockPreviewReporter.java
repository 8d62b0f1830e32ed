/*
 * Builds and submits three analytics events for the upgrade preview screens: the preview being
 * shown, its closing, and a tap on the purchase button. Each method first asks SystemInfoProvider
 * for the public IP asynchronously, and all event work happens in that callback. A non-empty IP is
 * stored as the last IP, then campaign, install date and device facts are put into an event from
 * the shared reporter. If no reporter is available, the event is dropped with a debug log. The
 * three events share the same fields; the closing event adds tap_back.
 */
package com.velrovio.hexa.mockup_preview;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.reporter.EventBuilder;
import com.velrovio.hexa.reporter.Reporter;
import com.velrovio.hexa.reporter.ReporterModule;
import com.velrovio.hexa.reporter.util.IpTask;
import com.velrovio.hexa.reporter.util.SystemInfoProvider;

public class UnlockPreviewReporter {
    private static final String TAG = UnlockPreviewReporter.class.getSimpleName();

    /**
     * Checks Launcher's reporter module first, so null means the module is not there; every caller
     * treats null as "skip the event".
     */
    public static Reporter getLocalReporter() {
        return Launcher.getReporterModule() == null ? null : ReporterModule.getReporter();
    }

    /**
     * Sends the "preview" event; UnlockPreviewActivity calls it from onCreate.
     */
    public static void reportUserTappedOnUnlockPreviewButton(final Context context) {
        SystemInfoProvider.getPublicIP(context, new IpTask.GetPublicIPInterface() {
            @Override
            public void onPublicIP(final String ip) {
                // An empty IP leaves the stored last IP unchanged, and the event then falls back
                // to getMyIpAddress.
                if (!ip.isEmpty()) {
                    SystemInfoProvider.saveLastIP(context, ip);
                }

                String campaignId = SystemInfoProvider.getCampaignId(context);
                String installDate = SystemInfoProvider.getInstallDate(context);

                Reporter reporter = getLocalReporter();
                if (reporter != null) {
                    EventBuilder eventBuilder = reporter.newEvent("preview");
                    eventBuilder.put("key", "YOUR_REPORTER_KEY");
                    eventBuilder.put("team", "TeamAlpha");
                    eventBuilder.put("system", "Client");
                    eventBuilder.put("partner_click_id", SystemInfoProvider.getPartnerClickId(context));
                    eventBuilder.put("geo", SystemInfoProvider.getCountryCode(context));
                    eventBuilder.put("android_os", SystemInfoProvider.getCurrentAndroidVersion());
                    eventBuilder.put("ip", ip.isEmpty() ? SystemInfoProvider.getMyIpAddress(context) : ip);

                    // Empty values are sent as the string "null" rather than left out, so every
                    // event carries the same keys.
                    eventBuilder.put("campaign_id", campaignId.isEmpty() ? "null" : campaignId);
                    eventBuilder.put("install_date", installDate.isEmpty() ? "null" : installDate);
                    // Joins campaign and install date: campaign "c7" and date "d1" give "c7_d1".
                    // It is "null" only when the install date is empty, so an empty campaign with
                    // date "d1" gives "_d1".
                    eventBuilder.put("bucket_id", !installDate.isEmpty() ?
                            campaignId + "_" + installDate : "null");

                    eventBuilder.put("shortcuts_copied", Utilities.isHomeScreenImported(context) ? "yes" : "no");

                    // Lowercased so one device always reports the same strings.
                    eventBuilder.put("device_manufacturer", Build.MANUFACTURER.toLowerCase());
                    eventBuilder.put("device_modela_name", Build.MODEL.toLowerCase());
                    eventBuilder.put("launcher_name", SystemInfoProvider.getFormattedLauncherName(context));
                    // A missing default-launcher flag counts as false and is sent as "no".
                    eventBuilder.put("set_as_default_success", !Utilities.getPrefs(context).getBoolean("is_the_app_default_launcher", false) ? "no" : "yes");
                    // Runs inside the IP callback, so the event goes out only after the lookup
                    // answers.
                    eventBuilder.submit();
                } else {
                    Log.d(TAG, "reporter is null, can't create event with id 26");
                }
            }
        });
    }

    /**
     * Sends "close_preview_offer"; isBackArrowPressed becomes tap_back, so true gives "yes". It
     * matches the boolean UnlockPreviewActivity puts in its result extra.
     */
    public static void reportUserClosedPurchasePreviewScreen(final Context context, final boolean isBackArrowPressed) {
        SystemInfoProvider.getPublicIP(context, new IpTask.GetPublicIPInterface() {
            @Override
            public void onPublicIP(final String ip) {
                if (!ip.isEmpty()) {
                    SystemInfoProvider.saveLastIP(context, ip);
                }

                String campaignId = SystemInfoProvider.getCampaignId(context);
                String installDate = SystemInfoProvider.getInstallDate(context);

                Reporter reporter = getLocalReporter();

                if (reporter != null) {
                    EventBuilder eventBuilder = reporter.newEvent("close_preview_offer");
                    eventBuilder.put("key", "YOUR_REPORTER_KEY");
                    eventBuilder.put("team", "TeamAlpha");
                    eventBuilder.put("system", "Client");
                    eventBuilder.put("partner_click_id", SystemInfoProvider.getPartnerClickId(context));
                    eventBuilder.put("geo", SystemInfoProvider.getCountryCode(context));
                    eventBuilder.put("android_os", SystemInfoProvider.getCurrentAndroidVersion());
                    eventBuilder.put("ip", ip.isEmpty() ? SystemInfoProvider.getMyIpAddress(context) : ip);

                    eventBuilder.put("campaign_id", campaignId.isEmpty() ? "null" : campaignId);
                    eventBuilder.put("install_date", installDate.isEmpty() ? "null" : installDate);
                    eventBuilder.put("bucket_id", !installDate.isEmpty() ?
                            campaignId + "_" + installDate : "null");

                    eventBuilder.put("shortcuts_copied", Utilities.isHomeScreenImported(context) ? "yes" : "no");

                    eventBuilder.put("device_manufacturer", Build.MANUFACTURER.toLowerCase());
                    eventBuilder.put("device_modela_name", Build.MODEL.toLowerCase());
                    eventBuilder.put("launcher_name", SystemInfoProvider.getFormattedLauncherName(context));
                    // Same yes/no mapping as the other two events, written without the negation.
                    eventBuilder.put("set_as_default_success", Utilities.getPrefs(context).getBoolean("is_the_app_default_launcher", false) ? "yes" : "no");
                    eventBuilder.put("tap_back", !isBackArrowPressed ? "no" : "yes");
                    eventBuilder.submit();
                } else {
                    Log.d(TAG, "reporter is null, can't create event with id 27");
                }
            }
        });
    }

    /**
     * Sends "preview_purchase"; UnlockPreviewNotFoundActivity calls it from onCreate, after the
     * premium button was tapped.
     */
    public static void reportUserTappedOnPurchaseButton(final Context context) {
        SystemInfoProvider.getPublicIP(context, new IpTask.GetPublicIPInterface() {
            @Override
            public void onPublicIP(final String ip) {
                if (!ip.isEmpty()) {
                    SystemInfoProvider.saveLastIP(context, ip);
                }

                String campaignId = SystemInfoProvider.getCampaignId(context);
                String installDate = SystemInfoProvider.getInstallDate(context);

                // Fetched inside the callback, so it reflects the reporter module's state when the
                // IP arrives rather than when this method was called.
                Reporter reporter = getLocalReporter();
                if (reporter != null) {
                    EventBuilder eventBuilder = reporter.newEvent("preview_purchase");
                    eventBuilder.put("key", "YOUR_REPORTER_KEY");
                    eventBuilder.put("team", "TeamAlpha");
                    eventBuilder.put("system", "Client");
                    eventBuilder.put("partner_click_id", SystemInfoProvider.getPartnerClickId(context));
                    eventBuilder.put("geo", SystemInfoProvider.getCountryCode(context));
                    eventBuilder.put("android_os", SystemInfoProvider.getCurrentAndroidVersion());
                    eventBuilder.put("ip", ip.isEmpty() ? SystemInfoProvider.getMyIpAddress(context) : ip);

                    eventBuilder.put("campaign_id", campaignId.isEmpty() ? "null" : campaignId);
                    eventBuilder.put("install_date", installDate.isEmpty() ? "null" : installDate);
                    eventBuilder.put("bucket_id", !installDate.isEmpty() ?
                            campaignId + "_" + installDate : "null");

                    eventBuilder.put("shortcuts_copied", Utilities.isHomeScreenImported(context) ? "yes" : "no");

                    eventBuilder.put("device_manufacturer", Build.MANUFACTURER.toLowerCase());
                    eventBuilder.put("device_modela_name", Build.MODEL.toLowerCase());
                    eventBuilder.put("launcher_name", SystemInfoProvider.getFormattedLauncherName(context));
                    eventBuilder.put("set_as_default_success", !Utilities.getPrefs(context).getBoolean("is_the_app_default_launcher", false) ? "no" : "yes");
                    eventBuilder.submit();
                } else {
                    Log.d(TAG, "reporter is null, can't create event with id 28");
                }
            }
        });
    }
}
