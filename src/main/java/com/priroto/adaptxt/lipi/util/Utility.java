package com.priroto.adaptxt.lipi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.settings.KPTATXLearnManagerService;
import com.twitter.android.KPTTwitter;

/**
 * Helpers shared by the screens and services: the network check and the alarms that start each
 * account's auto update (a learn request to the learning service every so many days).
 */
public class Utility {

	private Context mContext;
	private AlarmManager mAlarmManager;

	public Utility(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The font of the given asset path, e.g. fonts/name.ttf.
	 */
	public static Typeface getTypeface(String assetPath, Context context) {
		return Typeface.createFromAsset(context.getAssets(), assetPath);
	}

	/** True when a network is connected. */
	public boolean checkNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The learn request for the account, as its alarm sends it. */
	public PendingIntent createPendingIntentActionLearn(int learnId) {
		String action = KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name();
		Intent intent = new Intent(mContext, KPTATXLearnManagerService.class);
		intent.setAction(action);
		intent.putExtra(action, learnId);
		return PendingIntent.getService(mContext, learnId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void cancelAlarmManager(PendingIntent pendingIntent) {
		mAlarmManager.cancel(pendingIntent);
	}

	/** Sends the request every given number of days, the first time that many days from now. */
	public void setAlarmManager(PendingIntent pendingIntent, int days) {
		long interval = days * AlarmManager.INTERVAL_DAY;
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				pendingIntent);
	}

	/** Arms the account's alarm anew with its cycle if its auto update is on. */
	public void setAlarmService(int learnId, KPTDataBaseImplemetation dataBase) {
		if (dataBase.getAutoUpdateStatus(learnId)) {
			PendingIntent pendingIntent = createPendingIntentActionLearn(learnId);
			cancelAlarmManager(pendingIntent);
			setAlarmManager(pendingIntent, dataBase.getAutoUpdateDuration(learnId));
		}
	}

	/** Auto update on for every account; the ones already learned get their alarms. */
	public void menuAutoUpdateEnable(KPTDataBaseImplemetation dataBase) {
		for (AccountType account : AccountType.values()) {
			dataBase.setAutoUpdateStatus(account.learnId, true);
			if (!dataBase.getFirstTimeCheck(account.learnId)) {
				setAlarmService(account.learnId, dataBase);
			}
		}
	}

	/** Auto update off for every account, and their alarms cancelled. */
	public void menuAutoUpdateDisable(KPTDataBaseImplemetation dataBase) {
		for (AccountType account : AccountType.values()) {
			dataBase.setAutoUpdateStatus(account.learnId, false);
			cancelAlarmManager(createPendingIntentActionLearn(account.learnId));
		}
	}

	/** True when another account, already learned, updates automatically. */
	public boolean checkForOtherAccountAutoUpdate(int learnId) {
		KPTDataBaseImplemetation dataBase = new KPTDataBaseImplemetation(mContext);
		for (AccountType account : AccountType.values()) {
			if (account.learnId != learnId && !dataBase.getFirstTimeCheck(account.learnId)
					&& dataBase.getAutoUpdateStatus(account.learnId)) {
				return true;
			}
		}
		return false;
	}

	/** Arms the Facebook alarm (a Facebook account was just logged in). */
	public void setAlarmExplicit() {
		setAlarmService(AccountType.eFACEBOOK.learnId, new KPTDataBaseImplemetation(mContext));
	}

	/** Arms the Twitter alarm once the client holds an access token. */
	public void setAlarmExplicitTwitter(KPTTwitter twitter) {
		if (twitter.hasAccessToken()) {
			setAlarmService(AccountType.eTWITTER.learnId, new KPTDataBaseImplemetation(mContext));
		}
	}
}
