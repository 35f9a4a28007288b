package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Small shared helpers: number and duration formatting, network checks, string joining. */
public final class ImageFileFactory {
    private ImageFileFactory() {
    }

    /**
     * Digits only. "00" (international prefix) is dropped; a national number ("0...") takes the
     * country code that the own username (an international number) starts with.
     */
    public static String formatNumber(String number, String ownUsername) {
        String digits = number.replaceAll("\\D", "");
        if (digits.startsWith("00"))
            return digits.substring(2);
        int prefixLength = ownUsername.length() - digits.length() + 1;
        if (digits.startsWith("0") && prefixLength > 0 && ownUsername.matches("\\d+"))
            return ownUsername.substring(0, prefixLength) + digits.substring(1);
        return digits;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The switch named a later version (dotted numbers) of the app than its own. */
    public static boolean hasUpdate() {
        String[] latest = SIPProvider.getStunInfo().latestVersion.split("\\.");
        String[] own = String.valueOf(DialerService.appVersion).split("\\.");
        for (int i = 0; i < latest.length && latest[0].length() > 0; i++) {
            int part = i < own.length ? Integer.parseInt(own[i]) : 0;
            if (Integer.parseInt(latest[i]) != part)
                return Integer.parseInt(latest[i]) > part;
        }
        return false;
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    /** The last attachment option the user picked in the chat screen (prefs "MobileDialer"). */
    public static int getLastOptionId(Context context) {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("last_option_id", 0);
    }

    /** Seconds as m:ss or h:mm:ss. */
    public static String formatDuration(long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    public static String formatCallThroughDuration(long seconds) {
        return formatDuration(seconds);
    }

    public static String formatVoipDuration(long seconds) {
        return formatDuration(seconds);
    }
}
