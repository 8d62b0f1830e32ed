package com.velrovio.hexa.reporter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.launcher3.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The values that events carry, read from the device, the prefs and the server.
 */
public class SystemInfoProvider {

    private static final String PREF_LAST_IP = "last_public_ip";

    public static void getPublicIP(Context context, IpTask.GetPublicIPInterface listener) {
        new IpTask(ServerConnection.getServerUrl(context) + "/ip", listener).execute();
    }

    /** Where the device's public IP is, as the server knows it. */
    public static void getPublicIPLocation(Context context, IpLocationTask.GetPublicIPLocationInterface listener) {
        new IpLocationTask(ServerConnection.getServerUrl(context) + "/iplocation", listener).execute();
    }

    public static void saveLastIP(Context context, String ip) {
        Utilities.getPrefs(context).edit().putString(PREF_LAST_IP, ip).apply();
    }

    /** The last public IP that was had, or "" when none was. */
    public static String getMyIpAddress(Context context) {
        return Utilities.getPrefs(context).getString(PREF_LAST_IP, "");
    }

    /** The install's campaign, "" when it came from none. */
    public static String getCampaignId(Context context) {
        return Utilities.getPrefs(context).getString("campaign_id", "");
    }

    public static String getPartnerClickId(Context context) {
        return Utilities.getPrefs(context).getString("partner_click_id", "");
    }

    /** The day the app was first installed, as yyyy-MM-dd, or "" when it can't be read. */
    public static String getInstallDate(Context context) {
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(installed));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getCurrentAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's name, lower case, words joined by "_". */
    public static String getFormattedLauncherName(Context context) {
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return name.trim().toLowerCase(Locale.US).replace(' ', '_');
    }
}
