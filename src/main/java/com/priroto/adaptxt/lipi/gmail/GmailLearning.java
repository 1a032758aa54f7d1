package com.priroto.adaptxt.lipi.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;
import com.priroto.adaptxt.lipi.util.AccountType;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.SentDateTerm;

/**
 * The Gmail account used for learning: picked with the account chooser (request 1601), its OAuth
 * token from the AccountManager (request 1993 when the user must consent first), and the mail sent
 * from it read over IMAP with that token.
 */
public class GmailLearning {

	private static final String TAG = "GmailLearning";
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String TOKEN_SCOPE = "oauth2:https://mail.google.com/";
	private static final String SENT_FOLDER = "[Gmail]/Sent Mail";
	private static final int REQUEST_ACCOUNT = 1601;
	private static final int REQUEST_CONSENT = 1993;

	private final Context mContext;
	private final AuthPreferences mAuthPreferences;
	private final AccountManager mAccountManager;
	private boolean mDisplayLearnSettings;

	/** The Context is the screen that picks the account (an Activity), or the learning service. */
	public GmailLearning(Context context) {
		mContext = context;
		mAuthPreferences = new AuthPreferences(context);
		mAccountManager = AccountManager.get(context);
	}

	/** The caller's settings database; the learning service reads the account's state itself. */
	public void setDataBaseCore(KPTDataBaseImplemetation dataBaseCore) {
	}

	/** True on the learning screen: a token that arrives there starts Gmail learning. */
	public void setDisplayLearnSettingsActivity(boolean display) {
		mDisplayLearnSettings = display;
	}

	public boolean isLoggedIn() {
		return mAuthPreferences.getUser() != null;
	}

	public String getAccountName() {
		return mAuthPreferences.getUser();
	}

	public void saveAccountName(String accountName) {
		mAuthPreferences.setUser(accountName);
	}

	public void chooseAccount() {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE },
				null, null, null, null);
		((Activity) mContext).startActivityForResult(intent, REQUEST_ACCOUNT);
	}

	/** Asks the AccountManager for the account's token; the answer comes on the main thread. */
	public void requestToken() {
		Account account = new Account(getAccountName(), ACCOUNT_TYPE);
		mAccountManager.getAuthToken(account, TOKEN_SCOPE, null, false, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle result = future.getResult();
					Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
					if (consent != null) {
						((Activity) mContext).startActivityForResult(consent, REQUEST_CONSENT);
						return;
					}
					mAuthPreferences.setToken(result.getString(AccountManager.KEY_AUTHTOKEN));
					if (mDisplayLearnSettings) {
						startGmailLearnService();
					}
				} catch (Exception e) {
					Log.e(TAG, "No token for " + getAccountName(), e);
				}
			}
		}, null);
	}

	public void invalidateToken() {
		mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, mAuthPreferences.getToken());
		mAuthPreferences.setToken(null);
	}

	public void logOut() {
		invalidateToken();
		saveAccountName(null);
	}

	public void startGmailLearnService() {
		mContext.startService(new Intent("eACTION_LEARN").setClassName(mContext,
				"com.priroto.adaptxt.lipi.settings.KPTATXLearnManagerService").putExtra("eACTION_LEARN", AccountType.eGMAIL.learnId));
	}

	/**
	 * Reads the text of the mail that user sent after since, signing in over IMAP with the OAuth
	 * token (XOAUTH2). The settings lipi.gmail.imap.host, lipi.gmail.imap.port and
	 * lipi.gmail.imap.ssl, when set, override the host, port and SSL given.
	 */
	public static StringBuffer connectToImap(String host, int port, String user, String token, boolean ssl,
			Date since) throws MessagingException, IOException {
		host = System.getProperty("lipi.gmail.imap.host", host);
		port = Integer.getInteger("lipi.gmail.imap.port", port);
		ssl = Boolean.parseBoolean(System.getProperty("lipi.gmail.imap.ssl", String.valueOf(ssl)));
		String protocol = ssl ? "imaps" : "imap";
		Properties props = new Properties();
		props.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
		// GreenMail's jakarta.mail also lists providers; this picks the javax.mail one.
		props.put("mail." + protocol + ".class", ssl ? "com.sun.mail.imap.IMAPSSLStore" : "com.sun.mail.imap.IMAPStore");
		Store store = Session.getInstance(props).getStore(protocol);
		store.connect(host, port, user, token);
		try {
			Folder sent = store.getFolder(SENT_FOLDER);
			sent.open(Folder.READ_ONLY);
			StringBuffer text = new StringBuffer();
			// SENTSINCE compares days only, so the time of day is checked here.
			for (Message message : sent.search(new SentDateTerm(ComparisonTerm.GE, since))) {
				if (message.getSentDate().after(since)) {
					appendText(message, text);
				}
			}
			sent.close(false);
			return text;
		} finally {
			store.close();
		}
	}

	private static void appendText(Part part, StringBuffer text) throws MessagingException, IOException {
		if (part.isMimeType("text/plain")) {
			text.append(part.getContent()).append('\n');
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				appendText(multipart.getBodyPart(i), text);
			}
		}
	}
}
