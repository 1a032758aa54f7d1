/*
 * Builds a preferences screen from R.xml.prefs_recommend and, in onCreate, gives each of its three
 * entries a click handler. One entry shares text through the system chooser, one opens
 * KPTLikeActivity, and one opens the app's page in whichever store app is installed. The like and
 * feedback handlers first call CheckInternetConnection and show a toast when offline. onResume
 * reads four flags from the default shared preferences and enables the feedback entry only when
 * none of them blocks it.
 */
package com.priroto.adaptxt.lipi.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.priroto.adaptxt.lipi.R;

import java.util.ArrayList;

public class KPTPrefsRecommend  extends PreferenceActivity{
	
	
	/**
	 * Keys passed to findPreference; each must match a key in R.xml.prefs_recommend, or the lookup
	 * returns null and setting its listener in onCreate throws.
	 */
	private static final String LIKE = "Like";
	private static final String SHARE = "Share";
	private static final String WRITE_FEEDBACK = "write_feedback";
	private Preference mLikeAdaptxt;
	private Preference mShareAdaptxt;
	private Preference mWriteFeedback;
	/**
	 * Prefix for the first fallback store link; the app's package name is appended as the query
	 * value.
	 */
	private String Market_Base_URL_Amazon = "http://www.amazon.com/gp/mas/dl/android?p=";
	/**
	 * Prefix for the second fallback store link; a hyphenated form of the package name is appended
	 * as the path.
	 */
	private String Market_Base_URL_Getjar = "http://www.getjar.com/";
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        //Add XMl Pref File
	        addPreferencesFromResource(R.xml.prefs_recommend);
	
	        // The lookups must come after addPreferencesFromResource, which inflates the entries
	        // being searched.
	        mLikeAdaptxt = findPreference(LIKE);
	        mShareAdaptxt = findPreference(SHARE);
	        mWriteFeedback = findPreference(WRITE_FEEDBACK);
	        
