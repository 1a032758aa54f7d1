package com.priroto.adaptxt.lipi.packageinstaller;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.lipi.AdaptxtApplication;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Handles the package work that the add-on screen and the package listener hand over, one
 * request at a time: installing a downloaded language add-on into the engine, theme add-ons added
 * or removed, and an upgrade of the app itself.
 */
public class KPTPkgHandlerService extends IntentService implements KPTCoreServiceListener {

	public static final String EXTRA_PACKAGE_NAME = "com.priroto.adaptxt.lipi.PACKAGE_NAME";
	private static final String PACKAGE_SUFFIX = "_Android_KPT_smartphone.atp";

	private KPTCoreEngine mCoreEngine;
	private final CountDownLatch mConnected = new CountDownLatch(1);

	public KPTPkgHandlerService() {
		super("KPTPkgHandlerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("download_install".equals(action)) {
			installAddOn(intent.getStringExtra("filename"), intent.getStringExtra("curr_version"));
		} else if ("addon_theme_installed".equals(action) || "addon_theme_removed".equals(action)) {
			KPTAdaptxtDBHandler db = new KPTAdaptxtDBHandler(getApplicationContext());
			db.open();
			if ("addon_theme_installed".equals(action)) {
				db.addThemeAddon(intent.getStringExtra(EXTRA_PACKAGE_NAME));
			} else {
				db.removeThemeAddon(intent.getStringExtra(EXTRA_PACKAGE_NAME));
			}
			db.close();
		} else if ("base_upgraded".equals(action)) {
			// The listener has reset the base version of the add-ons: this is the new one.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putFloat("current_base_version", Float.parseFloat(getString(R.string.version_number))).commit();
		}
	}

	/**
	 * Installs the package file that the add-on screen unzipped. While it runs "package_install"
	 * is true; on success the add-on's version is recorded in "versionInfo".
	 */
	private void installAddOn(String fileName, String version) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		File packageFile = new File(getFilesDir() + "/Profile/Profile/Packages/" + fileName.toUpperCase() + PACKAGE_SUFFIX);
		prefs.edit().putBoolean("package_install", true).commit();
		KPTCoreEngine coreEngine = getCoreEngine();
		boolean installed = coreEngine != null && coreEngine.initializeCore(this)
				&& coreEngine.installAddOnPackage(packageFile.getAbsolutePath());
		if (installed) {
			getSharedPreferences("versionInfo", MODE_PRIVATE).edit().putString(fileName, version).commit();
			packageFile.delete();
		} else {
			// Nothing is being installed any more: the add-on screen may offer it again.
			((AdaptxtApplication) getApplication()).getInstallingList().remove(fileName);
		}
		prefs.edit().putBoolean("package_install", false).commit();
	}

	/**
	 * The engine of the core service; waits for the binding when it is not there yet.
	 */
	private KPTCoreEngine getCoreEngine() {
		if (mCoreEngine == null) {
			KPTCoreServiceHandler handler = KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
			mCoreEngine = handler.getCoreInterface();
			if (mCoreEngine == null) {
				handler.registerCallback(this);
				try {
					mConnected.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				handler.unregisterCallback(this);
			}
		}
		return mCoreEngine;
	}

	@Override
	public void serviceConnected(KPTCoreEngine coreEngine) {
		mCoreEngine = coreEngine;
		mConnected.countDown();
	}
}
