/*
 * Runs as a started Android service that collects text the user has written and feeds it to the
 * core engine for learning. The sources are sent SMS, contact names, Facebook graph data, tweets
 * and direct messages, and Gmail messages; the service also handles Facebook and Twitter post
 * requests. onStartCommand reads the action and account type from the intent, marks the account as
 * syncing in shared preferences, queues it in mQueueForLearn or mQueueForPost, and starts a
 * LearnAsyncTask or PostAsyncTask. Each task runs one step, and its onPostExecute starts the next
 * task until the queue is empty. Gathered text builds up in the shared mLearningBuffer and goes to
 * saveToCore, which wraps the engine call in maintenance-mode preference flags. When neither chain
 * is running, checkSelfKill stops the service using the latest start id.
 */
package com.priroto.adaptxt.lipi.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.database.KPTDataBaseCore;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.gmail.AuthPreferences;
import com.priroto.adaptxt.lipi.gmail.GmailLearning;
import com.priroto.adaptxt.lipi.util.AccountType;
import com.priroto.adaptxt.lipi.util.KPTFacebookStrings;
import com.priroto.adaptxt.lipi.util.Utility;
import com.twitter.android.AsyncTwitterRunner;
import com.twitter.android.KPTTwitter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.DirectMessage;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

/**
 * Listens for preference changes so that a cleared kpt_ime_running flag stops further learning
 * work, and acts as a Facebook session callback that only records the latest session.
 */
public class KPTATXLearnManagerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, Session.StatusCallback {

	/**
	 * Enum to specify the services action. Possible action are :-
	 * <UL>
	 * <LI> LEARN {@link eACTION_LEARN}
	 * <LI> POST {@link eACTION_POST}
	 * <LI> SUSPEND {@link eACTION_SUSPEND}
	 * </UL>
	 *
	 */
	public enum KPTManagerServiceAction {
		/**
		 * Learn from the account. Represents {@link KPTATXLearnManagerService}
		 */
		eACTION_LEARN,
		/**
		 * POST a new status message. Represents {@link KPTATXLearnManagerService}
		 */
		eACTION_POST,
		/**
		 * Suspend the Learning Service. Represents {@link KPTATXLearnManagerService}
		 */
		eACTION_SUSPEND
	}

	/**
	 * Status when Learning is triggered for the account
	 */
	private static final int LEARNING_STARTED = 1;
	/**
	 * Status when Learning is Finished for the account
	 */
	private static final int LEARNING_FINISHED = 2;
	/**
	 * Status when post is successful
	 */
	private static final int POST_SUCCESSFUL = 3;
	/**
	 * Status when post is failed
	 */
	private static final int POST_FAIL = 4;
	/**
	 * Bundle key of the text to post on Facebook
	 */
	public static final String MPOSTFBDATA = "mpostfbdata";
	/**
	 * Bundle key of the text to post on Twitter
	 */
	public static final String MPOSTTWITTERDATA = "mposttwitterdata";
	/**
	 * Bundle key of the flag that tells whether the notifications need to be suppressed
	 */
	public static String DONOT_POST_NOTIFICATION = "Notification_Not_Required";
	private static String TAG = KPTATXLearnManagerService.class.getName();
	/**
	 * Set to the service itself in onCreate; every content query, preference access and
	 * notification goes through it.
	 */
	private Context mContext;
	/**
	 * Account ids waiting to learn. The head is the account the current LearnAsyncTask works on.
	 * SMS and phone ids are polled when their task starts. Facebook, Twitter and Gmail ids stay at
	 * the head across their stages and are polled only by their finishing step.
	 */
	private Queue<Integer> mQueueForLearn;
	/**
	 * Created together with a post list on the first accepted post request; PostAsyncTask polls
	 * one id per run.
	 */
	private Queue<Integer> mQueueForPost;
	/**
	 * The running learn task. runLearn replaces it only when it is null or finished, and
	 * onPostExecute replaces it directly to chain the next stage.
	 */
	private LearnAsyncTask mLearnAsyncTask;
	private PostAsyncTask mPostAsyncTask;
	/**
	 * Stores per-account first-fetch flags, last fetch times and user ids, which set the time
	 * window each learning run reads.
	 */
	private KPTDataBaseCore mDataBaseCore;
	private Utility mUtility;
	private SharedPreferences mPrefs;
	private KPTCoreServiceHandler mCoreServiceHandler;
	/**
	 * Texts waiting to be tweeted; PostAsyncTask takes element 0 and removes it.
	 */
	private ArrayList<String> mTwitterListToPost;
	/**
	 * Overwritten from every start intent, so the most recent request decides whether result
	 * notifications are shown.
	 */
	private boolean isNotificationNotRequired;
	/**
	 * Fetched and initialised lazily in saveToCore, then destroyed in onDestroy before the core
	 * service handler.
	 */
	KPTCoreEngine mCoreEngine;
	/**
	 * Texts waiting to go to the Facebook feed; PostAsyncTask takes element 0 and removes it.
	 */
	private ArrayList<String> mFacebookListToPost;
	/**
	 * Event ids gathered from "id" keys during the Facebook events stage; parseEvents then
	 * requests each one.
	 */
	private ArrayList<String> mEventsIds;
	/**
	 * Read from the kpt_ime_running preference on each start command and set to false by
	 * onSharedPreferenceChanged. Every learning branch checks it before doing any work.
	 */
	private boolean mKPTIMERunning;
	/**
	 * Set by an eACTION_SUSPEND request for Facebook. The next Facebook stage then jumps to its
	 * finishing branch, which resets this flag.
	 */
	private boolean mSuspendFB = false;
	private boolean mSuspendTwitter = false;
	private boolean mSuspendGmail = false;
	/**
	 * True from the first learn task's onPreExecute until a task finishes with an empty queue;
	 * checkSelfKill will not stop the service while it is set.
	 */
	private boolean mLearnServiceRunning;
	private boolean mPostServiceRunning;
	/**
	 * Shared by dbNthFetch, parseFBDate, firstFetchDate and firstFetchDateForGmail. Each sets only
	 * some fields, so results keep whatever seconds and milliseconds an earlier call left.
	 */
	private Calendar mCalendar;
	/**
	 * The text collected for the current account. Helpers create it when null and append to it,
	 * and it is set back to null after saveToCore so that the next account starts empty.
	 */
	private volatile StringBuffer mLearningBuffer;
	/**
	 * Created once, on the first queued Twitter learn request, and used by fetchTwitterData for
	 * every Twitter run after that.
	 */
	private KPTTwitter mTwitterLearnObj;
	private KPTTwitter mTwitterPostObj;
	private AsyncTwitterRunner mAsyncTweetLearn;
	private AsyncTwitterRunner mAsyncTweetPost;
	/**
	 * Filled by parseJSON during the first Facebook stage and stored with setUserId only on a
	 * first-time fetch.
	 */
	private String mFacebookUserID;
	private String mTwitterUserID;
	/**
	 * Length marker for the learning buffer, updated after each Facebook or Twitter stage and
	 * reset to 0 when the account finishes.
	 */
	private int mForLogLenght;
	private Session mSession;
	/**
	 * Once true, parseJSONObject skips its key loop, so nothing after an item older than deltaDate
	 * is read. onCompleteData sets it back to false at the start of each stage.
	 */
	private boolean mShouldCheckTimeStamp = false;
	/**
	 * Used by parsingDateFormat, which parses only the date part of a timestamp.
	 */
	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int SIMPLE_NOTFICATION_ID = 0;
	private int mGCClearanceCounter = 1; // Garbage Collector is invoked whenever the counter reaches a multiple of 30
	/**
	 * The id from the latest onStartCommand call that had an intent; checkSelfKill passes it to
	 * stopSelfResult.
	 */
	private int mStartId;

