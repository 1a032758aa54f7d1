/*
 * Shows a scrolling list of account rows for Facebook, Twitter and Gmail, loaded from the
 * database, and lets the user log each one in or out by tapping its status icon. Each icon keeps
 * its own state in its content description ("SUCCESS" or "FAILURE"), and onClick dispatches on the
 * icon's view id (3, 4 or 5). Login and logout results pass through loginUpdate and logOutUpdate
 * into mHandler messages, which update the last clicked row, shared preferences, the stored user
 * id and the learning alarms. A worker thread fetches the account's display name. Facebook session
 * changes arrive through the UiLifecycleHelper callback, which either starts a posting service for
 * text passed in the intent or, after a read login, schedules learning, so every lifecycle method
 * must forward to that helper.
 */
package com.priroto.adaptxt.lipi.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.facebook.widget.LoginButton;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.database.KPTDataBaseCore;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.gmail.GmailLearning;
import com.priroto.adaptxt.lipi.util.AccountType;
import com.priroto.adaptxt.lipi.util.KPTConstants;
import com.priroto.adaptxt.lipi.util.Utility;
import com.twitter.android.KPTTwitter;
import com.twitter.android.TwitterSessionEvents;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KPTSocialAccountManagerActivity is a dialog activity which shows registered account name
 * to the user so that user may know which account has been registered for learning.
 */