	        mShareAdaptxt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            // The shared text is the share_data string with a fixed short link appended
		            // directly, with no separator added here.
		            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_data)+"http://goo.gl/WoSBS");
		            // createChooser makes the system show a picker of apps that accept text/plain.
		            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
				    
					// Returning true marks the click as handled.
					return true;
				}
			});
	        
	        mLikeAdaptxt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if(CheckInternetConnection()) {
						Intent likeView = new Intent();
						likeView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						likeView.setClass(KPTPrefsRecommend.this, KPTLikeActivity.class);
						startActivity(likeView);
					}else{
						Toast.makeText(KPTPrefsRecommend.this,getResources().getString(R.string.no_network_connectivity),Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
	        
	        mWriteFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if(CheckInternetConnection()){
						boolean MarketApp = false;
						 // get a list of installed apps.
						PackageManager pm = getPackageManager();
					    // Only installed packages are listed: a store removed with its data kept has
					    // no activity left to open the link.
					    ArrayList<PackageInfo> packages = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);
					    // The loop stops at the first package whose name contains android.vending,
					    // so MarketApp ends true exactly when such a package is installed.
					    for (int i=0; i<packages.size(); i++) {
					        PackageInfo packageInfo = packages.get(i);
					        if(packageInfo.packageName.contains("android.vending")){
					        	MarketApp = true;
					        	break;
					        } else{
					        	MarketApp = false;
					        }
					    }
					    // One ACTION_VIEW intent is reused, and each branch overwrites its data
					    // URI before starting it.
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    if(!MarketApp){
					    	boolean isAmazonMarketAppFound = true;
					    	//Check if Amazon Market is Installed.
					    	if(isAmazonMarketAppFound){
					    		// The URI is set before the store package is checked; if that
					    		// package is missing, the next block replaces it, so the intent
					    		// carries only the last choice.
					    		intent.setData(Uri.parse(Market_Base_URL_Amazon+getPackageName()));
					    		try {
									// Absence of the store app is detected by the
									// NameNotFoundException; the returned PackageInfo is unused.
									pm.getPackageInfo("com.amazon.venezia", 0);
								} catch (PackageManager.NameNotFoundException e1) {
									isAmazonMarketAppFound = false;
								}
					    		if(isAmazonMarketAppFound){
					    			startActivity(intent);
					    		}
					    		
					    	}
					    	
					    	boolean isGetJarAppFound = true;
					    	//Check if Getjar is Installed.
					    	if(!isAmazonMarketAppFound){
					    		// Dots and underscores in the package name become hyphens to form
					    		// the path, e.g. "com.priroto.adaptxt.lipi" becomes
					    		// "com-kpt-adaptxt-lipi".
					    		String strGetJarPName = getPackageName().replace(".", "-");
					    		strGetJarPName = strGetJarPName.replace("_", "-");
					    		intent.setData(Uri.parse(Market_Base_URL_Getjar+strGetJarPName));
					    		try {
									pm.getPackageInfo("getjar.android.client", 0);
								} catch (PackageManager.NameNotFoundException e) {
									isGetJarAppFound = false;
									e.printStackTrace();
								}
					    		if(isGetJarAppFound){
					    			startActivity(intent);
					    		}
					    	}
					    	
					    	// The toast appears only when neither fallback store app is installed;
					    	// a found store has already been started above.
					    	if(!isAmazonMarketAppFound && !isGetJarAppFound){
					    		Toast.makeText(KPTPrefsRecommend.this,getResources().getString(R.string.android_market_app_unav),Toast.LENGTH_SHORT).show();
					    	}
					    	return true;
					    	
					    }	
					    intent.setData(Uri.parse("market://details?id="+getPackageName()));
			    		startActivity(intent);
						
					} else{
						Toast.makeText(KPTPrefsRecommend.this,getResources().getString(R.string.toast_internet),Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
	        
	        
	        
	 }
	
	 
	 @Override
	    protected void onResume() {
		 super.onResume();
		 
		 // All four flags default to false when unset. Feedback is blocked if core_initialized is
		 // false or any other flag is true; with none of these keys stored, core_initialized reads
		 // false and the entry is disabled.
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 boolean isCoreMaintMode = prefs.getBoolean("maintanence_mode", false);
		 boolean isCoreInitializedAtleastOnce = prefs.getBoolean("core_initialized", false);
		 boolean isAddonBeingInstalled = prefs.getBoolean("package_install", false);
		 boolean isAddonBeingUnInstalled = prefs.getBoolean("package_uninstall", false);
		 
		 //Create a white coloured text title
		 Spannable feedBackTitle = new SpannableString(getResources().getString(R.string.write_feedback));
		 // The span runs from 0 to the full length, so the whole title takes the white_color_text
		 // colour.
		 feedBackTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_color_text)), 0, feedBackTitle.length(), 0);
		 
		 //if Core is Not initialized, is in Maintanence Mode or an add-on is being (un)installed, then disable feedback.
		 if(!isCoreInitializedAtleastOnce || isCoreMaintMode || isAddonBeingInstalled || isAddonBeingUnInstalled){
			 mWriteFeedback.setEnabled(false);
			 
		 }else{
			 // The white title is set only when enabling; the disabled branch leaves the title as
			 // it was.
			 mWriteFeedback.setTitle(feedBackTitle);
			 mWriteFeedback.setEnabled(true);
		 }
		 
		
	 }
	 
	 
	 /**
	   * This method is used to check the network connection.
	   * @return <code>true</code> if network connection is available, <code>false</code> otherwise.
	   */
	  private boolean CheckInternetConnection() {
	      // Returns false both when there is no active network (null) and when one exists but is
	      // not connected, for example while it is still connecting.
	      ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
	            Context.CONNECTIVITY_SERVICE);
	      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	      return (networkInfo != null && networkInfo.isConnected());
	   }
}