	/**
	 * Builds the learn queue, database and helpers. The post queue and post lists are left null
	 * here and created by the first post request.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mQueueForLearn = new LinkedList<Integer>();
		mDataBaseCore = new KPTDataBaseImplemetation(mContext);
		mUtility = new Utility(mContext);
		mEventsIds = new ArrayList<String>();
		// The core service handler comes from the application context; saveToCore asks it again if
		// it becomes null.
		mCoreServiceHandler =  KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Registered here and removed in onDestroy, so a cleared IME preference affects learning
		// chains that are already running.
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		mCalendar = Calendar.getInstance();
	}

	/**
	 * Returning null means the service can only be started with intents, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The intent action is a KPTManagerServiceAction name, and the account id sits in the extras
	 * under a key equal to that same action name. For example, action eACTION_LEARN with extra
	 * eACTION_LEARN = 3 asks for Facebook learning. START_REDELIVER_INTENT makes the system
	 * redeliver the last intent if the process is killed.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent does nothing here, not even the self-stop check.
		if (intent != null) {
			mStartId = startId;
			String actionString;
			int accountType;
			// The IME-running preference gates every action; when it is false the request is
			// ignored and the service only tries to stop.
			mKPTIMERunning = mPrefs.getBoolean("kpt_ime_running", false);
			if (mKPTIMERunning) {
				actionString = intent.getAction();
				Bundle b = intent.getExtras();
				// A missing key returns 0, which matches no case in the switches below, so the
				// request is ignored.
				accountType = b.getInt(actionString);
				isNotificationNotRequired = b.getBoolean(DONOT_POST_NOTIFICATION);

				// The contains check keeps an account from being queued twice; a repeat request
				// while it is still queued is dropped.
				if (actionString.equals(KPTManagerServiceAction.eACTION_LEARN.name())) {
					switch (accountType) {
						// SMS and phone learning read local content providers, so they need no
						// network check.
						case 1: { // SMS
							if (mQueueForLearn != null && !mQueueForLearn.contains(accountType)) {
								setSYNCSharePrefrence(accountType, true);
								mQueueForLearn.add(accountType);
								// runLearn starts a task only if none is active; otherwise the
								// chain running now reaches this id through onPostExecute.
								runLearn(accountType);
							}
						}
						break;

						case 2: { // PHONE
							if (mQueueForLearn != null && !mQueueForLearn.contains(accountType)) {
								setSYNCSharePrefrence(accountType, true);
								mQueueForLearn.add(accountType);
								runLearn(accountType);
							}
						}
						break;

						case 3: { // FACEBOOK
							// Facebook is queued only when checkFBSession reports an opened
							// session.
							if (mQueueForLearn != null && checkFBSession() && !mQueueForLearn.contains(accountType)) {
								if (mUtility.checkNetworkConnection()) {
									setSYNCSharePrefrence(accountType, true);
									mQueueForLearn.add(accountType);
									runLearn(accountType);
								} else {
									setElapsedTimeStampInSharedPreference(accountType);
									Intent intent1 = new Intent();
									intent1.setAction("elapsed_time_action");
									mContext.sendBroadcast(intent1);
								}
							}
						}
						break;

						case 4: { // TWITTER
							if (mQueueForLearn != null) {
								// A temporary instance is used only to check for a stored access
								// token.
								KPTTwitter ksocialAPI = new KPTTwitter(mContext, null, null);
								if (ksocialAPI.hasAccessToken() && !mQueueForLearn.contains(accountType)) {
									if (mUtility.checkNetworkConnection()) {
										Log.e(TAG, "111 testing");
										setSYNCSharePrefrence(accountType, true);
										mQueueForLearn.add(accountType);
										// The learn client and its runner are built once and kept
										// for later runs.
										if (mTwitterLearnObj == null) {
											mTwitterLearnObj = new KPTTwitter(mContext, null, null);
											mAsyncTweetLearn = new AsyncTwitterRunner(mTwitterLearnObj);
										}
										runLearn(accountType);
									} else {
										setElapsedTimeStampInSharedPreference(accountType);
										Intent intent1 = new Intent();
										intent1.setAction("elapsed_time_action");
										mContext.sendBroadcast(intent1);
									}
								}
							}
						}
						break;

						case 5: { // GMAIL
							if (mQueueForLearn != null) {
								// A temporary GmailLearning is used only to check the login state
								// before queueing.
								GmailLearning gmailLearning = new GmailLearning(this);
								if (gmailLearning.isLoggedIn() && !mQueueForLearn.contains(accountType)) {
									if (mUtility.checkNetworkConnection()) {
										setSYNCSharePrefrence(accountType, true);
										mQueueForLearn.add(accountType);
										runLearn(accountType);
									} else {
										setElapsedTimeStampInSharedPreference(accountType);
										Intent intent1 = new Intent();
										intent1.setAction("elapsed_time_action");
										mContext.sendBroadcast(intent1);
									}
								}
							}
						}
					}
				}

				else if (actionString.equals(KPTManagerServiceAction.eACTION_POST.name())) {
					switch (accountType) {
						case 3: { // FACEBOOK
							// Post requests need an opened active session and a network
							// connection; otherwise they are dropped without a notification.
							mSession = Session.getActiveSession();
							if (mSession.isOpened() && mUtility.checkNetworkConnection()) {
								Log.e(TAG, "testing");
								// A Facebook post is accepted only while mQueueForPost and
								// mFacebookListToPost are both still null; accepting it creates
								// both.
								if (mQueueForPost == null && mFacebookListToPost == null) {
									mQueueForPost = new LinkedList<Integer>();
									mFacebookListToPost = new ArrayList<String>();

									String string = b.getString(MPOSTFBDATA);
									if (string != null) {
										mQueueForPost.add(accountType);
										mFacebookListToPost.add(string);
									}
									// runPost is called even when no text came with the request.
									// The queue is then empty, onPreExecute polls nothing,
									// currentActionId stays 0, no case runs, and onPostExecute
									// ends the chain.
									runPost(accountType);
								}
							}
						}
						break;

						case 4: { // TWITTER
							KPTTwitter ksocialAPI = new KPTTwitter(mContext, null, null);
							if (ksocialAPI.hasAccessToken() && mUtility.checkNetworkConnection()) {
								Log.e(TAG, "testing");
								// Twitter uses the same rule as Facebook, with mTwitterListToPost
								// in place of the Facebook list.
								if (mQueueForPost == null && mTwitterListToPost == null) {
									mQueueForPost = new LinkedList<Integer>();
									mTwitterListToPost = new ArrayList<String>();
									String string = b.getString(MPOSTTWITTERDATA);
									if (string != null) {
										mQueueForPost.add(accountType);
										mTwitterListToPost.add(string);
									}
									if (mTwitterPostObj == null) {
										mTwitterPostObj = new KPTTwitter(mContext, null, null);
										mAsyncTweetPost = new AsyncTwitterRunner(mTwitterPostObj);
										// The status text is sent here through the token-checking
										// instance, and only when the post objects are first
										// created. Any exception from the call is ignored.
										try {
											ksocialAPI.updateStatus(string);
										} catch (Exception e) {
										}
									}
									runPost(accountType);
								}
							}
						}
					}
				}

				else if (actionString.equals(KPTManagerServiceAction.eACTION_SUSPEND.name())) {
					// Suspension only sets a flag; the running chain for that account checks it at
					// its next stage.
					switch (accountType) {
						case 3: {
							mSuspendFB = true;
							break;
						}

						case 4: {
							mSuspendTwitter = true;
							break;
						}

						case 5: {
							mSuspendGmail = true;
							break;
						}
					}
				}
			} else {
				// With the IME not running, the service stops itself if neither a learn chain nor
				// a post chain is active.
				checkSelfKill();
			}
		}

		// If we get killed, after returning from here, restart
		return START_REDELIVER_INTENT;
	}

	/**
	 * Tears down the engine before the core service that provides it, then drops references so
	 * later calls see null.
	 */
	@Override
	public void onDestroy() {
		if (mCoreServiceHandler != null) {
			if (mCoreEngine != null) {
				mCoreEngine.destroyCore();
			}
			mCoreServiceHandler.destroyCoreService();
			mCoreEngine = null;
			mCoreServiceHandler = null;
		}
		try {
			mDataBaseCore = null;
			mQueueForLearn = null;
			mUtility = null;
			// Unregistering here stops preference callbacks after the service is destroyed.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mGCClearanceCounter = 0;
		} catch (Exception e) {
		}
	}

	/** Run Post Service for the specified accounts */
	private void runPost(int accountType) {
		if (mPostAsyncTask == null || mPostAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mPostAsyncTask = new PostAsyncTask();
			if (mQueueForPost != null) {
				mPostAsyncTask.execute(accountType);
			}
		}
	}

	/** Run Learning Service for the specified accounts */
	private void runLearn(int accountType) {
		// The task takes its account from the queue head, not from the first argument. The second
		// argument is the starting stage: 1 for Facebook, Twitter and Gmail, and 0 for the others,
		// whose branches ignore it.
		if (mLearnAsyncTask == null || mLearnAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mLearnAsyncTask = new LearnAsyncTask();
			if (mQueueForLearn != null) {
				if (accountType == AccountType.eFACEBOOK.learnId) {
					int mFacebookPriorityID = 1;
					mLearnAsyncTask.execute(accountType, mFacebookPriorityID);
				} else if (accountType == AccountType.eTWITTER.learnId) {
					int mTwitterPriorityID = 1;
					mLearnAsyncTask.execute(accountType, mTwitterPriorityID);
				} else
				if (accountType == AccountType.eGMAIL.learnId) {
					int mGmailPriorityID = 1;
					mLearnAsyncTask.execute(accountType, mGmailPriorityID);
				} else {
					mLearnAsyncTask.execute(accountType, 0);
				}
			}
		}
	}

	/**
	 * Entry point of learning from PHONE
	 */
	private void learningFromPhone() {

		if (mLearningBuffer == null) {
			mLearningBuffer = new StringBuffer();
		}

		learningPhoneNames();
	}

