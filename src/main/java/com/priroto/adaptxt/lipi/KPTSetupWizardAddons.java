/*
 * Presents a setup-wizard screen that lists downloadable language add-ons, downloads a chosen
 * add-on archive through the Amazon S3 transfer manager, unpacks it into the core engine's package
 * folder and hands installation to KPTPkgHandlerService. On resume it gets the core engine, either
 * directly or through the serviceConnected callback, and a posted message then copies the
 * compatibility XML from assets, parses it into AddonData entries and two name lists, and fills a
 * merged two-section list. Tapping a row checks version compatibility, a five-add-on limit, that
 * no other download is running and network availability before it starts a DownloadAddOnTask. The
 * task map, add-on data map and installing list come from the application object and are shared by
 * list rows, tasks and fillAdapter. A change to the package_install preference makes the screen
 * return RESULT_OK, start a profile restore and finish.
 */
package com.priroto.adaptxt.lipi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;
import com.priroto.adaptxt.lipi.packageinstaller.KPTPkgHandlerService;
import com.priroto.adaptxt.lipi.settings.KPTMergeAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runnable only hops from a worker thread onto UIHandler; the core service listener and preference
 * listener feed serviceConnected and onSharedPreferenceChanged.
 */
public class KPTSetupWizardAddons extends Activity implements Runnable,
		KPTCoreServiceListener, OnSharedPreferenceChangeListener {

	private ListView mLanguageListView;
	private KPTCoreEngine mCoreEngine;
	private ProgressDialog mProgressDialog;
	private SharedPreferences mSharedPref;
	public static final String PREF_UNLOADED_ADDONS = "unloaded_addons";
	/**
	 * Last dictionaries reported by the core engine, kept so fillAdapter can still prune the lists
	 * when the engine is null.
	 */
	private KPTParamDictionary[] mInstalledDict;
	/**
	 * Holder of the row most recently tapped; onItemClick sets it and updateOnItemClickSuccess
	 * reads it, so they must run in that order on the UI thread.
	 */
	LangListViewHolder viewHolder;
	private KPTCoreServiceHandler mCoreServiceHandler;
	/**
	 * Display names of Language add-ons whose id is in popularListIds, shown in the first section;
	 * all other Language add-ons go to mAllLanguageAddonList for the second section.
	 */
	private ArrayList<String> mPopularLanguageAddonList = new ArrayList<String>();
	private ArrayList<String> mAllLanguageAddonList = new ArrayList<String>();

	/**
	 * With this false the S3 client uses HTTPS.
	 */
	public static final boolean USE_HTTP_FOR_ADDON_DOWNLOAD = false;
	/**
	 * Each SSL or socket failure waits DOWNLOAD_RETRY_DELAY milliseconds and retries; after
	 * DOWNLOAD_RETRY_ATTEMPTS retries the next such failure is rethrown, so one transfer plus at
	 * most three retries.
	 */
	public static final int DOWNLOAD_RETRY_ATTEMPTS = 3;
	public static final int DOWNLOAD_RETRY_DELAY = 500;
	/**
	 * Set from the baseurl element each time parseXML runs; onPostExecute puts it in front of the
	 * version and zip name to build the install URL.
	 */
	public static String BASE_URL;	
	public static final String USER_AGENT = "Adaptxt";
	/** System property: the add-on store's endpoint, e.g. http://127.0.0.1:8080. */
	public static final String ADDON_STORE_ENDPOINT = "lipi.addon.store.endpoint";
	
	private boolean isCoreEngineInitialized;
	/**
	 * Display name to parsed add-on data; filled by parseXML and read by rows, clicks and tasks.
	 */
	private Map<String,AddonData> mAddonDataMap;
	/**
	 * Display name to its running download; onItemClick starts a new download only while this is
	 * empty.
	 */
	private Map<String, DownloadAddOnTask> mDownloadAddOnTasksMap;
	/**
	 * File names of add-ons handed to the installer that the core has not yet reported as
	 * installed; fillAdapter removes entries once they appear.
	 */
	private ArrayList<String> mInstallingList;
	private KPTMergeAdapter mLanguagesAdapter;
	/**
	 * Display name to search tags from the searchstring element, split on ':'; getView formats
	 * them into the row's tap-to-download text.
	 */
	public static HashMap<String, String[]> mAddonSearchTagsMap = new HashMap<String, String[]>();
	private AdaptxtApplication appState;
	private Button cancleButton;
	private TransferManager mTransferManager;
	
	/**
	 * Display names checked against installed dictionaries in fillAdapter to decide which list to
	 * prune, while parseXML sorts add-ons into sections by id through popularListIds.
	 */
	private ArrayList<String> popularList = new ArrayList<String>(){{
		add("English (US)");
		add("English (UK)");
		add("Fran\u00E7ais (FR)");
		add("Italiano");
		add("Espa\u00F1ol (ES)");
		add("Deutsch");
	}};
	private ArrayList<String> popularListIds = new ArrayList<String>(){{
		add("2");
		add("9");
		add("8");
		add("5");
		add("7");
		add("1");
	}};
	
    /**
     * Created on the activity's thread, so although run() posts from a worker, all of this loading
     * runs on the UI thread. Only the popular list is cleared before parsing; repeated parses
     * append duplicates to mAllLanguageAddonList, which fillAdapter collapses with a
     * LinkedHashSet.
     */
    Handler UIHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		try {
    			
    			if(mCoreEngine != null){
    				initializeCore();
    			}
    			
    			// false keeps an existing copy in the files directory, so the asset is copied only
    			// when no copy exists.
    			copyXmlFromAsset(false);

			mPopularLanguageAddonList.clear();
    			parseXML();
						
			Log.e("KPT", "handle Message "+msg.what);
			// -1 because there is no earlier scroll position to restore.
			fillAdapter(-1);
			mLanguageListView.setAdapter(mLanguagesAdapter);
			if (mProgressDialog != null) {

				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
    		} catch (Exception e) {
    		}
    	};
    };
    
	private OnItemClickListener mListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored in the field because updateOnItemClickSuccess reads the tapped row from it.
			viewHolder = (LangListViewHolder) view.getTag();

			// A visible progress bar means the row is downloading or installing, so the tap is
			// ignored.
			if (viewHolder.mProgressBar.getVisibility() != View.VISIBLE) {

				AddonData addonData = mAddonDataMap.get(viewHolder.mAddonDisplayTxtView
								.getText().toString());
				
				// The add-on's currentver is checked against this app's version_number; a missing
				// map entry counts as incompatible and only shows a toast.
				if(addonData != null && !addonData.isCompatible(getResources().getString(R.string.version_number), addonData.getToBeDownloadedAddonLatestVersion())){
		        	 Toast.makeText(KPTSetupWizardAddons.this, getString(R.string.UI_STRING_INAPP_SUBTEXT_2), Toast.LENGTH_SHORT).show();	                         
		        } else {
		
					// The limit counts installed, installing and downloading add-ons; no message
					// is shown when it is reached.
					if (!doesAddonInstallLimitExceeded()) {
						// Only one download may run at a time across all rows.
						if (mDownloadAddOnTasksMap.size() <= 0) {
							if (checkNetworkConnection()) {
								updateOnItemClickSuccess();
							}else{
								Toast.makeText(KPTSetupWizardAddons.this, KPTSetupWizardAddons.this.getResources().getString(R.string.no_network_connectivity), Toast.LENGTH_SHORT).show();								
							}
						}else{
							Toast.makeText(KPTSetupWizardAddons.this, KPTSetupWizardAddons.this.getResources().getString(R.string.UI_STRING_TOAST_MESSAGE_4_300), Toast.LENGTH_SHORT).show();
						}
					}
		        }

			}
		}
	};
	
    /**
     * Receives preference keys from onSharedPreferenceChanged after a 500 ms delay; only
     * package_install ends the wizard, after starting a profile restore through
     * KPTBackupRestoreService.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	String name = (String) msg.obj;
        	if(name.equals("package_install")){
        		setResult(RESULT_OK);
				Intent intent = new Intent(KPTSetupWizardAddons.this, KPTBackupRestoreService.class);
				intent.setAction("restore_data");
				intent.putExtra("restore_data_type", "restore_data_profile");
				startService(intent);
				finish();
			}
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_wizard_addons);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		cancleButton = (Button) findViewById(R.id.cancel_button);
		appState = ((AdaptxtApplication) getApplicationContext());
		// These three collections come from the application object, so a recreated activity still
		// sees downloads and installs in progress.
		mDownloadAddOnTasksMap = appState.getWizardDownloadTask();
		mAddonDataMap = appState.getWizardAddOnDataMap();
		mInstallingList = appState.getInstallingList();
                AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
                ClientConfiguration config = new ClientConfiguration();
                config.setUserAgent(USER_AGENT);
                config.setProtocol(USE_HTTP_FOR_ADDON_DOWNLOAD ? Protocol.HTTP
                                : Protocol.HTTPS);
                AmazonS3Client s3Client = new AmazonS3Client(credentials,config);
                // The setting names another store host (path-style); unset, the SDK's own host is used.
                String storeEndpoint = System.getProperty(ADDON_STORE_ENDPOINT);
                if (storeEndpoint != null) {
                        s3Client.setEndpoint(storeEndpoint);
                        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                }
                // Every DownloadAddOnTask uses this one transfer manager.
                mTransferManager = new TransferManager(s3Client);
		cancleButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	setResult(RESULT_CANCELED);
            	finish();            	
            }
        });

	}


	@Override
	public void serviceConnected(KPTCoreEngine coreEngine) {
		mCoreEngine = coreEngine;
		String txt;
		
		if(mSharedPref.getBoolean("package_install", false)){
			txt = getString(R.string.pd_add_on_install_progress);
		}else if(mSharedPref.getBoolean("package_uninstall", false)){
			txt = getString(R.string.pd_add_on_uninstall_progress);
		}else{
			txt = getString(R.string.notofication_addon_downloading);
		}
		mProgressDialog = ProgressDialog.show(this, getResources()
				.getText(R.string.title_wait), txt, true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any entry in the versionInfo preferences makes the screen skip list setup, listener
		// registration and loading altogether.
		if(!isAddonDownloaded()){
			mSharedPref.registerOnSharedPreferenceChangeListener(this);

			mLanguageListView = (ListView) findViewById(R.id.download_lang_list);
			mLanguageListView.setCacheColorHint(Color.TRANSPARENT);
			mLanguageListView.setOnItemClickListener(mListItemClickListener);
			android.view.ViewGroup.LayoutParams params = mLanguageListView.getLayoutParams();
			// Forces the list to the full screen width in pixels.
			params.width = getResources().getDisplayMetrics().widthPixels;
			mLanguageListView.setLayoutParams(params);

			TapToDownloadAddonAdapter popularAdapter = new TapToDownloadAddonAdapter(this,false);
			TapToDownloadAddonAdapter languagesAdapter = new TapToDownloadAddonAdapter(this,true);
			
			// Popular adapter first, so popular languages come before the rest; the second adapter
			// draws a separator above its own first row.
			mLanguagesAdapter = new KPTMergeAdapter();
			mLanguagesAdapter.addAdapter(popularAdapter);
            mLanguagesAdapter.addAdapter(languagesAdapter);
            
            
            // Only the first resume fetches the handler and initializes the core; later resumes
            // reuse the engine already held.
            if(mCoreServiceHandler == null){
            	mCoreServiceHandler = KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
			mCoreEngine = mCoreServiceHandler.getCoreInterface();

			if (mCoreEngine != null) {

				initializeCore();
            	}
            }

			if (mCoreEngine == null) {

				// No engine yet: serviceConnected will show the dialog and start loading once the
				// service is up.
				mCoreServiceHandler.registerCallback(this);
            } else {
				String txt;
				
				if(mSharedPref.getBoolean("package_install", false)){
					txt = getString(R.string.pd_add_on_install_progress);
				}else if(mSharedPref.getBoolean("package_uninstall", false)){
					txt = getString(R.string.pd_add_on_uninstall_progress);
				}else{
					txt = getString(R.string.notofication_addon_downloading);
				}
				mProgressDialog = ProgressDialog.show(this, getResources()
						.getText(R.string.title_wait), txt, true, false);
				Thread thread = new Thread(this);
				thread.start();
            }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		mSharedPref.unregisterOnSharedPreferenceChangeListener(this);
		
	}
	
	/**
	 * True when the versionInfo preferences hold any key at all, whatever the values.
	 */
	private boolean isAddonDownloaded(){
		SharedPreferences pref = getSharedPreferences("versionInfo", MODE_PRIVATE);
		Map<String, ?> map = pref.getAll();
		int addonSize = map.size();
		
		if(addonSize > 0 ){
			return true;
		}else{
			return false;
		}				
	}

	/**
	 * Runs on a new thread but does no work itself; it only posts message 0 to UIHandler.
	 */
	public void run() {
		try {
			UIHandler.sendEmptyMessage(0);
			
		} catch (Exception e) {
		}
	}

	/**
	 * True if any WIFI or MOBILE network reports connected; other network types do not count.
	 */
	public boolean checkNetworkConnection() {
		boolean HaveConnectedWifi = false;
		boolean HaveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedWifi || HaveConnectedMobile;

	}

	/**
	 * Streams XML pull events, builds one AddonData per addon element and stores it under its
	 * display name when the addon element ends. Order matters: displayname must come before
	 * searchstring and type, which use it, and a ver or currentver element must come before the
	 * compatiblebasever it keys. Parsing stops at the end of contents or of the document.
	 */
	private void parseXML() {
		File myFile = new File(KPTSetupWizardAddons.this.getFilesDir()
				.getAbsolutePath()
				+ "/addoncompatibiltiymatrix.xml");
		InputStream is = null;
		boolean done = false;
		try {
			is = new FileInputStream(myFile);
			XmlPullParser parser = new KXmlParser();
			parser.setInput(is, null);
			
			String displayname = null;
			AddonData addonData = null;
			LinkedHashMap<String, String[]> compatibiltiyInfoMap = null;
			String addonCurrentVersion = null;
			String addonId = null;
			try {
				int eventType = parser.getEventType();

				do {
					switch (eventType) {

					case XmlPullParser.START_TAG:

						if (parser.getName().equals("baseurl")) {

							// Static, so the last value parsed is shared by every task.
							BASE_URL = parser.nextText();
							
						} else if (parser.getName().equals("addon")) {

							addonData = new AddonData();
							addonId = parser.getAttributeValue(null, "id");
							addonData.setAddonId(addonId);
							compatibiltiyInfoMap = new LinkedHashMap<String, String[]>();

						} else if (parser.getName().equals("displayname")) {

							displayname = parser.nextText();
							addonData.setDisplayName(displayname);
							
						} else if (parser.getName().equals("filename")) {

							// Lower-cased here; doInBackground upper-cases it again to name the
							// .atp file it deletes on failure.
							addonData.setFileName(parser.nextText().toLowerCase());
							
						} else if (parser.getName().equals("zipfilename")) {

							String zipFilename = parser.nextText();
							addonData.setZipFileName(zipFilename);
							
						} else if (parser.getName().equals("searchstring")) {

							String search_word = parser.nextText();
							// A search string "a:b" is stored as ["a", "b"].
							mAddonSearchTagsMap.put(displayname,
									search_word.split(":"));

						} else if (parser.getName().equals("type")) {

							String type = parser.nextText();
							addonData.setType(type);

							if (type.equals("Language")) {
								// Only type Language adds the name to a list; an id in
								// popularListIds puts it in the first section.
								if (popularListIds.contains(addonId)) {
									mPopularLanguageAddonList.add(displayname);
								} else {
									mAllLanguageAddonList.add(displayname);
								}
							}

						} else if (parser.getName().equals("currentver")) {

							// currentver records the version offered for download and also becomes
							// the key for the compatiblebasever that follows.
							addonCurrentVersion = parser.getAttributeValue(
									null, "no");
							addonData
									.setToBeDownloadedAddonLatestVersion(addonCurrentVersion);

						} else if (parser.getName().equals("compatiblebasever")) {

							String compatibleVersion = parser.nextText();

							// Values are '|'-separated, so "1.0|1.1" becomes ["1.0", "1.1"] under
							// the current version key.
							compatibiltiyInfoMap.put(addonCurrentVersion,
									compatibleVersion.split("\\|"));

						} else if (parser.getName().equals("ver")) {

							// ver only changes the key for the next compatiblebasever, letting
							// other add-on versions list their own base versions.
							addonCurrentVersion = parser.getAttributeValue(
									null, "no");

						}
						break;

					case XmlPullParser.END_TAG:

						if (parser.getName().equals("addon")) {

							// An add-on with this display name is left out of mAddonDataMap.
							if (!"Christmas".equals(displayname)) {
							addonData
									.setCompatibilityInfoMap(compatibiltiyInfoMap);
							mAddonDataMap.put(displayname, addonData);
							}
							// Resetting per-add-on state keeps one entry's values from carrying
							// into the next.
							addonData = null;
							displayname = null;
							addonCurrentVersion = null;
							addonId = null;
														
						} else if (parser.getName().equals("contents")) {
							
							done = true;
						}
						break;

					}
					// After nextText the parser sits on that element's end tag, so next() moves
					// past it and the END_TAG case only sees addon and contents.
					eventType = parser.next();

				} while (done != true && eventType != XmlPullParser.END_DOCUMENT);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					// ignored, the file has already been read
				}
		}
	}

	/**
	 * Per-row view references cached in the row's tag; mDownloadAddOnTask is set only on a tapped
	 * row.
	 */
	static class LangListViewHolder {
		ProgressBar mProgressBar;
		DownloadAddOnTask mDownloadAddOnTask;
		TextView mAddonDisplayTxtView;
		TextView mTapToDownloadTxtView;
		TextView mAddonCurrentStatusView;
		TextView mAddonDownloadPerc;
		ImageView mTapToDownloadIcon;
		ImageView mSeperatorView;
		ImageView mCancelDownloadIcon;
		TextView mPrice;

	}
	
	/**
	 * One instance per section: with mIsLanguagesList false it shows mPopularLanguageAddonList,
	 * otherwise mAllLanguageAddonList. Both read the activity's lists live, so
	 * notifyDataSetChanged on the merge adapter picks up changes.
	 */
	private class TapToDownloadAddonAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mDownloadIcon;
		private boolean mIsLanguagesList;
		LangListViewHolder holder;

		public TapToDownloadAddonAdapter(Context context, boolean isLanguagesList) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mIsLanguagesList = isLanguagesList;
			mDownloadIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.taptodownload);
		}

		@Override
		public int getCount() {
			return mIsLanguagesList ? mAllLanguageAddonList.size() : mPopularLanguageAddonList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setup_wizard_addon_list_item,null);
				holder = new LangListViewHolder();
				holder.mSeperatorView = (ImageView) convertView.findViewById(R.id.seperator);
				holder.mAddonDisplayTxtView = (TextView) convertView.findViewById(R.id.text);
				holder.mTapToDownloadTxtView = (TextView) convertView.findViewById(R.id.text0);
				holder.mAddonCurrentStatusView = (TextView) convertView.findViewById(R.id.text2);
				holder.mAddonDownloadPerc = (TextView) convertView.findViewById(R.id.downlaod_percentage);
				holder.mTapToDownloadIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.addon_progressbar);
				holder.mCancelDownloadIcon = (ImageView) convertView.findViewById(R.id.icon_download_cancel);
				holder.mPrice = (TextView)convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (LangListViewHolder) convertView.getTag();
			}
			
			if (mIsLanguagesList) {

				// A separator above the second section's first row divides it from the popular
				// section.
				if (position == 0) {
					holder.mSeperatorView.setVisibility(View.VISIBLE);
				} else {
					holder.mSeperatorView.setVisibility(View.GONE);
				}

			} else {
				holder.mSeperatorView.setVisibility(View.GONE);
			}
			
			final String displayname = mIsLanguagesList ? mAllLanguageAddonList.get(position) : mPopularLanguageAddonList.get(position);
			// The file name links this row to mInstallingList, which holds file names rather than
			// display names.
			final String fileName = mAddonDataMap.get(displayname).getFileName();
			
			holder.mPrice.setVisibility(View.GONE);

			holder.mAddonDisplayTxtView.setText(displayname);
			
			// The tag array is passed as the varargs array, so the first format specifier gets the
			// first tag, the second the second, and so on.
			String message = String.format(getResources().getString(R.string.tap_download),mAddonSearchTagsMap.get(displayname));
			String newMessageStr = "(" + getString(R.string.UI_STRING_AMGR_2_300) + ")";
	        // A literal "(New)" is replaced by the localized marker; "abc (New) xyz" becomes "abc
	        // " + marker + " xyz".
	        if (message.contains("(New)")) {
				int indexOfNew = message.indexOf("(New)");
	          	String before = message.substring(0, indexOfNew);
				String after = message.substring(indexOfNew + "(New)".length() , message.length());
	          	
	          	message = before + newMessageStr + after;
			}
	        
	        Spannable wordtoSpan = new SpannableString(message);        
	        // The last occurrence of the marker starts a yellow span that runs to the end of the
	        // message, so text after it is coloured too.
	        int spanStart = message.lastIndexOf(newMessageStr);
	        if(spanStart != -1){
	        	wordtoSpan.setSpan(new ForegroundColorSpan(Color.YELLOW), spanStart, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			holder.mTapToDownloadTxtView.setText(wordtoSpan);
			holder.mTapToDownloadIcon.setImageBitmap(mDownloadIcon);

			final DownloadAddOnTask currentDonwloadTask = mDownloadAddOnTasksMap.get(displayname);

			// Row state is rebuilt on every bind because views are recycled: a running download
			// wins, then installing, then idle.
			if (currentDonwloadTask != null && (currentDonwloadTask.getStatus() == AsyncTask.Status.RUNNING)) {

				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.mAddonCurrentStatusView.setVisibility(View.VISIBLE);
				holder.mAddonCurrentStatusView.setText(getString(R.string.UI_STRING_INAPP_STATUS_1));
				holder.mAddonDownloadPerc.setVisibility(View.VISIBLE);
				holder.mTapToDownloadTxtView.setVisibility(View.GONE);
				holder.mCancelDownloadIcon.setVisibility(View.VISIBLE);
				holder.mPrice.setVisibility(View.GONE);
				holder.mTapToDownloadIcon.setVisibility(View.GONE);

			} else if (mInstallingList.contains(fileName)) {
				holder.mProgressBar.setVisibility(View.VISIBLE);
				// Installing has no measurable progress, so the bar is indeterminate.
				holder.mProgressBar.setIndeterminate(true);
				holder.mAddonCurrentStatusView.setVisibility(View.VISIBLE);
				holder.mAddonDownloadPerc.setVisibility(View.GONE);
				holder.mAddonCurrentStatusView.setText(getString(R.string.UI_STRING_INAPP_STATUS_2));
				holder.mTapToDownloadTxtView.setVisibility(View.GONE);
				holder.mCancelDownloadIcon.setVisibility(View.GONE);
				holder.mTapToDownloadIcon.setVisibility(View.INVISIBLE);
				holder.mPrice.setVisibility(View.INVISIBLE);

			} else {
				holder.mAddonCurrentStatusView.setVisibility(View.GONE);
				holder.mAddonDownloadPerc.setVisibility(View.GONE);
				holder.mProgressBar.setVisibility(View.GONE);
				holder.mTapToDownloadTxtView.setVisibility(View.VISIBLE);
				holder.mCancelDownloadIcon.setVisibility(View.GONE);
				holder.mTapToDownloadIcon.setVisibility(View.VISIBLE);
				holder.mPrice.setVisibility(View.VISIBLE);

			}
			// Captured so the listener updates this row even after the adapter's holder field
			// moves on to another row.
			final LangListViewHolder rowHolder = holder;
			View.OnClickListener cancelClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DownloadAddOnTask currentDonwloadTask = mDownloadAddOnTasksMap.get(displayname);

					// Only a running task is cancelled; a finished one has already left the map in
					// onPostExecute.
					if (currentDonwloadTask != null && currentDonwloadTask.getStatus() == AsyncTask.Status.RUNNING) {
						rowHolder.mProgressBar.setIndeterminate(true);
						rowHolder.mProgressBar.setMax(0);
						rowHolder.mProgressBar.setProgress(0);
						mInstallingList.remove(fileName);
						mDownloadAddOnTasksMap.remove(displayname);

						if (mLanguagesAdapter != null) {
							mLanguagesAdapter.notifyDataSetChanged();
							mLanguageListView.requestLayout();
						}

						// cancel(true) interrupts the worker; the download loop also checks
						// isCancelled to abort the transfer and skip unzipping.
						currentDonwloadTask.cancel(true);
						mDownloadAddOnTasksMap.remove(currentDonwloadTask);

					}
				}
			};
			holder.mCancelDownloadIcon.setOnClickListener(cancelClickListener);
			return convertView;
		}
	}

	/**
	 * Switches the tapped row to downloading state, registers a task under the display name so the
	 * one-download rule applies, then starts it. It works on the row in viewHolder, set by
	 * onItemClick.
	 */
	public void updateOnItemClickSuccess() {
		String displayName = viewHolder.mAddonDisplayTxtView.getText().toString();
		String fileName = mAddonDataMap.get(displayName).mFileName;

		viewHolder.mTapToDownloadTxtView.setVisibility(View.GONE);
		viewHolder.mTapToDownloadIcon.setVisibility(View.GONE);

		viewHolder.mProgressBar.setVisibility(View.VISIBLE);
		viewHolder.mAddonDownloadPerc.setVisibility(View.VISIBLE);
		viewHolder.mAddonCurrentStatusView.setVisibility(View.VISIBLE);
		viewHolder.mAddonCurrentStatusView.setText(getString(R.string.UI_STRING_INAPP_STATUS_1));
		
		viewHolder.mCancelDownloadIcon.setVisibility(View.VISIBLE);
		viewHolder.mPrice.setVisibility(View.GONE);
		// false is accepted but not kept by the constructor.
		viewHolder.mDownloadAddOnTask = new DownloadAddOnTask(viewHolder.mProgressBar,displayName, false, viewHolder.mAddonDownloadPerc);

		mDownloadAddOnTasksMap.put(displayName,
				viewHolder.mDownloadAddOnTask);
		viewHolder.mDownloadAddOnTask.execute(displayName);
	}


	/**
	 * Counts installed dictionaries, running downloads and pending installs against a limit of
	 * five. For example 3 installed plus 1 installing gives 4, so a download may start; with it
	 * running the sum is 5 and further taps are refused.
	 */
	private boolean doesAddonInstallLimitExceeded() {
		KPTParamDictionary[] installed = mCoreEngine
				.getInstalledDictionaries();
		int installedInCore = 0;
		if (installed != null) {
			installedInCore = installed.length;
		}
		return (mDownloadAddOnTasksMap.size() + installedInCore + mInstallingList
				.size()) >= 5 ? true : false;
	}

	/**
	 * Removes installed dictionaries from both name lists and from mInstallingList, then dedupes
	 * and sorts the second list and refreshes the view. Called from UIHandler and onPostExecute,
	 * both on the UI thread.
	 */
	private synchronized void fillAdapter(final int currentFocusedListItem) {

		try {			

			if (mCoreEngine != null) {
				// Refreshed only when the engine is present; otherwise the previous result is
				// reused.
				mInstalledDict = mCoreEngine.getInstalledDictionaries();
			}
			if (mInstalledDict != null) {
				for (KPTParamDictionary installedDict : mInstalledDict) {
					String dispalyname = installedDict.getDictDisplayName();
					// Installed dictionaries are matched by display name, so the popular section
					// is pruned by popularList rather than by id.
					if(popularList.contains(dispalyname)){
						mPopularLanguageAddonList.remove(dispalyname);
					}
					else{
						mAllLanguageAddonList.remove(dispalyname);
					}
					// An install counts as finished once the core reports its dictionary file
					// name, which takes the row out of the installing state.
					mInstallingList.remove(installedDict.getDictFileName());
				}
			}
			// LinkedHashSet keeps the first occurrences in order before sorting; [B, A, B] becomes
			// [B, A], then [A, B].
			Set<String> uniqueLanguages = new LinkedHashSet<String>(
					mAllLanguageAddonList);
			mAllLanguageAddonList.clear();
			mAllLanguageAddonList.addAll(uniqueLanguages);
			Collections.sort(mAllLanguageAddonList);	
			
					
			// Posted so the selection applies after the list has handled the new data.
			mLanguageListView.post(new Runnable() {
		        @Override
		        public void run() {
		            // Restore the previously focused row
		        	mLanguageListView.setSelection(currentFocusedListItem);
		        }
		    });
			
			if (mLanguagesAdapter != null && getWindow().isActive()) {
				mLanguagesAdapter.notifyDataSetChanged();
				mLanguageListView.requestLayout();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Downloads one add-on archive in the background, unpacks it into the core's Packages folder
	 * and, on success, hands the install to KPTPkgHandlerService. Progress goes to the row's bar
	 * and percentage text, and the task removes itself from mDownloadAddOnTasksMap when done.
	 */
	public class DownloadAddOnTask extends AsyncTask<String, Integer, String> {
		private ProgressBar mProgressbar;
		private TextView mPercentageView;
		Date startDate;
		int mDownloadAttempts = 0;
		/**
		 * Exception text containing this sets isTimeDiff, which picks a separate failure toast.
		 */
		private String errorString = "Status Code: 403";
		boolean isTimeDiff = false;
		private AddonData mAddonInfo;


		public DownloadAddOnTask(ProgressBar progressBar, String displayName,
				boolean isAddOnBeingUpgraded, TextView percentageView) {
			mPercentageView = percentageView;
			mProgressbar = progressBar;
			// Looked up by display name when the task is built; doInBackground and onPostExecute
			// both use it.
			mAddonInfo = mAddonDataMap.get(displayName);
			

		}

		@Override
		protected void onPreExecute() {
			startDate = new Date();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			String retVal = "failed";
			String zipFileName = mAddonInfo.getZipFileName();
			String addonFileName = mAddonInfo.getFileName();
			// Downloads the first version in the compatibility map that lists this app's version,
			// which may differ from currentver.
			String addOnVersion = mAddonInfo.getLatestCompatibleAddonVersion(getString(R.string.version_number));
			// The archive is written into, and unpacked beside, the core's Packages folder.
			String corePackagePath = getFilesDir()+"/Profile/Profile/Packages/";
			if (checkNetworkConnection() && !isCancelled()) {
				try {
					downloadAddOnZipFile(corePackagePath + zipFileName, zipFileName, addOnVersion);
					String zipPath = corePackagePath + zipFileName;
					File zipFile = new File(corePackagePath + zipFileName);
					// Unzipping is skipped once cancelled. A cancelled AsyncTask gets onCancelled
					// instead of onPostExecute, so a cancelled download never reaches the install
					// step even if retVal becomes "success".
					if (!isCancelled()) {
						unzip(zipPath);
						zipFile.delete();
					}
					retVal = "success";
				} catch (Exception e) {
					retVal = "failed";

					if (retVal.equals("failed")) {
						// On failure an .atp file named from the upper-cased file name is removed;
						// file name "abc" gives ABC_Android_KPT_smartphone.atp.
						File atpFile = new File(corePackagePath + addonFileName.toUpperCase() + "_Android_KPT_smartphone.atp");
						atpFile.delete();
					}
					if (e.toString().contains(errorString)) {
						isTimeDiff = true;
					}

					e.printStackTrace();
				}
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Removed first so a new download may start whatever the result.
			mDownloadAddOnTasksMap.remove(mAddonInfo
					.getDisplayName());
			if (result.equals("success")) {

				String addonZipFileName = mAddonInfo.getZipFileName();

				String addOnVersion = mAddonInfo.getLatestCompatibleAddonVersion(getString(R.string.version_number));

				// The URL is BASE_URL, the version and the zip name joined with a slash, so base
				// B, version "2" and zip "a.zip" give B + "2/a.zip".
				String url = BASE_URL + addOnVersion + "/"+ addonZipFileName;
				Intent intent = new Intent(KPTSetupWizardAddons.this, KPTPkgHandlerService.class);

				intent.setAction("download_install");
				intent.putExtra("url", url);
				intent.putExtra("zipfile", addonZipFileName);
				intent.putExtra("filename", mAddonInfo.getFileName());
				intent.putExtra("curr_version", addOnVersion);
				intent.setFlags(android.content.Intent.FLAG_FROM_BACKGROUND);
				// Added before the service starts so the row shows the installing state on the
				// refresh below.
				mInstallingList.add(mAddonInfo.getFileName());

				installAddOn(intent);
				

			} else {
				if (isTimeDiff)
					Toast.makeText(KPTSetupWizardAddons.this, getString(R.string.UI_STRING_TOAST_4_110), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(KPTSetupWizardAddons.this, getString(R.string.UI_STRING_INAPP_TOAST_4), Toast.LENGTH_LONG).show();

			}
			// Keeps the scroll position across the refresh.
			int currentFocusedListItem = mLanguageListView.getFirstVisiblePosition();
			fillAdapter(currentFocusedListItem);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// values[0] is a whole percentage, matching the bar's maximum of 100.
			mProgressbar.setProgress(values[0]);
			mPercentageView.setText(values[0] + " %");

		}

		/**
		 * Retries itself recursively on SSL or socket errors, counting in the task's
		 * mDownloadAttempts across calls; other exceptions go up to doInBackground.
		 */
		private void downloadAddOnZipFile(String zipFilePath,
				String zipFileName, String addOnVersion) throws Exception {
			try {

                                File myFile = new File(zipFilePath);
                        
                                // The object key is the version folder under development/ plus the
                                // zip name; the file is written straight to zipFilePath.
                                Download download = mTransferManager.download("adaptxt-indic-market", "development/" + addOnVersion + "/" + zipFileName, myFile);

                                mProgressbar.setIndeterminate(false);
                                mProgressbar.setMax(100);
                        
                                // Busy-polls the transfer until it is done and publishes the
                                // percentage on every pass, so this thread stays occupied for the
                                // whole download. A cancelled task aborts the transfer.
                                while (!download.isDone()) {
                                    if (isCancelled()) {
                                        download.abort();
                                    }
                                    int currVal = (int)download.getProgress().getPercentTransfered();
                                    publishProgress(currVal);
                                }
                                // A failed or aborted transfer throws here, for the retry below.
                                download.waitForCompletion();
			} catch (Exception e) {
				// Only the exception and its direct cause are checked.
				boolean isSSLException = e instanceof SSLException || e.getCause() instanceof SSLException ? true : false;
				boolean isSocketException = e instanceof SocketException || e.getCause() instanceof SocketException ? true : false;

				if (isSSLException || isSocketException) {
					mDownloadAttempts++;

					// With a limit of 3, the fourth retryable failure is thrown.
					if (mDownloadAttempts > DOWNLOAD_RETRY_ATTEMPTS)
						throw e;
					Thread.sleep(DOWNLOAD_RETRY_DELAY);
					downloadAddOnZipFile(zipFilePath,
							zipFileName, addOnVersion);

				} else {
					throw e;
				}
			}

		}
		
		/**
		 * Extracts every entry beside the archive and returns the last entry name, or null as soon
		 * as one file fails to write.
		 */
		private String unzip(String zipFileString) throws ZipException, IOException
        {
             String coreFile=null;
             boolean generateResult = false;

             File fileToUnZip = new File(zipFileString);
             ZipFile zipfile = new ZipFile(fileToUnZip);
             // The target is the archive's own folder, so entries land in Packages.
             File folderToUnZip = new File(fileToUnZip.getParentFile().getAbsolutePath());
             folderToUnZip.mkdir();
             Enumeration<? extends ZipEntry> zipFileEntries = zipfile.entries();


             while(zipFileEntries.hasMoreElements())
             {
                      ZipEntry entry = zipFileEntries.nextElement();

                      String currentEntry = entry.getName();
                      coreFile=currentEntry;
                      File destFile = new File(folderToUnZip, currentEntry);
                      // skip entries that would end up outside the target folder
                      if (!destFile.getCanonicalPath().startsWith(folderToUnZip.getCanonicalPath() + File.separator))
                      {
                             continue;
                      }
                      // Parent folders are created even for file entries listed before their
                      // directory.
                      destFile.getParentFile().mkdirs();

                      if (entry.isDirectory())
                      {
                             destFile.mkdirs();
                      }
                      else
                      {
                             generateResult = generateFile(destFile, entry, zipfile);

                             if(!generateResult)
                             {
                                    zipfile.close();
                                    coreFile=null;
                                    return coreFile;
                             }

                      }
             }
             zipfile.close();
             return coreFile;
        }

		/**
		 * Copies one entry in 1024-byte chunks and returns false on any IOException, which makes
		 * unzip stop.
		 */
		private boolean generateFile(File outputFile, ZipEntry ze,
				ZipFile zipfile) {
			boolean result = true;
	        final int BUFFER = 1024;
	        BufferedOutputStream dest = null;
	        BufferedInputStream inStream = null;
	        try {
	             InputStream is = zipfile.getInputStream(ze);
	             inStream = new BufferedInputStream(is, BUFFER);
	             FileOutputStream fos = new FileOutputStream(outputFile);
	             dest = new BufferedOutputStream(fos,BUFFER);
	             int length;
	             byte[] buf = new byte[BUFFER];
	             while((length = inStream.read(buf)) > 0)
	             {
	                    dest.write(buf,0,length);
	             }
	             inStream.close();
	             dest.close();
	        } catch (IOException e) {
	             result = false;
	             e.printStackTrace();
	        } finally {
	             try {
	                  if (inStream != null) inStream.close();
	                  if (dest != null) dest.close();
	             } catch (IOException e) {
	             }
	        }
	        return result;
		}

	}

	/**
	 * One add-on from the compatibility XML: names, type, currentver, and a map from each add-on
	 * version to the base app versions it supports, in document order.
	 */
	public static class AddonData {

		private String mDisplayName;
		String mFileName;
		public String addonId;
		private String mAddonCurrentVersion;
		// contains mapping between add on version to list of compatible base
		// app versions
		private LinkedHashMap<String, String[]> mCompatibilityInfoMap = new LinkedHashMap<String, String[]>();
		public String mType;
		private String mZipFileName;

		public String getAddonId() {
			return addonId;
		}

		public void setAddonId(String id) {
			addonId = id;
		}

		public String getZipFileName() {
			return mZipFileName;
		}

		public void setZipFileName(String zipFileName) {
			mZipFileName = zipFileName;
		}

		public String getToBeDownloadedAddonLatestVersion() {
			return mAddonCurrentVersion;
		}

		public void setToBeDownloadedAddonLatestVersion(String addonversion) {
			mAddonCurrentVersion = addonversion;
		}

		public LinkedHashMap<String, String[]> getCompatibilityInfoMap() {
			return mCompatibilityInfoMap;
		}

		public void setCompatibilityInfoMap(
				LinkedHashMap<String, String[]> compatibilityInfoMap) {
			mCompatibilityInfoMap = compatibilityInfoMap;
		}

		public void setDisplayName(String name) {
			mDisplayName = name;
		}

		public void setType(String name) {
			mType = name;
		}

		public void setFileName(String name) {
			mFileName = name;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public String getFileName() {
			return mFileName;
		}

		public String getTypeName() {
			return mType;
		}

		/**
		 * True only when the entry for addonVersion lists baseVersion exactly; null arguments or a
		 * missing entry give false. With {"2": ["1.0"]}, ("1.0", "2") is true and ("1.1", "2") is
		 * false.
		 */
		public boolean isCompatible(String baseVersion, String addonVersion) {

			boolean isCompatible = false;
			if (addonVersion != null && baseVersion != null
					&& mCompatibilityInfoMap != null) {
				String[] compatibleBaseVersions = mCompatibilityInfoMap
						.get(addonVersion);

				if (compatibleBaseVersions != null) {
					isCompatible = Arrays.asList(compatibleBaseVersions)
							.contains(baseVersion);
				}

			}

			return isCompatible;
		}

		/**
		 * Walks the values in insertion order and returns the key at the same index for the first
		 * one listing baseVersion; a LinkedHashMap gives keys and values the same order. With
		 * {"3": ["1.1"], "2": ["1.0", "1.1"]} and "1.0" it returns "2"; with no match, null.
		 */
		public String getLatestCompatibleAddonVersion(String baseVersion) {

			ArrayList<String[]> values = new ArrayList<String[]>(
					mCompatibilityInfoMap.values());
			int i = 0;
			while (i < values.size()) {

				if (Arrays.asList(values.get(i)).contains(baseVersion)) {
					Set<String> keys = mCompatibilityInfoMap.keySet();

					String versions[] = new String[keys.size()];
					versions = keys.toArray(versions);
					return versions[i];
				}
				i++;
			}
			return null;
		}

	}


	  /**
	   * Copies the bundled XML into the files directory unless a copy exists and replaceXml is
	   * false; replaceXml true deletes the old copy first.
	   */
	  private void copyXmlFromAsset(boolean replaceXml) {
			File myFile = new File(getFilesDir().getAbsolutePath()
					+ "/addoncompatibiltiymatrix.xml");

			if (myFile.exists() && !replaceXml)
				return;

			InputStream in = null;
			OutputStream out = null;
			try {
				if (replaceXml) {
					myFile.delete(); /*
									 * Delete the older one, and replace
									 * with the new one from package
									 */
				}
				in = getApplicationContext().getAssets().open(
						"addoncompatibiltiymatrix.xml");
				out = new FileOutputStream(myFile);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
				in.close();
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy would win over the asset from now on.
				myFile.delete();
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}

		}
	  
		/**
		 * Starts the install service; the caller has already added the file name to
		 * mInstallingList.
		 */
		private synchronized void installAddOn(Intent intent) {
			startService(intent);
		}

		/**
		 * Forwards every changed key to mHandler after 500 ms; only package_install acts there.
		 */
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Message msg = new Message();
			msg.obj = key;
			mHandler.sendMessageDelayed(msg, 500);
		}
		
		   /**
		    * Three tries: plain, after forceDestroyCore, and after deleting the Profile folder,
		    * having the engine prepare its files again and waiting two seconds. The result is kept
		    * in isCoreEngineInitialized, and a third failure is only logged.
		    */
		   private void initializeCore(){
		    	 isCoreEngineInitialized = mCoreEngine.initializeCore(KPTSetupWizardAddons.this);
				if(!isCoreEngineInitialized){
					mCoreEngine.forceDestroyCore();        					
					isCoreEngineInitialized = mCoreEngine.initializeCore(KPTSetupWizardAddons.this);					
					if(!isCoreEngineInitialized){	
						
						try{
		            		String filePath = KPTSetupWizardAddons.this.getFilesDir().getAbsolutePath() + "/Profile";
		            		File file = new File(filePath);
		            		recusriveDelete(file);
		            		file.delete();
		            		mCoreEngine.prepareCoreFilesForRetry(KPTSetupWizardAddons.this.getFilesDir().getAbsolutePath(), KPTSetupWizardAddons.this.getAssets());
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {

								}
		            		}catch (Exception e) {
		            			
		        			}
						
		            		isCoreEngineInitialized = mCoreEngine.initializeCore(KPTSetupWizardAddons.this);
		            		
		            		if(!isCoreEngineInitialized){
		            			
		            			Log.e("MS", "ADDON DOWNLOAD ACTIVITY ***** CORE INITIALIZATION FAILED EVEN AFTER 3 ATTEMPTS, FORCE DESTROY CORE AND" +
								"AFTER CLEARING INTERNAL FILES ****** ");
		            		}
					}
				}
		    }
		   
		   /**
		    * Deletes the folder's contents depth first, each subfolder after its own contents; the
		    * folder itself is left for the caller, as initializeCore does.
		    */
		   public void recusriveDelete(File file)
		    {
		      File[] files = file.listFiles();

		      for(File f: files)
		      {
		        if(f.isDirectory())
		        {
		          if(f.listFiles().length != 0)
		          {
		            recusriveDelete(f);
		            f.delete();
		          }
		          else
		            f.delete();
		        }
		        else
		          f.delete();
		      }
		    }


}
