package com.priroto.adaptxt.lipi.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Target of the Like row: opens the app's own link, the one that Share sends, and finishes.
 */
public class KPTLikeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/WoSBS")));
		finish();
	}
}