	/**
	 * Learning from Phone NickName
	 */
	private void learningPhoneNickName() {

		String[] fields = { ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Nickname.NAME };
		// The selection "mimetype= ?" with the item type as its bound argument limits Data rows to
		// one kind of record; the other contact helpers use the same pattern.
		Cursor contactNickName = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);
		if (contactNickName != null) {
			try {
				// Checking the count before moveToFirst keeps the do-while loop from reading a row
				// of an empty cursor.
				if (contactNickName.getCount() > 0) {
					String nickName = "";
					contactNickName.moveToFirst();
					do {
						nickName = contactNickName.getString(contactNickName.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
						if (nickName != null && nickName.length() > 0) {
							mLearningBuffer.append(nickName + "\n");
						}
					} while (contactNickName.moveToNext());
				}
				contactNickName.close();
			} catch (CursorIndexOutOfBoundsException e) {
				contactNickName.close();
			}
		}
	}

	/**
	 * Learning from Phone Notes
	 */
	private void learningPhoneNotes() {

		String Notes = "";
		String[] fields = { ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Note.NOTE };
		Cursor contactNote = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE }, null);
		try {
			if (contactNote != null) {
				if (contactNote.getCount() > 0) {
					contactNote.moveToFirst();
					do {
						Notes = contactNote.getString(contactNote.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
						// indexOf("Type") != 0 rejects only notes that begin with that word:
						// "Type: home" is skipped, while "My Type" is kept.
						if (Notes != null && Notes.length() > 0 && Notes.indexOf("Type") != 0) {
							mLearningBuffer.append(Notes + "\n");
						}
					} while (contactNote.moveToNext());
				}
				contactNote.close();
			}
		} catch (CursorIndexOutOfBoundsException e) {
			contactNote.close();
		}
	}

	/**
	 * Learning from Phone WebSite
	 */
	private void learningPhoneWebSite() {

		String[] fields = { ContactsContract.CommonDataKinds.Website.URL };
		Cursor contactWebSite = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE }, null);
		if (contactWebSite != null) {
			try {
				if (contactWebSite.getCount() > 0) {
					String webSite = "";
					contactWebSite.moveToFirst();
					do {
						webSite = contactWebSite.getString(contactWebSite.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
						if (webSite != null && webSite.length() > 0) {
							mLearningBuffer.append(webSite + "\n");
						}
					} while (contactWebSite.moveToNext());
				}
				contactWebSite.close();
			} catch (CursorIndexOutOfBoundsException e) {
				contactWebSite.close();
			}
		}
	}

	/**
	 * Learning from Phone Postal Address
	 */
	private void learningPhonePostalAddress() {

		String[] fields = { ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY };
		Cursor contactsPostalAddress = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, null);

		if (contactsPostalAddress != null) {
			try {
				if (contactsPostalAddress.getCount() > 0) {
					String Address = "";
					String city = "";
					String country = "";
					contactsPostalAddress.moveToFirst();
					do {
						Address = contactsPostalAddress.getString(contactsPostalAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						city = contactsPostalAddress.getString(contactsPostalAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						country = contactsPostalAddress.getString(contactsPostalAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

						if (Address != null && Address.length() > 0) {
							mLearningBuffer.append(Address + "\n");
						}

						if (city != null && city.length() > 0) {
							mLearningBuffer.append(city + "\n");
						}

						if (country != null && country.length() > 0) {
							mLearningBuffer.append(country + "\n");
						}
					} while (contactsPostalAddress.moveToNext());
				}
				contactsPostalAddress.close();
			} catch (CursorIndexOutOfBoundsException e) {
				contactsPostalAddress.close();
			}
		}
	}

	/**
	 * Learning from Phone Organization
	 */
	private void learningPhoneOrganization() {

		String[] fields = { ContactsContract.CommonDataKinds.Organization.COMPANY, };

		Cursor contactsOrganization = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
		if (contactsOrganization != null) {
			try {
				if (contactsOrganization.getCount() > 0) {
					String company = "";
					contactsOrganization.moveToFirst();
					do {
						company = contactsOrganization.getString(contactsOrganization.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						if (company != null && company.length() > 0) {
							mLearningBuffer.append(company + "\n");
						}
					} while (contactsOrganization.moveToNext());
				}
				contactsOrganization.close();
			} catch (CursorIndexOutOfBoundsException e) {
				contactsOrganization.close();
			}
		}

	}

	/**
	 * Learning from Phone Name
	 */
	private void learningPhoneNames() {

		String name = null;
		String[] Fields = { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, };
		Cursor contactsName = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, Fields, ContactsContract.Data.MIMETYPE + "= ?", new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
		if (contactsName != null) {
			try {
				if (contactsName.getCount() > 0) {
					contactsName.moveToFirst();
					do {
						name = contactsName.getString(contactsName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
						if (name != null && name.length() > 0) {
							mLearningBuffer.append(name + "\n");
						}
					} while (contactsName.moveToNext());
				}
				contactsName.close();
			} catch (CursorIndexOutOfBoundsException e) {
				contactsName.close();
			}
		}
	}

	/**
	 * Learning from SMS
	 */
	private void learningFromSMS() {

		Uri sentSmsUri = Uri.parse("content://sms/sent");

		if (mLearningBuffer == null) {
			mLearningBuffer = new StringBuffer();
		}

		Cursor cursor = getContentResolver().query(sentSmsUri, null, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String body = cursor.getString(cursor.getColumnIndex("body"));
					if (address != null && body != null) {
						mLearningBuffer.append(body + "\n");
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	/**
	 * Like the version without arguments, except that after the first fetch a message is kept only
	 * if its time is strictly after deltaDate.
	 */
	private void learningFromSMS(boolean firstTimeFetch, Date deltaDate) {

		SimpleDateFormat smsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Uri sentSmsUri = Uri.parse("content://sms/sent");
		String cursorDateString;
		String address;
		Date cursorDate;
		String body;

		if (mLearningBuffer == null) {
			mLearningBuffer = new StringBuffer();
		}

		Cursor cursor = getContentResolver().query(sentSmsUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					if (firstTimeFetch) {
						address = cursor.getString(cursor.getColumnIndex("address"));
						body = cursor.getString(cursor.getColumnIndex("body"));
						if (address != null && body != null) {
							mLearningBuffer.append(body + "\n");
						}
					} else {
						// The stored value is a millisecond count. Formatting and re-parsing it
						// through parsingDateToSMS gives a Date with the same wall-clock seconds
						// but with the milliseconds of the current time.
						cursorDateString = cursor.getString(cursor.getColumnIndex("Date"));
						cursorDateString = smsDateFormat.format(new Date(Long.parseLong(cursorDateString)));
						cursorDate = parsingDateToSMS(cursorDateString, false);
						// A null deltaDate or an unparsable row time skips the message, so no text
						// is gathered in that mode.
						if (deltaDate != null && cursorDate != null && deltaDate.before(cursorDate)) {
							address = cursor.getString(cursor.getColumnIndex("address"));
							body = cursor.getString(cursor.getColumnIndex("body"));
							if (address != null && body != null) {
								mLearningBuffer.append(body + "\n");
							}
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	/**
	 * For a first fetch, returns the time four months before now; otherwise parses a
	 * "yyyy-MM-dd'T'HH:mm:ss" string field by field into a local Calendar. Milliseconds come from
	 * the current time because the Calendar is fresh.
	 */
	public Date parsingDateToSMS(String deltaDateString, boolean firstTimeFetch) {

		String strDate;
		String strTime;
		String dateInString;

		if (firstTimeFetch) {
			// for minusing 4 months
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -4);
			Date date = new Date(calendar.getTimeInMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateInString = sdf.format(date);
		} else {
			dateInString = deltaDateString;
		}

		// A string without a "T" has only one part, so reading index 1 below throws.
		String strSplitDateTime[] = dateInString.split("T");

		if (strSplitDateTime != null) {
			Calendar caldate = Calendar.getInstance();
			strDate = strSplitDateTime[0]; // Date String
			strTime = strSplitDateTime[1]; // Time String
			if (strDate != null && strTime != null) {
				String strSplitDate[] = strDate.split("-");
				String strSplitTime[] = strTime.split(":");

				if (strSplitDate != null && strSplitDateTime != null) {
					// Calendar months are zero-based, so the month text is reduced by one: "03"
					// becomes index 2.
					caldate.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
					caldate.set(Calendar.SECOND, Integer.parseInt(strSplitTime[2]));
					return new Date(caldate.getTimeInMillis());
				}
			}
		}
		return null;
	}

	/**
	 * Turns a stored last-fetch time into the lower bound for the next fetch, or returns null if
	 * the string does not parse. A null result is later caught in isOlderThan, so every Facebook
	 * item counts as new.
	 */
	private Date dbNthFetch(String delta) {
		Date d1 = null;
		Date d = null;
		String strDate;
		String strTime;
		String strSplitDate[];
		String strSplitTime[];
		String splitString[];
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			d1 = sdf.parse(delta);
			// The stored local time is reformatted in GMT, and those wall-clock fields are then
			// set into the local mCalendar. At UTC+5:30, a stored 10:00 becomes 04:30 local time.
			// Seconds are not set and carry over from earlier use of mCalendar.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			splitString = sdf.format(d1).split("T");
			strDate = splitString[0];
			strTime = splitString[1];
			if (strDate != null && strTime != null) {
				strSplitDate = strDate.split("-");
				strSplitTime = strTime.split(":");
				mCalendar.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
			}
			d = new Date(mCalendar.getTimeInMillis());
		} catch (ParseException e) {
		}
		return d;
	}

	/**
	 * Reads a Facebook timestamp into the shared calendar so it can be compared with deltaDate.
	 */
	private Date parseFBDate(String fbdate) {
		String strDate;
		String strTime;
		String strSplitDate[];
		String strSplitTime[];
		String splitString[];
		// The text from the last '+' onward, the zone offset, is cut off. Only year, month, day,
		// hour and minute are set. Seconds and milliseconds keep whatever mCalendar held, because
		// this Calendar is shared with dbNthFetch and the first-fetch helpers. A string with no
		// '+' throws here.
		splitString = (fbdate.substring(0, fbdate.lastIndexOf("+"))).split("T");
		strDate = splitString[0];
		strTime = splitString[1];
		if (strDate != null && strTime != null) {
			strSplitDate = strDate.split("-");
			strSplitTime = strTime.split(":");
			// The seconds part in strSplitTime[2] is not used.
			mCalendar.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
		}

		return new Date(mCalendar.getTimeInMillis());
	}

	/**
	 * Gives the lower bound for a first Facebook or Twitter fetch: now, as GMT wall-clock fields
	 * read in local time, moved back four months.
	 */
	private Date firstFetchDate() {
		Date d1 = null;
		Date d = null;
		String strDate;
		String strTime;
		String strSplitDate[];
		String strSplitTime[];
		String splitString[];
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String s = sdf.format(date);
			// Formatting and parsing again drops the milliseconds of the current time.
			d1 = sdf.parse(s);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			splitString = sdf.format(d1).split("T");
			strDate = splitString[0];
			strTime = splitString[1];
			if (strDate != null && strTime != null) {
				strSplitDate = strDate.split("-");
				strSplitTime = strTime.split(":");
				// The lenient Calendar moves a negative month into the year before: month index 1
				// minus 4 is -3, which becomes index 9 of the previous year.
				mCalendar.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1 - 4, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
			}
			d = new Date(mCalendar.getTimeInMillis());
		} catch (ParseException e) {
		}
		return d;
	}

	/**
	 * Gives the lower bound for a first Gmail fetch, one month back, using the same GMT steps as
	 * firstFetchDate.
	 */
	private Date firstFetchDateForGmail() {
		Date d1 = null;
		Date d = null;
		String strDate;
		String strTime;
		String strSplitDate[];
		String strSplitTime[];
		String splitString[];
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String s = sdf.format(date);
			d1 = sdf.parse(s);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			splitString = sdf.format(d1).split("T");
			strDate = splitString[0];
			strTime = splitString[1];
			if (strDate != null && strTime != null) {
				strSplitDate = strDate.split("-");
				strSplitTime = strTime.split(":");
				// Month index 0 minus 1 is -1, which the lenient Calendar turns into index 11 of
				// the previous year.
				mCalendar.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1 - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
			}
			d = new Date(mCalendar.getTimeInMillis());
		} catch (ParseException e) {
		}
		return d;
	}

	/**
	 * For a first fetch, the base time is one year before now; otherwise the given string is
	 * parsed. The Facebook flag decides how the seconds field is read.
	 */
	public Date parsingDate(String deltaDateString, boolean firstTimeFetch, boolean faceBookServerString) {

		Date date = null;
		String dateInString;
		String strSplitDate[];
		String strSplitTime[];
		String strTime;
		String strDate;

		if (firstTimeFetch) {

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			Date date1 = new Date(calendar.getTimeInMillis());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dateInString = sdf.format(date1);
		} else {
			dateInString = deltaDateString;
		}

		String strSplitDateTime[] = dateInString.split("T");

		if (faceBookServerString) {
			if (strSplitDateTime != null) {
				Calendar caldate = Calendar.getInstance();
				strDate = strSplitDateTime[0]; // Date String
				strTime = strSplitDateTime[1]; // Time String
				if (strDate != null && strTime != null) {
					strSplitDate = strDate.split("-");
					strSplitTime = strTime.split(":");

					if (strSplitDate != null && strSplitDateTime != null) {
						caldate.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
						if (strSplitTime[2] != null) {
							// Facebook seconds carry the zone offset, as in "12:30:05+0000"; the
							// text before the '+' gives 5 seconds. With no '+', indexOf gives -1
							// and substring throws.
							caldate.set(Calendar.SECOND, Integer.parseInt(strSplitTime[2].substring(0, strSplitTime[2].indexOf("+"))));
						}
						date = new Date(caldate.getTimeInMillis());
					}
				}
			}
		} else {
			if (strSplitDateTime != null) {

				Calendar caldate = Calendar.getInstance();

				strDate = strSplitDateTime[0]; // Date String
				strTime = strSplitDateTime[1]; // Time String

				if (strDate != null && strTime != null) {
					strSplitDate = strDate.split("-");
					strSplitTime = strTime.split(":");

					if (strSplitDate != null && strSplitDateTime != null) {
						caldate.set(Integer.parseInt(strSplitDate[0]), Integer.parseInt(strSplitDate[1]) - 1, Integer.parseInt(strSplitDate[2]), Integer.parseInt(strSplitTime[0]), Integer.parseInt(strSplitTime[1]));
						// In the non-Facebook form the seconds field must be plain digits, or
						// parseInt throws.
						caldate.set(Calendar.SECOND, Integer.parseInt(strSplitTime[2]));

						date = new Date(caldate.getTimeInMillis());
					}
				}
			}
		}

		return date;
	}

	/**
	 * Gets and initialises the engine on first use, then learns the buffer between two preference
	 * commits that switch maintanence_mode and Core_learning on and then off. If no engine is
	 * available, the flags still switch but nothing is learned. The apptype values used by callers
	 * are 5 for SMS, 1 for phone, 4 for Facebook and Twitter, and 2 for Gmail.
	 */
	private void saveToCore(StringBuffer learningBuffer, int apptype) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

		if (mCoreServiceHandler == null) {
			mCoreServiceHandler = KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
		}
		if (mCoreServiceHandler != null && mCoreEngine == null) {
			mCoreEngine = mCoreServiceHandler.getCoreInterface();
			if (mCoreEngine != null) {
				mCoreEngine.initializeCore(this);
			}
		}

		sharedPrefEditor.putBoolean("maintanence_mode", true);
		sharedPrefEditor.putBoolean("Core_learning", true);
		// Committing before the engine call lets preference listeners see maintenance mode while
		// learning runs.
		sharedPrefEditor.commit();

		if (mCoreEngine != null) {
			mCoreEngine.setCoreMaintenanceMode(true);
		}

		// An empty or null buffer is not learned and the user context is not saved; only the
		// maintenance flags are switched.
		if (mCoreEngine != null && learningBuffer != null && learningBuffer.length() > 0) {
			mCoreEngine.learnBufferWithPrunning(learningBuffer.toString(), learningBuffer.toString().length(), apptype);
			mCoreEngine.saveUserContext();
		}

		if (mCoreEngine != null) {
			mCoreEngine.setCoreMaintenanceMode(false);
		}

		// A fresh editor makes a separate commit that clears both flags after learning.
		sharedPrefEditor = sharedPref.edit();
		sharedPrefEditor.putBoolean("maintanence_mode", false);
		sharedPrefEditor.putBoolean("Core_learning", false);
		sharedPrefEditor.commit();

	}

	/**
	 * Maps account ids 1 to 5 to their syncing preference keys and writes true when an account is
	 * queued or false when it finishes. Any other id commits no change.
	 */
	private void setSYNCSharePrefrence(int learnType, boolean flag) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sharedPrefEditor = prefs.edit();

		if (flag) {
			switch (learnType) {
				case 1: {
					sharedPrefEditor.putBoolean("learning_sms", true);
				}
				break;

				case 2: {
					sharedPrefEditor.putBoolean("learning_phone", true);
				}
				break;

				case 3: {
					sharedPrefEditor.putBoolean("learning_facebook", true);
				}
				break;

				case 4: {
					sharedPrefEditor.putBoolean("learning_twitter", true);
				}
				break;

				case 5: {
					sharedPrefEditor.putBoolean("Gmail", true);
				}
				break;
			}
		} else {
			switch (learnType) {
				case 1: {
					sharedPrefEditor.putBoolean("learning_sms", false);
				}

				break;

				case 2: {
					sharedPrefEditor.putBoolean("learning_phone", false);
				}

				break;

				case 3: {
					sharedPrefEditor.putBoolean("learning_facebook", false);
				}

				break;

				case 4: {
					sharedPrefEditor.putBoolean("learning_twitter", false);
				}

				break;

				case 5: {
					sharedPrefEditor.putBoolean("Gmail", false);
				}

				break;
			}

		}

		sharedPrefEditor.commit();
	}

	/**
	 * Ids 3, 4 and 7 store the account id and the current time in milliseconds; any other id
	 * commits an empty edit.
	 */
	private void setElapsedTimeStampInSharedPreference(int learnType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sharedPrefEditor = prefs.edit();
		switch (learnType) {
			case 3: {
				sharedPrefEditor.putInt("elapsed_accountType", learnType);
				sharedPrefEditor.putLong("elapsed_timeStamp", System.currentTimeMillis());
				break;
			}

			case 4: {
				sharedPrefEditor.putInt("elapsed_accountType", learnType);
				sharedPrefEditor.putLong("elapsed_timeStamp", System.currentTimeMillis());
				break;
			}

			case 7: {
				sharedPrefEditor.putInt("elapsed_accountType", learnType);
				sharedPrefEditor.putLong("elapsed_timeStamp", System.currentTimeMillis());
				break;
			}
		}
		sharedPrefEditor.commit();
	}

	/**
	 * Keeps only the part before 'T' and parses it as a date, so the time of day is dropped;
	 * returns null if parsing fails.
	 */
	private Date parsingDateFormat(String deltaDate) {
		Date result = null;
		try {
			String str[] = deltaDate.split("T");
			result = mSimpleDateFormat.parse(str[0]);
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * It will shut down the service if both the LEARN and POST service gets completed at the particular instance.
	 */
	public void checkSelfKill() {
		if (!mLearnServiceRunning && !mPostServiceRunning) {
			stopSelfResult(mStartId);
		}
	}

	/**
	 * Each instance runs one step for the account at the queue head; the second execute argument
	 * picks the stage for social accounts. Per-stage state such as mFieldsStringList lives in the
	 * instance, so each stage starts with it unset.
	 */
	private class LearnAsyncTask extends AsyncTask<Integer, Integer, String> {

		private int currentActionId;
		private StringBuffer mFacebookDetail;
		private ArrayList<String> mFieldsStringList;
		private boolean firstTimeFetchStatus;
		private String firstTimeFetchTimeString;
		private String[] mDeltaTime;
		private Date deltaDate;
		private int mFacebookPriorityID = 1;
		private int mTwitterPriorityID = 1;
		private int mGmailPriorityID = 1;
		private SimpleDateFormat mDateFormat;
		private boolean filterFlag;

		@Override
		protected void onPreExecute() {
			// Marks the learn chain as active so that checkSelfKill keeps the service alive
			// between chained tasks.
			mLearnServiceRunning = true;
			// Social accounts are only peeked, so they stay at the head while their stages run.
			// Any other id is removed here before its single step runs.
			if (mQueueForLearn != null
					&& (mQueueForLearn.peek() == AccountType.eFACEBOOK.learnId || mQueueForLearn.peek() == AccountType.eTWITTER.learnId
					|| mQueueForLearn.peek() == AccountType.eGMAIL.learnId)) {
				currentActionId = mQueueForLearn.peek();
			} else {
				currentActionId = mQueueForLearn.poll();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The account comes from currentActionId, set in onPreExecute; params[0] is not read.
			switch (currentActionId) {
				case 1: { // SMS
					if (mKPTIMERunning) {
						postNotification(currentActionId, LEARNING_STARTED);
						// The version without arguments reads all sent messages; the first-time
						// flag and fetch time are then updated whether or not any text was found.
						learningFromSMS();
						mDataBaseCore.setFirstTimeCheck(AccountType.eSENT_SMS.learnId, false);
						mDataBaseCore.updateFetchTime(AccountType.eSENT_SMS.learnId);

						if (mLearningBuffer != null && mLearningBuffer.length() > 0) {
							saveToCore(mLearningBuffer, 5); // APPTYPE FOR SMS
							// Clearing the reference lets the next account's helpers create a new
							// buffer.
							mLearningBuffer = null;
						}
						postNotification(currentActionId, LEARNING_FINISHED);
						setSYNCSharePrefrence(currentActionId, false);
					}
				}
				break;

				case 2: { // PHONE
					if (mKPTIMERunning) {
						postNotification(currentActionId, LEARNING_STARTED);
						// Entry point of the PHONE Learning
						learningFromPhone();
						mDataBaseCore.setFirstTimeCheck(AccountType.ePHONE.learnId, false);
						mDataBaseCore.updateFetchTime(AccountType.ePHONE.learnId);

						if (mLearningBuffer != null && mLearningBuffer.length() > 0) {
							saveToCore(mLearningBuffer, 1); // APPTYPE FOR PHONE
							mLearningBuffer = null;
						}
						postNotification(currentActionId, LEARNING_FINISHED);
						setSYNCSharePrefrence(currentActionId, false);
					}
				}
				break;

				case 3: { // FACEBOOK
					if (mKPTIMERunning) {
						mSession = Session.getActiveSession();
						// params[1] is the stage; 0, used by a generic chain start, is mapped to
						// stage 1.
						mFacebookPriorityID = params[1];
						if (mFacebookPriorityID == 0) {
							mFacebookPriorityID = 1; // Facebook Learning started
						}

						if (mFacebookPriorityID == 1) {
							postNotification(currentActionId, LEARNING_STARTED);
						}
						if (mLearningBuffer == null) {
							mLearningBuffer = new StringBuffer();
						}

						mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// The first-time flag chooses the window: four months back on a first
						// fetch, or since the stored last fetch time otherwise.
						firstTimeFetchStatus = mDataBaseCore.getFirstTimeCheck(AccountType.eFACEBOOK.learnId);
						if (firstTimeFetchStatus) {

							deltaDate = firstFetchDate();
						} else {

							String lastFetchTime = mDataBaseCore.getLastFetchTime(AccountType.eFACEBOOK.learnId);
							deltaDate = dbNthFetch(lastFetchTime);
						}
						if (mFieldsStringList == null) {
							mFieldsStringList = new ArrayList<String>();
							mFacebookDetail = new StringBuffer();
						}
						Response response = null;
						// Suspension forces a stage number outside 1 to 10, so the finishing
						// default branch runs now.
						if (mSuspendFB) {
							mFacebookPriorityID = 20; // Running to move to next actionID
						}
						// Stages are 1 me (first fetch only), 2 posts, 3 statuses, 5 friends
						// (first fetch only), 6 outbox, 7 notes, 9 events and 10 likes; 4 and 8
						// fetch nothing. onCompleteData selects fields by the same stage number,
						// so the two switches must stay in step.
						switch (mFacebookPriorityID) {
							case 1:

								if (firstTimeFetchStatus) {
									response = requestFB(mSession, "me");
									if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
										onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
										mForLogLenght = mLearningBuffer.length();
									}
								}

								break;

							case 2:

								response = requestFB(mSession, "me/posts");

								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}

								break;

							case 3:

								response = requestFB(mSession, "me/statuses");
								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}

								break;

							case 4:

								break;

							case 5:

								if (firstTimeFetchStatus) {
									response = requestFB(mSession, "me/friends");
									if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
										onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
										mForLogLenght = mLearningBuffer.length() - mForLogLenght;
									}
								}
								break;

							case 6:
								response = requestFB(mSession, "me/outbox");
								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}

								break;

							case 7:

								response = requestFB(mSession, "me/notes");
								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}

								break;

							case 8:
								break;

							case 9:

								response = requestFB(mSession, "me/events");
								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									// The events response only collects ids; the text of each
									// event comes from the separate requests in parseEvents.
									parseEvents(mSession);
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}

								break;

							case 10:

								response = requestFB(mSession, "me/likes");
								if (response != null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
									onCompleteData(response.getGraphObject().getInnerJSONObject().toString());
									mForLogLenght = mLearningBuffer.length() - mForLogLenght;
								}
								break;

							// Finishing step: polling Facebook from the queue makes onPostExecute
							// move on to the next account. The fetch time is recorded and the
							// gathered text is saved with apptype 4.
							default:
								if (mQueueForLearn != null) {
									mQueueForLearn.poll();
								}
								mDataBaseCore.setFirstTimeCheck(AccountType.eFACEBOOK.learnId, false);
								mDataBaseCore.updateFetchTime(AccountType.eFACEBOOK.learnId);
								if (firstTimeFetchStatus) {
									// The user id is stored only on the first fetch, using the
									// value parseJSON found in stage 1.
									mDataBaseCore.setUserId(AccountType.eFACEBOOK.learnId, mFacebookUserID);
								}
								if (mLearningBuffer != null && mLearningBuffer.length() > 0) {
									saveToCore(mLearningBuffer, 4); // APPTYPE FOR FACEBOOK
									mLearningBuffer = null;
								}
								postNotification(currentActionId, LEARNING_FINISHED);
								setSYNCSharePrefrence(currentActionId, false);
								mSuspendFB = false;
								mForLogLenght = 0;
						}
					} else {
						// With the IME stopped, the head account is dropped so that the chain can
						// reach other accounts or end.
						if (mQueueForLearn != null && mQueueForLearn.size() > 0) {
							mQueueForLearn.poll();
						}
					}
				}
				break;

				case 4: { // TWITTER
					if (mKPTIMERunning) {
						// Twitter has two stages: 1 fetches, and any other value, reached as 2
						// through onPostExecute or as 20 by suspension, finishes.
						mTwitterPriorityID = params[1];
						if (mTwitterPriorityID == 0) {
							mTwitterPriorityID = 1; // Twitter Learning started
						}
						if (mTwitterPriorityID == 1) {
							postNotification(currentActionId, LEARNING_STARTED);
						}

						if (mLearningBuffer == null) {
							mLearningBuffer = new StringBuffer();
						}

						mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						firstTimeFetchStatus = mDataBaseCore.getFirstTimeCheck(AccountType.eTWITTER.learnId);
						if (firstTimeFetchStatus) {
							deltaDate = firstFetchDate();
						} else {
							String lastFetchTime = mDataBaseCore.getLastFetchTime(AccountType.eTWITTER.learnId);
							deltaDate = dbNthFetch(lastFetchTime);
						}

						if (mSuspendTwitter) {
							mTwitterPriorityID = 20; // Running to move to next actionID
						}

						switch (mTwitterPriorityID) {
							case 1:
								// Both branches make the same call; fetchTwitterData itself
								// chooses first-time or later fetching.
								if (firstTimeFetchStatus) {
									fetchTwitterData(firstTimeFetchStatus);
									mForLogLenght = mLearningBuffer.length();
								} else {
									fetchTwitterData(firstTimeFetchStatus);
									mForLogLenght = mLearningBuffer.length();
								}
								break;

							default:
								if (mQueueForLearn != null) {
									mQueueForLearn.poll();
								}
								if (mTwitterLearnObj != null) {
									// The user name comes from the learn client, which is stored
									// only on a first fetch.
									mTwitterUserID = mTwitterLearnObj.getUserName();
								}
								mDataBaseCore.setFirstTimeCheck(AccountType.eTWITTER.learnId, false);
								mDataBaseCore.updateFetchTime(AccountType.eTWITTER.learnId);
								if (firstTimeFetchStatus) {
									mDataBaseCore.setUserId(AccountType.eTWITTER.learnId, mTwitterUserID);
								}
								if (mLearningBuffer != null && mLearningBuffer.length() > 0) {
									saveToCore(mLearningBuffer, 4); // APPTYPE FOR TWITTER
									mLearningBuffer = null;
								}
								postNotification(currentActionId, LEARNING_FINISHED);
								setSYNCSharePrefrence(currentActionId, false);
								mSuspendTwitter = false;
								mForLogLenght = 0;
								break;
						}

					} else {
						if (mQueueForLearn != null && mQueueForLearn.size() > 0) {
							mQueueForLearn.poll();
						}
					}
				}
				break;

				case 5: { // GMAIL
					// Gmail does all its work in one stage; the stage value only decides whether
					// LEARNING_STARTED is sent.
					mGmailPriorityID = params[1];
					learnFromGmail();
					break;
				}
			}
			return null;
		}

		/**
		 * Fetches mail over IMAP since deltaDate and learns it from a separate buffer, so
		 * mLearningBuffer is not touched. The finally block clears the syncing flag and the
		 * suspend flag even when the fetch throws.
		 */
		public void learnFromGmail() {
			if (mKPTIMERunning) {
				if (mGmailPriorityID == 0) {
					mGmailPriorityID = 1; // Gmail Learning started
				}
				if (mGmailPriorityID == 1) {
					postNotification(currentActionId, LEARNING_STARTED);
				}
				firstTimeFetchStatus = mDataBaseCore.getFirstTimeCheck(AccountType.eGMAIL.learnId);

				if (firstTimeFetchStatus) {
					// A first Gmail fetch looks back one month, compared with four months for
					// Facebook and Twitter.
					deltaDate = firstFetchDateForGmail();
				} else {
					String lastFetchTime = mDataBaseCore.getLastFetchTime(AccountType.eGMAIL.learnId);
					deltaDate = dbNthFetch(lastFetchTime);
				}
				StringBuffer messagesBuffer;
				AuthPreferences mAuthPreferences = new AuthPreferences(mContext);
				try {
					if (firstTimeFetchStatus) {
						mDataBaseCore.setUserId(AccountType.eGMAIL.learnId, mAuthPreferences.getUser());
					}
					// The user id is stored before connecting. The first-time flag and fetch time
					// are updated only after the IMAP call returns, so a failed fetch is retried
					// from the same start date.
					// A suspend request skips the fetch and finishes, as for Facebook and Twitter.
					messagesBuffer = mSuspendGmail ? null : GmailLearning.connectToImap("imap.gmail.com", 993, mAuthPreferences.getUser(), mAuthPreferences.getToken(), true, deltaDate);
					mDataBaseCore.setFirstTimeCheck(AccountType.eGMAIL.learnId, false);
					mDataBaseCore.updateFetchTime(AccountType.eGMAIL.learnId);
					if (messagesBuffer != null && messagesBuffer.length() > 0) {
						// The IMAP result is learned with apptype 2 only if it is non-empty.
						saveToCore(messagesBuffer, 2); // APPTYPE FOR GMAIL
					}
				} catch (Exception e) {
					Log.e("kpt", "Exception in GMAIL learning", e);
				} finally {
					postNotification(currentActionId, LEARNING_FINISHED);
					setSYNCSharePrefrence(currentActionId, false);
					mSuspendGmail = false;
				}
				// Gmail is polled only after its work is done, so onPostExecute sees either the
				// next account or an empty queue.
				if (mQueueForLearn != null) {
					mQueueForLearn.poll();
				}
			} else {
				if (mQueueForLearn != null) {
					mQueueForLearn.poll();
				}
			}
		}

		/**
		 * Sends one GET for the graph path as a single-request batch and blocks until it finishes,
		 * so it must run off the main thread. It returns the first, and only, response.
		 */
		public Response requestFB(Session session, String graphPath) {
			Response response = null;
			Request request = new Request(session, graphPath, null, HttpMethod.GET, null);
			List<Response> resp = Request.executeBatchAndWait(new RequestBatch(request));
			response = resp.get(0);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// Each task runs one stage, and this method chains the next one while the queue is
			// non-empty. For Facebook the stages count up from 1. Stages 1 to 10 each fetch one
			// kind of data, and stage 11 lands in the default branch, which saves the buffer and
			// polls the queue. For Twitter, stage 1 fetches and stage 2 finishes. The next stage is
			// chained only while the account is still at the queue head; once its last stage has
			// polled it, the next queued account starts from its own first stage.
			if (mQueueForLearn != null && mQueueForLearn.size() > 0) {
				if (currentActionId == AccountType.eFACEBOOK.learnId && mQueueForLearn.peek() == currentActionId) {
					mFacebookPriorityID++;
					mLearnAsyncTask = new LearnAsyncTask();
					// A stage that ran with the keyboard stopped made no list.
					if (mFieldsStringList != null) {
						mFieldsStringList.clear();
					}
					// The stage number incremented on this task is passed to the new task, which
					// stores it in its own field from params[1].
					mLearnAsyncTask.execute(currentActionId, mFacebookPriorityID);
				} else if (currentActionId == AccountType.eTWITTER.learnId && mQueueForLearn.peek() == currentActionId) {
					mTwitterPriorityID++;
					mLearnAsyncTask = new LearnAsyncTask();
					mLearnAsyncTask.execute(currentActionId, mTwitterPriorityID);
				} else {
					// The new task takes its account from the queue head in onPreExecute. Only
					// params[1], the stage, is read in doInBackground, so the id passed here does
					// not pick the account; stage 0 starts a social account at its first stage.
					mLearnAsyncTask = new LearnAsyncTask();
					mLearnAsyncTask.execute(currentActionId, 0);
				}
			} else {
				// The chain ends only when the queue is empty; the flag is cleared before
				// checkSelfKill so that the stop check can pass.
				mLearnServiceRunning = false;
				checkSelfKill();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Appends status texts and then direct message texts, each followed by a space rather than
		 * a newline. Copying through a LinkedHashSet drops entries that are equal under the
		 * objects' equals while keeping their order. Each fetch catches its own exceptions, so a
		 * failed status fetch does not stop the message fetch.
		 */
		private void fetchTwitterData(boolean firstTimeFetch) {

			if (firstTimeFetch) {
				try {
					LinkedHashSet<twitter4j.Status> statusSet;
					List<twitter4j.Status> statuses;
					List<twitter4j.Status> allStatuses = mTwitterLearnObj.statusFirstTimeFetch(deltaDate);
					if (allStatuses != null && !allStatuses.isEmpty()) {
						statusSet = new LinkedHashSet<twitter4j.Status>(allStatuses);
						statuses = new ArrayList<twitter4j.Status>(statusSet);
						for (twitter4j.Status status : statuses) {
							mLearningBuffer.append(status.getText() + " ");
						}
					}
				} catch (TwitterException e) {

				}
			} else {
				try {
					LinkedHashSet<twitter4j.Status> statusSet;
					List<twitter4j.Status> statuses;
					List<twitter4j.Status> allStatuses = mTwitterLearnObj.statusNthTimeFetch(deltaDate);
					if (allStatuses != null && !allStatuses.isEmpty()) {
						statusSet = new LinkedHashSet<twitter4j.Status>(allStatuses);
						statuses = new ArrayList<twitter4j.Status>(statusSet);
						for (twitter4j.Status status : statuses) {
							mLearningBuffer.append(status.getText() + " ");
						}
					}
				} catch (TwitterException e) {

				}
			}

			if (firstTimeFetch) {
				try {
					LinkedHashSet<DirectMessage> statusSet;
					List<DirectMessage> statuses;
					// The first-time message fetch takes no date; later fetches pass deltaDate.
					ResponseList<DirectMessage> allMsg = mTwitterLearnObj.msgFirstTimeFetch();
					if (allMsg != null && !allMsg.isEmpty()) {
						statusSet = new LinkedHashSet<DirectMessage>(allMsg);
						statuses = new ArrayList<DirectMessage>(statusSet);
						for (DirectMessage status : statuses) {
							mLearningBuffer.append(status.getText() + " ");
						}
					}
				} catch (TwitterException e) {

				} catch (IllegalStateException e) {

				}

			} else {
				try {
					LinkedHashSet<DirectMessage> statusSet;
					List<DirectMessage> statuses;
					ResponseList<DirectMessage> allMsg = mTwitterLearnObj.msgNthTimeFetch(deltaDate);
					if (allMsg != null && !allMsg.isEmpty()) {
						statusSet = new LinkedHashSet<DirectMessage>(allMsg);
						statuses = new ArrayList<DirectMessage>(statusSet);
						for (DirectMessage status : statuses) {
							mLearningBuffer.append(status.getText() + " ");
						}
					}

				} catch (TwitterException e) {

				} catch (IllegalStateException e) {

				}
			}

		}

		/**
		 * Walks the named top-level fields: objects and arrays are searched recursively, and plain
		 * values are appended as lines. The first email or name value becomes the Facebook user
		 * id. Until then, name parts are joined with no separator, so parts "A" and "B" give "AB",
		 * which is used if no email or name was seen.
		 */
		private void parseJSON(JSONObject jsonObject, String[] fields) throws FacebookError {
			for (String dataStr : fields) {
				try {
					Object obj = jsonObject.opt(dataStr);
					if (obj != null) {
						if (obj instanceof JSONObject) {
							parseJSONObject(obj);
						} else if (obj instanceof JSONArray) {
							parseJSONArray(obj);
						} else if (obj instanceof JSONException) {

						} else {
							if (mFacebookUserID == null) {
								if ("email".equalsIgnoreCase(dataStr) || "name".equalsIgnoreCase(dataStr)) {
									mFacebookUserID = jsonObject.getString(dataStr);
								} else if ("first_name".equalsIgnoreCase(dataStr) || "middle_name".equalsIgnoreCase(dataStr) || "last_name".equalsIgnoreCase(dataStr)) {
									mFacebookDetail.append(jsonObject.getString(dataStr));
								}
							}
							mLearningBuffer.append(jsonObject.getString(dataStr) + "\n");
						}
					}
				} catch (Exception e) {

				}
			}
			if (mFacebookUserID == null) {
				mFacebookUserID = mFacebookDetail.toString();
			}
		}

		/**
		 * Searches one JSON object recursively and uses only keys listed in mFieldsStringList.
		 * When the list includes a timestamp key, text is held in this call's tempBuffer and added
		 * to the learning buffer only once that object's timestamp is found to be newer.
		 */
		private String parseJSONObject(Object obj) {
			mGCClearanceCounter++;
			JSONObject jobj = (JSONObject) obj;
			Iterator<String> it = jobj.keys();
			boolean shouldAdd = false;
			StringBuffer tempBuffer = new StringBuffer();
			if (mFieldsStringList.contains("created_time") || mFieldsStringList.contains("updated_time")) {
				shouldAdd = true;
			}

			if (!mShouldCheckTimeStamp) {

				while (it.hasNext()) {

					try {
						String str = it.next();
						Object obj1 = jobj.opt(str);

						if (obj1 != null) {

							if (obj1 instanceof JSONObject) {
								parseJSONObject(obj1);
							} else if (obj1 instanceof JSONArray) {
								parseJSONArray(obj1);
							} else {

								if (mFieldsStringList.contains(str)) {
									String data = jobj.optString(str);

									// A paging "next" URL is fetched and parsed at once within the
									// same stage, so later pages are read until an older item sets
									// mShouldCheckTimeStamp.
									if (str.equals("next")) {
										goToNextURL(data);
									} else if (str.equals("created_time") || str.equals("updated_time")) {
										// isOlderThan is true when the item is older than
										// deltaDate. An older item stops further parsing, and a
										// newer one flushes the text held so far.
										if (isOlderThan(deltaDate, data)) {
											mShouldCheckTimeStamp = true;
										} else {
											mLearningBuffer.append(tempBuffer);
										}
									} else if (str.equals("id")) {
										// Ids are collected only in the events stage, the only
										// stage that lists "id".
										mEventsIds.add(data);
									} else {

										// For posts, a value containing double quotes keeps only
										// the text between the first and last quote: shared
										// "Hello" today gives Hello. A value with a single quote
										// makes substring throw, and the catch below skips it.
										if (filterFlag) {
											if (data.contains("\"")) {
												data = data.substring(data.indexOf("\"") + 1, data.lastIndexOf("\"", data.length()));
											}
										}
										if (!shouldAdd) {
											mLearningBuffer.append(data + "\n");
										} else {
											tempBuffer.append(data + "\n");
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
					if (mGCClearanceCounter % 30 == 0) {
						System.gc();
					}
				}// End of while
			}
			return null;
		}

		/**
		 * Returns true only when the item time parses and is before deltaDate. Any exception, such
		 * as an unparsable string or a null deltaDate, returns false, so the item counts as new.
		 */
		private boolean isOlderThan(Date deltaDate, String facebookDate) {
			boolean flag = false;
			Date fbDate = null;
			try {
				fbDate = parseFBDate(facebookDate);
				if (deltaDate.after(fbDate)) {
					flag = true;
				}
			} catch (Exception e) {
			}
			return flag;
		}

		/**
		 * Reads the whole response one character at a time, parses it as a JSON object and
		 * searches it with the current field list; any failure is ignored and that page is
		 * skipped.
		 */
		public void goToNextURL(String url) {
			URL urlFetch;
			StringBuffer stringBuffer;
			stringBuffer = new StringBuffer();
			int buff;
			try {
				urlFetch = new URL(url);
				InputStream inputStream = urlFetch.openStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				while ((buff = bufferedReader.read()) != -1) {
					stringBuffer.append((char) buff);
				}
				parseJSONObject(new JSONObject(stringBuffer.toString()));
			} catch (Exception e) {
			}
		}

		/**
		 * Only nested objects and arrays are followed; plain values in an array, such as
		 * ["a","b"], add nothing.
		 */
		private String parseJSONArray(Object obj) {
			try {

				JSONArray jsonArray = (JSONArray) obj;
				for (int i = 0; i < jsonArray.length(); i++) {
					mGCClearanceCounter++;
					Object obj1 = jsonArray.opt(i);
					if (obj1 != null) {
						if (obj1 instanceof JSONObject) {
							parseJSONObject(obj1);
						} else if (obj1 instanceof JSONArray) {
							parseJSONArray(obj1);
						}
					}
					if (mGCClearanceCounter % 30 == 0) {
						System.gc();
					}
				}
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * Requests each collected event id and appends its name, description and location when its
		 * updated_time is not older than deltaDate. updated_time comes first in eventFields, so
		 * status is set before the other fields of that event are read.
		 */
		private void parseEvents(Session eventSession) {
			String[] eventFields = new String[] { "updated_time", "name", "description", "location" };
			boolean status = false;
			for (int i = 0; i < mEventsIds.size(); i++) {
				try {
					String eventId = mEventsIds.get(i);
					Response resp = requestFB(eventSession, eventId);
					if (resp != null && resp.getGraphObject() != null && resp.getGraphObject().getInnerJSONObject() != null) {
						JSONObject jsonObject = Util.parseJson(resp.getGraphObject().getInnerJSONObject().toString());
						for (int j = 0; j < eventFields.length; j++) {
							Object obj = jsonObject.opt(eventFields[j]);
							if (obj != null) {
								String str = jsonObject.getString(eventFields[j]);
								if (eventFields[j].equals("updated_time")) {
									if (!isOlderThan(deltaDate, str)) {
										status = true;
									} else {
										status = false;
									}

								}
								if (status) {
									// The updated_time string itself is also appended when the
									// event is new.
									mLearningBuffer.append(jsonObject.getString(eventFields[j]) + "\n");
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}

		/**
		 * Sets the field list for the current stage and searches the response. Every exception is
		 * caught, so a bad response adds no text and the chain still moves to the next stage.
		 */
		public void onCompleteData(String response) {
			try {
				JSONObject jsonObject = Util.parseJson(response);
				// Resetting the stop flag lets each stage parse even if the previous stage reached
				// an older item.
				mShouldCheckTimeStamp = false;
				filterFlag = false; // By default false; set only for posts
				if (mFacebookPriorityID == 1) {
					mFieldsStringList.add("name");
					parseJSON(jsonObject, KPTFacebookStrings.USER_DATA);
				} else if (mFacebookPriorityID == 2) {
					mFieldsStringList.add("story");
					mFieldsStringList.add("message");
					mFieldsStringList.add("next");
					mFieldsStringList.add("created_time");
					filterFlag = true;
					parseJSON(jsonObject, KPTFacebookStrings.POSTS);
				} else if (mFacebookPriorityID == 3) {
					mFieldsStringList.add("message");
					mFieldsStringList.add("updated_time");
					parseJSON(jsonObject, KPTFacebookStrings.STASTUSES);
				}

				else if (mFacebookPriorityID == 5) {
					mFieldsStringList.add("name");
					mFieldsStringList.add("next");
					parseJSON(jsonObject, KPTFacebookStrings.FRIENDS);
				}

				else if (mFacebookPriorityID == 6) {
					mFieldsStringList.add("message");
					mFieldsStringList.add("updated_time");
					parseJSON(jsonObject, KPTFacebookStrings.MESSAGES_OUTBOX);
				} else if (mFacebookPriorityID == 7) {
					mFieldsStringList.add("message");
					mFieldsStringList.add("subject");
					mFieldsStringList.add("created_time");
					parseJSON(jsonObject, KPTFacebookStrings.NOTES);
				} else if (mFacebookPriorityID == 9) {
					// The events stage collects only ids; parseEvents fetches their details
					// afterwards.
					mFieldsStringList.add("id");
					parseJSON(jsonObject, KPTFacebookStrings.EVENTS);

				} else if (mFacebookPriorityID == 10) {
					mFieldsStringList.add("name");
					mFieldsStringList.add("next");
					mFieldsStringList.add("created_time");
					parseJSON(jsonObject, KPTFacebookStrings.LIKES);
				}
			} catch (JSONException e) {
			} catch (FacebookError e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each run takes one id from the post queue and handles the first text in that account's list;
	 * onPostExecute chains further runs while ids remain.
	 */
	private class PostAsyncTask extends AsyncTask<Integer, Void, String> {

		private int currentActionId;

		@Override
		protected void onPreExecute() {
			mPostServiceRunning = true;
			if (mQueueForPost != null && mQueueForPost.size() > 0) {
				// On an empty queue currentActionId stays 0, and doInBackground does nothing.
				currentActionId = mQueueForPost.poll();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			switch (currentActionId) {
				case 3: { // FACEBOOK
					mSession = Session.getActiveSession();
					if (mFacebookListToPost != null) {

						Bundle parameters = new Bundle();
						String post = mFacebookListToPost.get(0);
						parameters.putString("message", post);
						mFacebookListToPost.remove(0);

						try {
							Request request = new Request(mSession, "me/feed", parameters, HttpMethod.POST, null);
							// Any exception thrown by the request counts as a failure; otherwise
							// the post is reported as successful.
							Request.executeBatchAndWait(new RequestBatch(request));
							postNotification(currentActionId, POST_SUCCESSFUL);
						} catch (Exception e) {
							postNotification(currentActionId, POST_FAIL);
						}
					}
				}
				break;

				case 4: { // TWITTER
					if (mTwitterListToPost != null) {
						Bundle parameters = new Bundle();
						String post = mTwitterListToPost.get(0);
						parameters.putString("message", post);
						mTwitterListToPost.remove(0);
						// The Twitter branch only removes the text and reports success; the text
						// was sent from onStartCommand.
						postNotification(currentActionId, POST_SUCCESSFUL);
					}
				}
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mQueueForPost != null && mQueueForPost.size() > 0) {
				mPostAsyncTask = new PostAsyncTask();
				// The peeked id only starts the task; onPreExecute polls the queue again to choose
				// the account.
				mPostAsyncTask.execute(mQueueForPost.peek());
			} else {
				mPostServiceRunning = false;
				checkSelfKill();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Holds a thread that only sleeps for 15 seconds.
	 */
	public class ChildThread {
		/**
		 * The thread is created with the object and sleeps for 15,000 ms once started; an
		 * interruption ends it quietly.
		 */
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(15000L);
				} catch (InterruptedException e) {
				}
			}
		});
	}

	private void postNotification(int accountID, int notifyAction) {

		// LEARNING_STARTED and LEARNING_FINISHED never show a notification, so only post
		// results do. isNotificationNotRequired comes from the latest start intent, so it also
		// applies to work queued by earlier intents.
		if (notifyAction == LEARNING_STARTED || notifyAction == LEARNING_FINISHED || isNotificationNotRequired) {
			return;
		}
		// Only POST_SUCCESSFUL and POST_FAIL get past the early return, so only those two cases
		// build a notification here.
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notifyDetails;
		Intent notifyIntent = null;
		PendingIntent pIntent;
		CharSequence contentTitle = null;

		switch (notifyAction) {
			case POST_SUCCESSFUL: {
				notifyIntent = new Intent(mContext, KPTSocialAccountManagerActivity.class);
				// The title is a resource format filled in with the account's display name;
				// Twitter success uses a different resource.
				contentTitle = String.format(mContext.getResources().getString(R.string.content_posted_success), getProperDisplayName(accountID));
				if (accountID == AccountType.eTWITTER.learnId) {
					contentTitle = String.format(mContext.getResources().getString(R.string.UI_STRING_NOTIFICATIONBAR_MESSAGETEXT_1_7003), getProperDisplayName(accountID));
				}
				break;
			}

			case POST_FAIL: {
				notifyIntent = new Intent(mContext, KPTSocialAccountManagerActivity.class);
				contentTitle = String.format(mContext.getResources().getString(R.string.content_posted_failed), getProperDisplayName(accountID));
				break;
			}

			case LEARNING_STARTED: {
				notifyIntent = new Intent();
				contentTitle = String.format(mContext.getResources().getString(R.string.social_fetch_notify), getProperDisplayName(accountID));
				break;
			}

			case LEARNING_FINISHED: {
				notifyIntent = new Intent();
				contentTitle = String.format(mContext.getResources().getString(R.string.social_fetch_finish), getProperDisplayName(accountID));
				break;
			}

		}

		notifyDetails = new Notification(R.drawable.notification_icon, contentTitle, System.currentTimeMillis());

		// Auto-cancel removes the notification when the user taps it.
		notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
		// Request code 0 and an immutable flag give a pending intent that opens the chosen
		// activity without changing its intent.
		pIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
		/**
		 * Setting the text details for the notification.
		 */
		notifyDetails.setLatestEventInfo(mContext, contentTitle, contentTitle, pIntent);

		/*
		 * {@link SIMPLE_NOTFICATION_ID} This ID constant is used so that a new
		 * notification posted with the same Id updates the already posted one.
		 */
		nManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
	}

	/**
	 * Maps account ids 1 to 5 to display names from resources; any other id returns null, which
	 * String.format prints as "null".
	 */
	private String getProperDisplayName(int accountID) {

		String result = null;
		switch (accountID) {

			case 1: {
				result = mContext.getResources().getString(R.string.account_type_sms);
				break;
			}

			case 2: {
				result = mContext.getResources().getString(R.string.account_type_phone);
				break;
			}

			case 3: {
				result = mContext.getResources().getString(R.string.account_type_facebook);
				break;
			}

			case 4: {
				result = mContext.getResources().getString(R.string.account_type_twitter);
				break;
			}

			case 5: {
				result = mContext.getResources().getString(R.string.UI_STRING_MENU_ITEM_12_300);
				break;
			}
		}

		return result;
	}

	/**
	 * Only a change of kpt_ime_running to false acts here, clearing mKPTIMERunning for tasks
	 * already running; turning it back on is picked up at the next onStartCommand.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if ("maintanence_mode".equalsIgnoreCase(key)) {
			if (!sharedPreferences.getBoolean("maintanence_mode", false)) {

			}
		} else if ("kpt_ime_running".equalsIgnoreCase(key)) {
			if (!sharedPreferences.getBoolean("kpt_ime_running", false)) {
				mKPTIMERunning = false;
			}
		}
	}

	/**
	 * Session status callback; it only keeps the session given, and the tasks later read the
	 * active session again.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		mSession = session;
	}

	/**
	 * If no session is active, a new one is created just for the check; only an opened session
	 * lets Facebook learning be queued.
	 */
	private boolean checkFBSession() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(mContext);
		}
		if (session.isOpened()) {
			return true;
		}

		return false;
	}
}