@SuppressWarnings("deprecation")
public class KPTSocialAccountManagerActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private Resources mResources;
	private GmailLearning mGmailLearning;
	private Utility mUtility;
	private KPTTwitter mKPTTwitter;
	private KPTDataBaseImplemetation mDataBaseCore;
	private SharedPreferences prefs;
	/**
	 * One editor is reused for the whole activity, and each block that puts values commits them
	 * before it returns.
	 */
	private SharedPreferences.Editor sharedPrefEditor;
	/**
	 * Row of the icon clicked last. The handler updates only this row, so while no icon has been
	 * clicked it is null and the handler changes no views and stores no first-launch flags.
	 */
	private RelativeLayout mSelectedItem;
	private LinearLayout mRootLinear;
	private LoginButton mLoginButton;
	private UiLifecycleHelper socialUIHelper;
	/**
	 * Text to post on Facebook, taken from the launching intent. While it is non-null,
	 * facebookLogin and onsessionStateChange take the publish path instead of the learning path,
	 * and it is set to null once the post service starts, so the text is sent only once.
	 */
	private String FBPostString;
	/**
	 * UiLifecycleHelper invokes this on every Facebook session state change and routes it to
	 * onsessionStateChange.
	 */
	private Session.StatusCallback statusCallBack = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onsessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mResources = getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		sharedPrefEditor = prefs.edit();
		Intent intent = getIntent();
		// Either extra may be absent, in which case the matching post string is null.
		FBPostString = intent.getStringExtra("mpostfbdata");
		String TWITTERPostString = intent
				.getStringExtra("mposttwitterdata");

		// The helper must be created and given onCreate before any session use, and the lifecycle
		// methods below forward to it so that it keeps tracking the session.
		socialUIHelper = new UiLifecycleHelper(this, statusCallBack);
		socialUIHelper.onCreate(savedInstanceState);

		TwitterAccountSessionListener twitterListener = new TwitterAccountSessionListener();
		// One listener object serves as both the auth and the logout callback.
		this.mKPTTwitter = new KPTTwitter(this.mContext, twitterListener,
				twitterListener);

		// The tweet text is kept only when one was passed in, so KPTTwitter can post it at once
		// when logged in, or after login.
		if (TWITTERPostString != null) {
			this.mKPTTwitter.setpostString(TWITTERPostString);
		}

		this.mUtility = new Utility(this.mContext);
		this.mGmailLearning = new GmailLearning(this);

		ScrollView scrollview = new ScrollView(mContext);
		mRootLinear = new LinearLayout(mContext);
		mRootLinear.setOrientation(LinearLayout.VERTICAL);
		createUI(mRootLinear);
		scrollview.addView(mRootLinear);
		setContentView(scrollview);

		// When post text was passed in, the Facebook login starts at once with publish
		// permissions, with no click from the user.
		if (FBPostString != null) {

			facebookLogin(false);
		}
	}

	/**
	 * Creating the UI for the activity.
	 * 
	 * @param root
	 */
	private void createUI(LinearLayout root) {

		// This database instance is shared with GmailLearning and with the logout dialogs, so it
		// must be set before they run.
		this.mDataBaseCore = new KPTDataBaseImplemetation(
				KPTSocialAccountManagerActivity.this.mContext);

		mGmailLearning.setDataBaseCore(mDataBaseCore);

		ArrayList<KPTDataBaseImplemetation.AccountsDisplayData> accountsDisplayDatas = this.mDataBaseCore
				.getCompleteDetails();

		// removing first two registered accounts
		accountsDisplayDatas.remove(0);
		// Each remove(0) shifts the list, so the two calls drop the entries that were at index 0
		// and 1. With fewer than two entries this throws IndexOutOfBoundsException.
		accountsDisplayDatas.remove(0);

		// Declared outside the loop, so the right padding stays 48 until some logged-in row sets
		// it to the delete icon's intrinsic width, and every later row, logged in or not, keeps
		// that width.
		int width = 48;

		for (int i = 0; i < accountsDisplayDatas.size(); i++) {
			RelativeLayout mainLayout = (RelativeLayout) View.inflate(
					KPTSocialAccountManagerActivity.this,
					R.layout.account_mgr_setting, null);

			ImageView statusImage = (ImageView) mainLayout
					.findViewById(R.id.account_setting_account_status_icon);
			// Both lookups use the same id, so statusImage and statusImageTwits are the same view,
			// and the Twitter and Gmail branches change one icon.
			ImageView statusImageTwits = (ImageView) mainLayout
					.findViewById(R.id.account_setting_account_status_icon);
			CheckedTextView settingMainText = (CheckedTextView) mainLayout
					.findViewById(R.id.account_settings_mainTxt);
			TextView settingssubText = (TextView) mainLayout
					.findViewById(R.id.account_settings_subTxt);

			KPTDataBaseImplemetation.AccountsDisplayData dispData = accountsDisplayDatas.get(i);
			String socialTypeName = dispData.accountName;

			// A transparent drawable hides the check mark of the CheckedTextView.
			settingMainText.setCheckMarkDrawable(new ColorDrawable(
					Color.TRANSPARENT));

			// Rows are matched to account types by comparing accountName with the enum names,
			// ignoring case. A row that matches none keeps its layout id, which onClick does not
			// handle.
			if (socialTypeName.equalsIgnoreCase(AccountType.eFACEBOOK.name())) {

				settingMainText.setText(mResources
						.getString(R.string.account_type_facebook));
				
				// Facebook is shown as connected only when the session is open with the read
				// permissions and the user has clicked the Facebook icon before, which is when
				// onClick stores this flag.
				boolean fbClickFlag = prefs.getBoolean(
						"facebook_click_flag", false);
				
				if (checkFBStatus() && fbClickFlag) {

					settingssubText
							.setText(dispData.accountSubName);

					// Logged-in state: the delete icon is set as a background and the description
					// "SUCCESS" makes the next click offer logout.
					statusImage
							.setBackgroundResource(android.R.drawable.ic_menu_delete);
					Drawable drawable = getResources().getDrawable(
							android.R.drawable.ic_menu_delete);
					width = drawable.getIntrinsicWidth();
					statusImage.setContentDescription("SUCCESS");

				} else {
					// Logged-out state: updateIconStatus shows the add icon, marks it "FAILURE"
					// and puts the summary text in the subtitle.
					updateIconStatus(
							statusImage,
							settingssubText,
							mResources
									.getString(R.string.account_type_facebook_summary),
							false);
				}

				// Id 3 marks the Facebook icon. onClick dispatches on it and the handler finds the
				// icon again with findViewById(3).
				statusImage.setId(3);

			}

			if (socialTypeName.equalsIgnoreCase(AccountType.eTWITTER.name())) {

				settingMainText.setText(mResources
						.getString(R.string.account_type_twitter));

				if (checkTwitterStatus()) {

					settingssubText
							.setText(dispData.accountSubName);

					statusImageTwits
							.setBackgroundResource(android.R.drawable.ic_menu_delete);

					Drawable drawable = getResources().getDrawable(
							android.R.drawable.ic_menu_delete);
					width = drawable.getIntrinsicWidth();
					statusImageTwits.setContentDescription("SUCCESS");

				} else {

					updateIconStatus(
							statusImage,
							settingssubText,
							mResources
									.getString(R.string.account_type_twitter_summary),
							false);
				}
				// Id 4 marks the Twitter icon for onClick and the handler.
				statusImageTwits.setId(4);
			}

			if (socialTypeName.equalsIgnoreCase(AccountType.eGMAIL.name())) {

				settingMainText.setText(mResources
						.getString(R.string.UI_STRING_MENU_ITEM_12_300));

				if (mGmailLearning.isLoggedIn()) {

					settingssubText
							.setText(dispData.accountSubName);

					statusImageTwits
							.setBackgroundResource(android.R.drawable.ic_menu_delete);

					Drawable drawable = getResources().getDrawable(
							android.R.drawable.ic_menu_delete);
					width = drawable.getIntrinsicWidth();
					statusImageTwits.setContentDescription("SUCCESS");

				} else {

					updateIconStatus(
							statusImage,
							settingssubText,
							mResources
									.getString(R.string.UI_STRING_MENU_ITEM_DESC_12_300),
							false);
				}
				// Id 5 marks the Gmail icon for onClick and the handler.
				statusImageTwits.setId(5);
			}

			settingMainText.setPadding(10, 10, width, 0);
			settingssubText.setPadding(10, 0, width, 8);

			// As both fields hold the same view, the second call simply sets the same listener
			// again.
			statusImage.setOnClickListener(this);
			statusImageTwits.setOnClickListener(this);

			// add the row within the root linear layout
			root.addView(mainLayout);
		}
	}

	/**
	 * To update the status image of registered account.
	 * 
	 * @param statusImage
	 * @param settingssubText
	 * @param whatSocial
	 * @param addIcon
	 */
	private void updateIconStatus(ImageView statusImage,
			TextView settingssubText, String whatSocial, boolean addIcon) {
		settingssubText.setText(whatSocial);
		// The background is cleared because createUI draws the logged-in icon as a background, and
		// otherwise it would stay behind the new image.
		statusImage.setBackgroundDrawable(null);

		if (addIcon) {
			statusImage.setImageResource(android.R.drawable.ic_menu_delete);
			statusImage.setContentDescription("SUCCESS");
		} else {
			statusImage.setImageResource(R.drawable.ic_input_add);
			statusImage.setContentDescription("FAILURE");
		}
	}

	/**
	 * To check the status of facebook based on the session and its read permissions.
	 */
	private boolean checkFBStatus() {

		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
		}

		// True only when the session is open and has been granted every read permission in
		// FB_READ_PERMISSIONS.
		return (session.isOpened() && ((session.getPermissions())
				.containsAll(KPTConstants.FB_READ_PERMISSIONS)));
	}

	/**
	 * To check the status of twitter based on access token.
	 */
	private boolean checkTwitterStatus() {

		return mKPTTwitter.hasAccessToken();
	}

	@Override
	public void onClick(View v) {

		// The icon is expected to sit in a LinearLayout inside the row's RelativeLayout, and any
		// other layout would make these casts fail.
		LinearLayout statusImageParent = (LinearLayout) v.getParent();
		mSelectedItem = (RelativeLayout) statusImageParent.getParent();

		// facebook
		int id = v.getId();
		if (id == 3) {
			// remember that the user has clicked on the facebook icon
			sharedPrefEditor.putBoolean("facebook_click_flag", true);
			sharedPrefEditor.commit();

			// The content description carries the logged-in state: "SUCCESS" leads to a logout
			// dialog, and anything else leads to a login.
			String currentStatus = v.getContentDescription().toString();

			if ("SUCCESS".equals(currentStatus)) {

				if (mUtility.checkNetworkConnection()) {
					// ask the user before logging out from facebook
					displayDialogFacebook();
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			} else {

				if (mUtility.checkNetworkConnection()) {
					// true asks for read permissions, the path that ends in learning rather than
					// posting.
					facebookLogin(true);
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// twitter
		if (id == 4) {
			String currentStatus = v.getContentDescription().toString();

			if ("SUCCESS".equals(currentStatus)) {

				if (mUtility.checkNetworkConnection()) {
					// ask the user before logging out from twitter
					displayDialogForTwitter();
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			} else {

				if (mUtility.checkNetworkConnection()) {

					// sentForLogin keeps a second tap from starting another Twitter login while
					// one is already under way.
					if (!mKPTTwitter.sentForLogin) {
						// initiating the login process with twitter
						mKPTTwitter.TwitterLogin(false);
					}
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// gmail
		if (id == 5) {
			String currentStatus = v.getContentDescription().toString();

			if ("SUCCESS".equals(currentStatus)) {

				if (mUtility.checkNetworkConnection()) {
					// ask the user before logging out from the gmail account
					displayDeleteAccountDialogForGmail();
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			} else {

				if (mUtility.checkNetworkConnection()) {
					// allow user to choose another account for learning
					mGmailLearning.chooseAccount();
				} else {

					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.no_network_connectivity), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the Twitter dialog is showing only closes that dialog and keeps this
			// activity open, queueing a message 500 ms later.
			if (this.mKPTTwitter.mTwitterDialog != null
					&& this.mKPTTwitter.mTwitterDialog.isShowing()) {
				this.mKPTTwitter.mTwitterDialog.dismiss();
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(1, 1, 0),
						500);

			} else {

				// Otherwise Back closes the activity.
				KPTSocialAccountManagerActivity.this.finish();
				value = super.onKeyDown(keyCode, event);
			}

		} else {
			value = super.onKeyDown(keyCode, event);
		}

		return value;
	}
	
	/**
	 * Created on the main thread, so messages sent from the worker thread in loginUpdate are
	 * handled on the UI thread. what 3 marks a login, what 2 carries the fetched account name, and
	 * what 4 marks a logout.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 3) {
				ImageView selectedImageView = null;
				if (mSelectedItem != null) {
					TextView subtext = (TextView) mSelectedItem
							.findViewById(R.id.account_settings_subTxt);

					// arg1 holds the account's learnId, which picks the icon id and the
					// first-launch flag to set.
					if (msg.arg1 == AccountType.eFACEBOOK.learnId) {
						selectedImageView = (ImageView) mSelectedItem
								.findViewById(3);
						sharedPrefEditor.putBoolean(
								"kpt_facebook_first_launch", true);
					} else if (msg.arg1 == AccountType.eTWITTER.learnId) {
						selectedImageView = (ImageView) mSelectedItem
								.findViewById(4);
						sharedPrefEditor.putBoolean(
								"kpt_twitter_first_launch", true);
					} else if (msg.arg1 == AccountType.eGMAIL.learnId) {
						selectedImageView = (ImageView) mSelectedItem
								.findViewById(5);
						sharedPrefEditor.putBoolean(
								"kpt_gmail_first_launch", true);
					}

					if (selectedImageView != null) {

						// "ADAPTXT" stays as the subtitle until the what 2 message replaces it
						// with the fetched name.
						updateIconStatus(selectedImageView, subtext,
								"ADAPTXT", true);
					}
					if (mUtility.checkForOtherAccountAutoUpdate(msg.arg1)) {
						sharedPrefEditor.putBoolean("update_all",
								true);
					}
					// One commit saves both the first-launch flag and the optional update_all
					// flag.
					sharedPrefEditor.commit();
				}
			} else if (msg.what == 2) {
				// Stores the fetched name as the user id for the account given in arg1. An unknown
				// arg1 stores nothing but still updates the subtitle.
				KPTDataBaseCore dataBase = new KPTDataBaseImplemetation(
						mContext);
				if (msg.arg1 == AccountType.eFACEBOOK.learnId) {
					dataBase.setUserId(AccountType.eFACEBOOK.learnId,
							(String) msg.obj);
				} else if (msg.arg1 == AccountType.eTWITTER.learnId) {
					dataBase.setUserId(AccountType.eTWITTER.learnId,
							(String) msg.obj);
				} else if (msg.arg1 == AccountType.eGMAIL.learnId) {
					dataBase.setUserId(AccountType.eGMAIL.learnId,
							(String) msg.obj);
				}
				/**
				 * update the sub_text with social account name updation
				 */
				if (mSelectedItem != null) {
					TextView subtext = (TextView) mSelectedItem
							.findViewById(R.id.account_settings_subTxt);
					subtext.setText((String) msg.obj);
				}
			} else if (msg.what == 4) {
				// Any arg1 other than Facebook or Twitter is named "GMail" in the toast.
				String accountName;
				if (msg.arg1 == AccountType.eFACEBOOK.learnId)
					accountName = "Facebook";
				else if (msg.arg1 == AccountType.eTWITTER.learnId)
					accountName = "Twitter";
				else
					accountName = "GMail";

				Toast.makeText(
						mContext,
						String.format(
								mResources
										.getString(R.string.social_acc_del),
								accountName), Toast.LENGTH_SHORT).show();

				if (mSelectedItem != null) {
					if (msg.arg1 == AccountType.eFACEBOOK.learnId) {
						updateIconStatus(
								(ImageView) mSelectedItem.findViewById(3),
								(TextView) mSelectedItem
										.findViewById(R.id.account_settings_subTxt),
								mResources
										.getString(R.string.account_type_facebook_summary),
								false);
						// After the toast, accountName is replaced by the enum name, for example
						// "eFACEBOOK", which is what gets stored as the user id on logout.
						accountName = AccountType.eFACEBOOK.name();
					} else if (msg.arg1 == AccountType.eTWITTER.learnId) {
						updateIconStatus(
								(ImageView) mSelectedItem.findViewById(4),
								(TextView) mSelectedItem
										.findViewById(R.id.account_settings_subTxt),
								mResources
										.getString(R.string.account_type_twitter_summary),
								false);
						accountName = AccountType.eTWITTER.name();
					} else if (msg.arg1 == AccountType.eGMAIL.learnId) {
						updateIconStatus(
								(ImageView) mSelectedItem.findViewById(5),
								(TextView) mSelectedItem
										.findViewById(R.id.account_settings_subTxt),
								mResources
										.getString(R.string.UI_STRING_MENU_ITEM_DESC_12_300),
								false);
						accountName = AccountType.eGMAIL.name();
					}
					KPTDataBaseCore dataBase = new KPTDataBaseImplemetation(
							mContext);
					// The user id is reset only when a row was clicked, since this call sits
					// inside the mSelectedItem check.
					dataBase.setUserId(msg.arg1, accountName);
				}
			}
		};
	};

	/**
	 * Confirms a Facebook logout. OK runs faceBookLogin on a LoginButton and then calls
	 * logOutUpdate straight away, without waiting for any session callback, while Cancel only
	 * closes the dialog.
	 */
	private void displayDialogFacebook() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mResources
				.getString(R.string.account_alert_msg));
		builder.setPositiveButton(
				mResources.getString(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (mLoginButton == null) {
							mLoginButton = new LoginButton(
									KPTSocialAccountManagerActivity.this);
						}
						mLoginButton
								.faceBookLogin(KPTSocialAccountManagerActivity.this);
						/**
						 * Update the status and remove relevant data for the user.
						 */
						logOutUpdate(AccountType.eFACEBOOK.learnId);
					}
				});

		builder.setNegativeButton(mResources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirms a Twitter logout. OK clears the first-time check and resets the access token, and
	 * the row is updated later, when onLogoutFinish calls logOutUpdate.
	 */
	private void displayDialogForTwitter() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mResources
				.getString(R.string.account_alert_msg));
		builder.setPositiveButton(
				mResources.getString(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						KPTSocialAccountManagerActivity.this.mDataBaseCore
								.setFirstTimeCheck(AccountType.eTWITTER.learnId,
										false);
						KPTSocialAccountManagerActivity.this.mKPTTwitter
								.resetAccessToken();
					}
				});

		builder.setNegativeButton(mResources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirms a Gmail logout. OK clears the first-time check, logs out, and updates the row and
	 * alarm at once through logOutUpdate.
	 */
	private void displayDeleteAccountDialogForGmail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mResources
				.getString(R.string.account_alert_msg));
		builder.setPositiveButton(
				mResources.getString(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						KPTSocialAccountManagerActivity.this.mDataBaseCore
								.setFirstTimeCheck(AccountType.eGMAIL.learnId,
										false);
						KPTSocialAccountManagerActivity.this.mGmailLearning
								.logOut();
						logOutUpdate(AccountType.eGMAIL.learnId);
					}
				});

		builder.setNegativeButton(mResources.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Handler for the login action.
	 * 
	 * @param whichAccount
	 *            the account type.
	 */
	public void loginUpdate(final int whichAccount) {

		// Any account id other than Facebook or Twitter is labelled "GMail", both in the toast and
		// as the fallback name in the Facebook branch.
		String accountName;

		if (whichAccount == AccountType.eFACEBOOK.learnId)
			accountName = "Facebook";
		else if (whichAccount == AccountType.eTWITTER.learnId)
			accountName = "Twitter";
		else
			accountName = "GMail";

		Toast.makeText(mContext, String.format(mResources
				.getString(R.string.social_acc_add), accountName),
				Toast.LENGTH_SHORT).show();

		android.os.Message mess = new android.os.Message();
		mess.what = 3;
		mess.arg1 = whichAccount;

		// The what 3 message is sent before the thread starts, so the icon switches to logged-in
		// at once, while the name follows in a what 2 message.
		mHandler.sendMessage(mess);

		final android.os.Message message = new android.os.Message();
		message.what = 2;
		message.arg1 = whichAccount;


		// The name lookup runs on a worker thread because executeBatchAndWait blocks on the
		// network. Its result returns to the UI thread through mHandler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (whichAccount == AccountType.eFACEBOOK.learnId) {
					StringBuffer facebookDetail = new StringBuffer();
					try {
						String recData;
						Session session = Session.getActiveSession();

						Request request = new Request(session, "me", null,
								HttpMethod.GET, null);
					
						// Only one request is sent, so the response at index 0 is the one for
						// "me".
						Response resp = Request.executeBatchAndWait(
								new RequestBatch(request)).get(0);
						recData = resp.getGraphObject().getInnerJSONObject()
								.toString();

						JSONObject json = Util.parseJson(recData);

						// Fields are read in this order. A present name or email is appended and
						// stops the loop, while first, middle and last names are joined with no
						// separator. For example, with only first_name "Ann" and last_name "Lee",
						// the result is "AnnLee".
						String[] receivingQueries = new String[] { "name",
								"first_name", "middle_name", "last_name",
								"email" };

						for (String recQuery : receivingQueries) {
							Object data = json.opt(recQuery);

							if (data != null) {

								if ("email"
										.equalsIgnoreCase(recQuery)
										|| "name"
												.equalsIgnoreCase(recQuery)) {
									// full name or email is enough
									facebookDetail.append(json
											.getString(recQuery));
									break;
								} else if ("first_name"
										.equalsIgnoreCase(recQuery)
										|| "middle_name"
												.equalsIgnoreCase(recQuery)
										|| "last_name"
												.equalsIgnoreCase(recQuery)) {

									facebookDetail.append(json
											.getString(recQuery));
								}
							}
						}
					} catch (JSONException e) {
						// On any error, a failed request among them, the name falls back to the
						// label in s, for example "Facebook".
						facebookDetail = null;
					} catch (FacebookError e) {
						facebookDetail = null;
					} catch (Exception e) {
						facebookDetail = null;
					}

					// An empty buffer, when none of the fields is present, still counts as a
					// result and sends an empty name.
					if (facebookDetail == null) {
						message.obj = accountName;
					} else {
						message.obj = facebookDetail.toString();
					}
					mHandler.sendMessage(message);
				} else if (whichAccount == AccountType.eTWITTER.learnId) {
					// Twitter and Gmail take the name from their own objects, with no error
					// handling here.
					message.obj = KPTSocialAccountManagerActivity.this.mKPTTwitter
							.getUserName();
					KPTSocialAccountManagerActivity.this.mHandler
							.sendMessage(message);

				} else if (whichAccount == AccountType.eGMAIL.learnId) {
					message.obj = KPTSocialAccountManagerActivity.this.mGmailLearning
							.getAccountName();
					KPTSocialAccountManagerActivity.this.mHandler
							.sendMessage(message);
				}
			}
		});
		thread.start();
	}

	/**
	 * Handler for the logout.
	 * 
	 * @param whichAccount
	 *            the account type.
	 */
	public void logOutUpdate(int whichAccount) {
		// The what 4 message resets the clicked row and the stored user id on the UI thread.
		android.os.Message mess = new android.os.Message();
		mess.what = 4;
		mess.arg1 = whichAccount;
		mHandler.sendMessage(mess);

		// remove the Alarm manager
		PendingIntent pendingIntent = mUtility
				.createPendingIntentActionLearn(whichAccount);
		if (pendingIntent != null) {
			mUtility.cancelAlarmManager(pendingIntent);
		}
	}

	/**
	 * Launches the facebook login or requests the needed permissions.
	 */
	private void facebookLogin(boolean isReadPermission) {

		// Three cases: with no open session, a LoginButton logs in asking for read or publish
		// permissions as the flag says. With an open session that lacks publish permissions while
		// post text is waiting, publish permissions are requested. Otherwise read permissions are
		// requested.
		Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			mLoginButton = new LoginButton(this);
			if (isReadPermission)
				mLoginButton.setReadPermissions(KPTConstants.FB_READ_PERMISSIONS);
			else {
				mLoginButton.setPublishPermissions(KPTConstants.FB_PUBLISH_PERMISSIONS);
			}
			mLoginButton.faceBookLogin(this);
		} else if (!session.getPermissions().containsAll(KPTConstants.FB_PUBLISH_PERMISSIONS) 
				&& (FBPostString != null)) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					this, KPTConstants.FB_PUBLISH_PERMISSIONS));
			
		} else {
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(
					this, KPTConstants.FB_READ_PERMISSIONS));
		}

	}

	private void onsessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Publish path: once the session is open with publish permissions and text is waiting, the
		// learn manager service is started with eACTION_POST, the Facebook id and the text.
		if (session.isOpened() && session.getPermissions().containsAll(KPTConstants.FB_PUBLISH_PERMISSIONS) 
				&& FBPostString != null) {

			Intent intent = new Intent(KPTSocialAccountManagerActivity.this,
					KPTATXLearnManagerService.class);
			intent.setAction(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_POST.name());
			intent.putExtra(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_POST.name(),
					AccountType.eFACEBOOK.learnId);
			intent.putExtra("mpostfbdata", FBPostString);
			startService(intent);
			// Clearing the text stops later state changes from posting it again, and lets the read
			// path below run.
			FBPostString = null;
		} else if (session.isOpened()) {
			// Learning starts only when no post is pending and all read permissions are granted.
			// The alarm, the row update and the learn service run in that order.
			boolean fbReadPerm = session.getPermissions().containsAll(KPTConstants.FB_READ_PERMISSIONS);

			if (FBPostString == null & fbReadPerm) {
				this.mUtility.setAlarmExplicit();
				loginUpdate(AccountType.eFACEBOOK.learnId);
				launchIntents();
			}
		}

	}

	private void launchIntents() {

		// The flag is cleared before the learn service starts, so the service sees the new value.
		sharedPrefEditor.putBoolean("dont_learn_while_posting", false);
		sharedPrefEditor.commit();
		Intent intent = new Intent(mContext, KPTATXLearnManagerService.class);
		intent.setAction(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name());
		intent.putExtra(KPTATXLearnManagerService.KPTManagerServiceAction.eACTION_LEARN.name(),
				AccountType.eFACEBOOK.learnId);
		mContext.startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// May be null when onResume runs after a failed onCreate, hence the check.
		if (this.mGmailLearning != null) {
			this.mGmailLearning.setDisplayLearnSettingsActivity(false);
		}
		socialUIHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		socialUIHelper.onPause();
		// Closes the Twitter dialog so it does not stay attached after the activity leaves the
		// screen.
		this.mKPTTwitter.dismisDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		socialUIHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		socialUIHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1993 asks GmailLearning for a token, after giving it the shared database.
		if (requestCode == 1993) {

			if (this.mGmailLearning != null) {

				mGmailLearning
						.setDataBaseCore(KPTSocialAccountManagerActivity.this.mDataBaseCore);
				mGmailLearning.requestToken();
			}
		} else if (requestCode == 1601) {

			if (this.mGmailLearning != null && (data != null)) {

				// Request 1601 carries the chosen account name. It is saved and shown through
				// loginUpdate, and the old token is invalidated before a new one is requested.
				String accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				mGmailLearning.saveAccountName(accountName);
				loginUpdate(AccountType.eGMAIL.learnId);
				this.mGmailLearning
						.setDataBaseCore(KPTSocialAccountManagerActivity.this.mDataBaseCore);
				this.mGmailLearning.invalidateToken();
				this.mGmailLearning.requestToken();
			}
		} else {
			// Any other request code goes to the active Facebook session and the lifecycle helper,
			// which finish a Facebook login.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			socialUIHelper.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Receives Twitter auth and logout events from KPTTwitter. A failed auth and the start of a
	 * logout change nothing here.
	 */
	public class TwitterAccountSessionListener implements
			TwitterSessionEvents.TwitterAuthListener,
			TwitterSessionEvents.TwitterLogoutListener {

		@Override
		public void onAuthSucceed() {

			// The learning alarm is set before loginUpdate, which updates the row and starts
			// fetching the user name.
			KPTSocialAccountManagerActivity.this.mUtility
					.setAlarmExplicitTwitter(KPTSocialAccountManagerActivity.this.mKPTTwitter);
			KPTSocialAccountManagerActivity.this
					.loginUpdate(AccountType.eTWITTER.learnId);
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			// The Twitter row and its alarm are reset only here, once the logout finishes.
			KPTSocialAccountManagerActivity.this
					.logOutUpdate(AccountType.eTWITTER.learnId);

		}

	}
}
