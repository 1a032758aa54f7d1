/*
 * Shows the display names of the dictionaries installed in the engine as a one-line-per-item list.
 * onCreate starts with an empty adapter and fills it at once when the core service handler already
 * holds an engine. Otherwise it registers this activity so the handler can pass the engine to
 * serviceConnected later. onDestroy removes that registration.
 */
package com.priroto.adaptxt.lipi.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;

import java.util.ArrayList;

/**
 * Lists the display names of the language add-ons installed in the engine.
 */
public class KPTAddonManager extends ListActivity implements KPTCoreServiceListener {

	private KPTCoreServiceHandler mCoreServiceHandler;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_on_manager_title);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(mAdapter);
		mCoreServiceHandler = KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
		// A null engine here means the core service is not yet available, so filling the list has
		// to wait for the callback.
		KPTCoreEngine coreEngine = mCoreServiceHandler.getCoreInterface();
		if (coreEngine != null) {
			serviceConnected(coreEngine);
		} else {
			mCoreServiceHandler.registerCallback(this);
		}
	}

	@Override
	public void serviceConnected(KPTCoreEngine coreEngine) {
		// Clearing first keeps names from doubling if serviceConnected runs more than once. If
		// initializeCore fails or no dictionaries come back, the list stays empty.
		mAdapter.clear();
		if (coreEngine.initializeCore(this)) {
			KPTParamDictionary[] installed = coreEngine.getInstalledDictionaries();
			if (installed != null) {
				for (KPTParamDictionary dictionary : installed) {
					mAdapter.add(dictionary.getDictDisplayName());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCoreServiceHandler.unregisterCallback(this);
	}
}
