/*
 * Reacts to system package broadcasts. When a package is added, a fresh non-theme add-on install
 * posts a notification that opens KPTAddonManager. A theme add-on has its package name passed to
 * KPTPkgHandlerService with the action "addon_theme_installed". A package whose name contains
 * sProPackageName clears "user_paid_already" and cancels the alarm aimed at
 * AlarmManagerBroadcastReceiver. When a theme add-on is removed, the service gets
 * "addon_theme_removed". When this app itself is replaced, cached add-on files and preferences are
 * reset before the service is started with "base_upgraded".
 */
package com.priroto.adaptxt.lipi.packageinstaller;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.settings.AlarmManagerBroadcastReceiver;
import com.priroto.adaptxt.lipi.settings.KPTAddonManager;
import com.priroto.adaptxt.lipi.util.KPTConstants;

import java.io.File;

public class KPTPackageListener  extends BroadcastReceiver {

    public static final String TAG = "KPTPackageListener";
    public static final String sAddonPackageName = "com.priroto.adaptxt.addon.";
    public static final String sProPackageName = "com.priroto.adaptxt.lipi";

    @Override
    public void onReceive(Context context, Intent intent) {

        String actionStr = intent.getAction();

        // String.equalsIgnoreCase(null) returns false, so an intent with no action matches none of
        // the three branches and is ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr)) {
            // Package broadcasts carry a "package:<name>" URI, and the scheme-specific part is the
            // bare name, so "package:a.b" gives "a.b".
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            // EXTRA_REPLACING is true when an installed package is being updated, so only first
            // installs notify. Theme add-ons are left out here because the next block handles
            // them. The match is a substring test on the full data string, scheme included.
            if (intent.getDataString().contains(sAddonPackageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !intent.getDataString().contains(sAddonPackageName + "theme")) {
                showAddonInstalledNotification(context);
            }

            // Substring match, so any package name containing the add-on prefix followed by
            // "theme" is treated as a theme add-on.
            if (packageName.contains(sAddonPackageName + "theme")) {
                //handle addon theme
                Intent pkgIntentService = new Intent(context, KPTPkgHandlerService.class);
                pkgIntentService.setAction("addon_theme_installed");
                pkgIntentService.putExtra(KPTPkgHandlerService.EXTRA_PACKAGE_NAME, packageName);
                pkgIntentService.setFlags(Intent.FLAG_FROM_BACKGROUND);
                context.startService(pkgIntentService);

            }

            // Uses contains, not equals, so any package name that includes sProPackageName takes
            // this branch.
            if (packageName.contains(sProPackageName)) {

                SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();

                prefsEdit.putBoolean("user_paid_already", false);
                // commit writes synchronously, so the flag is stored before the alarm below is
                // cancelled.
                prefsEdit.commit();

                //If pro version is installed cancel the alarm, and reset "user_paid_already" to false
                //@see AlarmManagerBroadcastReceiver.java
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                // AlarmManager.cancel only finds an alarm whose PendingIntent matches this one:
                // same component and request code 0. Intent matching ignores extras, so the
                // "tirgger" extra read by the receiver does not affect the match.
                PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                pendingIntentAlarm.cancel();
                am.cancel(pendingIntentAlarm);
            }

        } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();

            // Only theme add-ons get removal handling; removing other add-ons falls through
            // without action.
            if (packageName.contains(sAddonPackageName + "theme")) {
                //handle addon theme
                Intent pkgIntentService = new Intent(context, KPTPkgHandlerService.class);
                pkgIntentService.setAction("addon_theme_removed");
                pkgIntentService.putExtra(KPTPkgHandlerService.EXTRA_PACKAGE_NAME, packageName);
                pkgIntentService.setFlags(Intent.FLAG_FROM_BACKGROUND);
                context.startService(pkgIntentService);

            }

        } else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(actionStr)) {
           
            // The data string is checked against this app's own package name, so updates of other
            // packages are ignored.
            if(intent.getDataString().contains(context.getPackageName()))
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("add_version", true).commit();

                //delete compatiblity matrix file and delete popularaddons file
                File file = new File(context.getFilesDir().getAbsolutePath() + "/addoncompatibiltiymatrix.xml");
                File popularaddons = new File(context.getFilesDir().getAbsolutePath() + "/popularaddons.xml");

                if(file.exists())
                {
                    file.delete();
                }

                if(popularaddons.exists())
                {
                    popularaddons.delete();
                }

                // Set the base version of addon to zero.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("current_base_version", 0).commit();
                // -1 is written as the last download time of the compatibility data; each of these
                // edits is its own synchronous commit.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("compatibility_last_download_time", -1L).commit();

                // Started only after the preference resets above are committed, so the service
                // reads the reset values.
                Intent pkgIntentService = new Intent(context, KPTPkgHandlerService.class);
                pkgIntentService.setAction("base_upgraded");
                pkgIntentService.setFlags(Intent.FLAG_FROM_BACKGROUND);
                context.startService(pkgIntentService);
            }

        }
    }

    /**
     * Builds the notification with the legacy Notification constructor and setLatestEventInfo;
     * tapping it opens KPTAddonManager.
     */
    private void showAddonInstalledNotification(Context context)
    {
        CharSequence contentTitle = context.getResources().getText(R.string.UI_STRING_ATRIM_ITEM1);
        CharSequence contentText = context.getResources().getText(R.string.UI_STRING_INAPP_NOTIFICATION_MESSAGE_1);

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notifyDetails = new Notification(R.drawable.notification_icon,contentText, System.currentTimeMillis());

        Intent notifyIntent = new Intent(context, KPTAddonManager.class);
        // The |= both sets FLAG_AUTO_CANCEL on the notification and passes the resulting int as
        // the PendingIntent flags argument.
        final PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent,notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL);

        notifyDetails.setLatestEventInfo(context, contentTitle, contentText, pIntent);
        // A fixed id is used, so a newer notification replaces the earlier one instead of
        // stacking.
        nManager.notify(KPTConstants.SIMPLE_NOTFICATION_ID, notifyDetails);
    }
}
